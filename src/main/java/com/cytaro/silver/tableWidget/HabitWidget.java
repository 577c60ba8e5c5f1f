/*
 * Drives the home-screen habit widget: it draws each instance, routes its taps, and posts sign-ins
 * to the server. updateWidgetView picks one of three layouts from stored preferences (no token,
 * non-VIP, VIP). In the VIP layout it attaches a RemoteViews list fed by WidgetSetService and a
 * broadcast template for list-item clicks. onReceive handles those item clicks and the refresh
 * button. A sign-in is sent through HttpRestClient with this instance as listener, and Success
 * then refetches the habit list. WidgetHabitUtil.updateHabitList caches that list and redraws
 * every instance. The context field must be set by onReceive or onUpdate before any API call,
 * because the callbacks use it.
 */
package com.cytaro.silver.tableWidget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.acty.MainActivity;
import com.cytaro.silver.acty.SetWidgetThemeActivity;
import com.cytaro.silver.acty.SplashActivity;
import com.cytaro.silver.api.ApiHabitList;
import com.cytaro.silver.api.ApiHabitSignToday;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class HabitWidget extends AppWidgetProvider implements OnApiListener {

    private final static int CLICK_ID_REFRESH = 1;
    private final static int CLICK_ID_SET = 2;

    /**
     * Broadcast action that makes onReceive redraw every instance of this widget.
     */
    public static final String ACTION_UPDATE_ALL = "com.cytaro.silver.widget.UPDATE_ALL";

    /**
     * Action of the list-item PendingIntent template; the fill-in intents built in
     * WidgetSetService only add extras (type, habitId and, for the sign button, continueDays and
     * isComplete).
     */
    public static final String CLICK_ITEM_ACTION = "com.cytaro.silver.widget.click.item";

    /**
     * Captured on each onReceive/onUpdate so that getList, Success and Failed can show toasts and
     * start requests after the async reply.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts (update, delete, enable…) to
        // the matching callbacks, so the custom branches below only see the app's own intents.
        super.onReceive(context, intent);
        this.context = context;
        String action = intent.getAction();
        LogHelper.i(getClass(), "HabitWidget onReceive " + action);
        if (ACTION_UPDATE_ALL.equals(action)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            updateWidgetView(context, mgr);
        } else if (CLICK_ITEM_ACTION.equals(action)){
            // 判断是哪一种类型的点击（1.如果点击了卡片则进入习惯详情 2.如果点击了打卡按钮则直接打卡）
            Bundle bundle = intent.getExtras();
            // Both ids fall back to -1 when the extra is missing, so an intent without a type
            // matches neither branch and is ignored.
            int habitId = bundle.getInt("habitId", -1);
            int type = bundle.getInt("type", -1);
            LogHelper.i(getClass(), "HabitWidget onReceive type = " + type + "  habitId = " + habitId);
            // Type 1 comes from the fill-in on the row's root layout; type 2 comes from the
            // fill-in on the sign button.
            if (type == 1) {
                // 3. 如果是点击习惯卡片
                Intent detailIntent = new Intent(context, MainActivity.class);
                // A broadcast receiver's context is not an Activity, so a new task is needed to
                // start MainActivity from here.
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailIntent.putExtra("new_main_todo", MainActivity.NEW_INTENT_WIDGET_DETAIL);
                detailIntent.putExtra("habitId", habitId);
                context.startActivity(detailIntent);
            } else if (type == 2) {
                // 4. 如果是点击打卡按钮
                int continueDays = bundle.getInt("continueDays", -1);
                boolean isComplete = bundle.getBoolean("isComplete");
                // isComplete is the isSignToday value captured when the row was drawn; if it was
                // already signed, no request is sent.
                if (!isComplete) {
                    // The reply comes back to Success or Failed on this same instance, which is
                    // why the context field was stored above.
                    HttpRestClient.api(new ApiHabitSignToday(context, habitId, continueDays), HabitWidget.this);
                } else {
                    ToastHelper.show(context, "已打卡");
                }
            }
        } else if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Uri data = intent.getData();
            int buttonId = Integer.parseInt(data.getSchemeSpecificPart());
            if (buttonId == CLICK_ID_REFRESH) {
                ToastHelper.show(context, "Refreshed");
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                updateWidgetView(context, mgr);
            } else if (buttonId == CLICK_ID_SET) {
                // The gear icon's own PendingIntent opens SetWidgetThemeActivity directly, so this
                // branch only runs for a broadcast that carries id 2.
                ToastHelper.show(context, "CLICK_ID_SET");
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.context = context;
        LogHelper.i(getClass(), "HabitWidget onUpdate appWidgetIds.length=" + appWidgetIds.length);

        // Redraws every instance of this provider, not just the ids passed in, by going through
        // the overload that looks them up.
        updateWidgetView(context, appWidgetManager);
    }

    /**
     * 更新Widget的视图
     * @param context
     * @param appWidgetManager
     */
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager) {
        // Looks up all instance ids that belong to this provider and redraws each one with the
        // per-id overload.
        ComponentName componentName = new ComponentName(context, HabitWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        for (int appWidgetId : appWidgetIds) {
            updateWidgetView(context, appWidgetManager, appWidgetId);
        }
    }

    @SuppressLint("NewApi")
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        LogHelper.i(HabitWidget.class, "HabitWidget updateWidgetView  id " + appWidgetId);

        // A fresh RemoteViews is built on each call, and updateAppWidget replaces the whole
        // previous view, so every branch must set all the visibilities it relies on.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // 1. 如果还未登录
        if (TextUtils.isEmpty(HabitSharedPre.instance().getString("token"))) {
            // Logged-out state: only the tip view is shown, and tapping it opens SplashActivity.
            views.setViewVisibility(R.id.top_view, View.GONE);
            views.setViewVisibility(R.id.list_view, View.GONE);
            views.setViewVisibility(R.id.tip_view, View.VISIBLE);
            views.setTextViewText(R.id.tip, "您尚未登录");

            Intent configIntent = new Intent(context, SplashActivity.class);
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.tip_view, configPendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        // 登陆后再判断是否为高级会员
         boolean isVip = HabitSharedPre.instance().getBoolean("isVip");
         // 2. 如果不是高级会员
         if (!isVip) {
             // Logged in but not VIP: the same tip view, but tapping it opens MainActivity with
             // toVip=true.
             views.setViewVisibility(R.id.top_view, View.GONE);
             views.setViewVisibility(R.id.list_view, View.GONE);
             views.setViewVisibility(R.id.tip_view, View.VISIBLE);
             views.setTextViewText(R.id.tip, "升级高级会员，解锁全部功能");

             Intent configIntent = new Intent(context, MainActivity.class);
             configIntent.putExtra("toVip", true);
             PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
             views.setOnClickPendingIntent(R.id.tip_view, configPendingIntent);

             appWidgetManager.updateAppWidget(appWidgetId, views);
             return;
         }

        // 5. 如果是高级会员
        views.setViewVisibility(R.id.top_view, View.VISIBLE);
        views.setViewVisibility(R.id.list_view, View.VISIBLE);
        views.setViewVisibility(R.id.tip_view, View.GONE);
        // The header shows today's date, formatted by Util.getDateStrMd.
        views.setTextViewText(R.id.widget_title, Util.getDateStrMd(new Date().getTime()));

        // Theme settings written elsewhere; the alphas are percentages. With defaults: top colour
        // index 0 at 100%, white top text/icons (1), bottom colour index 1 at 80%.
        int topColor = HabitSharedPre.instance().getInt("widget_top_color", 0);
        int topAlpha = HabitSharedPre.instance().getInt("widget_top_alpha", 100);
        int topTextIconColor = HabitSharedPre.instance().getInt("widget_top_text_icon_color", 1);

        int bottomColor = HabitSharedPre.instance().getInt("widget_bottom_color", 1);
        int bottomAlpha = HabitSharedPre.instance().getInt("widget_bottom_alpha", 80);

        views.setImageViewResource(R.id.widget_top, WidgetThemeUtil.getTopBackTypeColor(topColor));
        // Converts a percentage to the 0–255 ImageView alpha: 100 → 255, and the default bottom
        // value 80 → 80/100f*255 = 204.
        views.setInt(R.id.widget_top, "setAlpha", (int)(topAlpha/100f*255));

        views.setImageViewResource(R.id.widget_bottom, WidgetThemeUtil.getBottomBackTypeColor(bottomColor));
        views.setInt(R.id.widget_bottom, "setAlpha", (int)(bottomAlpha/100f*255));

        // 0 selects grey_6; any other value selects white.
        int textIconColor = topTextIconColor == 0 ? R.color.grey_6 : R.color.white;

        views.setTextColor(R.id.widget_title, context.getResources().getColor(textIconColor));
        // The refresh and set icons are tinted through a reflected setColorFilter call, using the
        // same colour as the title.
        views.setInt(R.id.widget_refresh, "setColorFilter", ContextCompat.getColor(context, textIconColor));
        views.setInt(R.id.widget_set, "setColorFilter", ContextCompat.getColor(context, textIconColor));

        // 5.1 设置顶部各按钮的跳转
        // 启动 MainActivity
        Intent todoIntent = new Intent(context, MainActivity.class);
        todoIntent.putExtra("new_main_todo", MainActivity.NEW_INTENT_WIDGET_TOP);
        // Each PendingIntent here gets its own request code (1, 3, 4), so none of them overwrites
        // another with FLAG_UPDATE_CURRENT.
        PendingIntent todoPendingIntent = PendingIntent.getActivity(context, 1, todoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_top, todoPendingIntent);

        // Now with action and click category, you have to construct an explicity Intent
        Intent refreshIntent = new Intent();
        refreshIntent.setClass(context, HabitWidget.class);
        refreshIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // The data URI keeps this broadcast distinct from other intents to the same class and
        // carries the button id that onReceive parses.
        refreshIntent.setData(Uri.parse("todo" + ":" + CLICK_ID_REFRESH));
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 3, refreshIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_refresh, refreshPendingIntent);

        Intent setIntent = new Intent(context, SetWidgetThemeActivity.class);
        PendingIntent setPendingIntent = PendingIntent.getActivity(context, 4, setIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_set, setPendingIntent);

        // 5.2 设置 ListView Adapter
        // 填充列表
        Intent intent = new Intent(context, WidgetSetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so putting the intent's own URI, which includes the
        // widget id, into its data makes each instance bind its own list adapter.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_list, intent);
        // This triggers WidgetFactory.onDataSetChanged, which rereads the cached habit list from
        // preferences.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list);

        // 5.3 设置 ListView 每个 item 的点击事件
        Intent itemClickIntent = new Intent(context, HabitWidget.class);
        itemClickIntent.setAction(CLICK_ITEM_ACTION);
        // One template for all rows; the platform merges each row's fill-in extras into it before
        // the broadcast reaches onReceive.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, itemClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.widget_list, pendingIntent);

        // 6. 刷新Widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogHelper.i(getClass(), "HabitWidget onEnabled");
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Pass-through overrides; onEnabled, onDeleted and onDisabled only log.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        LogHelper.i(getClass(), "HabitWidget onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogHelper.i(getClass(), "HabitWidget onDisabled");

    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * 从服务器拉取习惯列表
     */
    private void getList() {
        // Fetches the habit list; the reply goes to Success's "habit/3HabitList" branch, which
        // caches it and redraws.
        HttpRestClient.api(new ApiHabitList(context), this);
    }

    @Override
    public void Success(String tag, Object obj) {
        // After a sign-in, the app-wide refresh flags are set so the app reloads its list and user
        // data, and the widget list is refetched so the row shows its new state.
        if (tag.equals("habit/sign") || tag.equals("habit/signYesterday")) {
            Application.tempNeedRefreshList = true;
            Application.tempNeedRefreshUser = true;
            Habit habit = (Habit)obj;
            // A DONE state after signing means the goal was reached, so a different toast is
            // shown.
            if (habit.getState() == Habit.HABIT_STATE_DONE) {
                ToastHelper.show(context, "恭喜你！完成目标！");
            } else {
                ToastHelper.show(context, "打卡成功");
            }
            getList();
        } else if (tag.equals("habit/3HabitList")) {
            // The cached list is stored by updateHabitList, which also redraws all instances; the
            // flag makes the app reload its data when opened.
            ArrayList<Habit> list = (ArrayList<Habit>) obj;
            // 3.1 从服务器获取数据并更新列表
            WidgetHabitUtil.updateHabitList(context, list);
            // 3.2 设置全局标志，一旦进入程序，进行数据刷新
            Application.tempNeedRefreshList = true;
        }
    }

    @Override
    public void Failed(String tag, String errMsg) {
        // Every failure, from either request, is shown as a toast with the server's message.
        ToastHelper.show(context, errMsg);
    }
}
