/*
 * Sets up the process and holds state shared across it. onCreate stores the application context,
 * starts the HTTP client, records screen density and width into Global, and registers the WeChat
 * and QQ SDK handles, all before any screen runs. The many static fields pass data between
 * screens: one screen writes a temp object or a refresh flag, the next reads it, and a value stays
 * until something overwrites it.
 */
package com.cytaro.silver;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.model.Goods;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.model.SignDiary;
import com.cytaro.silver.model.User;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class Application extends android.app.Application {

    public static final String WX_APP_ID = "wx0000000000000000";
    public static final String QQ_APP_ID = "1000000000";

    public static Context sContext;
    /**
     * Each activity here calls setTheme with this before setContentView, so a change only reaches
     * screens created afterwards.
     */
    public static int currentTheme = R.style.AppTheme;
    // Used only when Global.SPEC_FONT is true.
    public static Typeface fontFace = Typeface.DEFAULT;

    public static IWXAPI api;
    public static Tencent mTencent;

    // Objects handed from one screen to the next.
    public static Habit tempHabit;
    public static Habit tempDepositHabit;
    public static Goods tempGoods;
    /**
     * EditDiaryActivity edits this diary whenever it is non-null, so it has to be cleared before
     * that screen is opened for a new diary.
     */
    public static SignDiary tempSignDiary;
    public static User tempUser;
    public static String tempSoupUrl;
    public static String tempSoupTitle;

    // Set when a screen changed data another screen shows; the other screen reloads on resume.
    public static boolean tempNeedRefreshList;
    public static boolean tempNeedRefreshUser;
    public static boolean tempNeedRefreshUserHead;
    public static boolean tempNeedRefreshDetail;
    public static boolean tempNeedRefreshDiary;

    // Sum of the signed days of the listed habits.
    public static int syncTotal;

    public static String WechatLoginCode;
    public static boolean WechatPayRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that HabitSharedPre.instance(), which builds on this context, works from
        // here on.
        sContext = getApplicationContext();

        HttpRestClient.initClient();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Global.density = dm.density;
        Global.windowsWidth = dm.widthPixels;

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);

        mTencent = Tencent.createInstance(QQ_APP_ID, this);
    }
}
