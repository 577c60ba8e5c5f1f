/*
 * Configuration activity the launcher opens when the widget is placed; its result decides whether
 * the widget is kept. Without a widget id it closes at once. A logged-out user is sent to
 * SplashActivity, a VIP gets RESULT_OK with the widget id, and anyone else sees an upgrade button
 * that opens MainActivity with toVip.
 */
package com.cytaro.silver.tableWidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.acty.MainActivity;
import com.cytaro.silver.acty.SplashActivity;
import com.cytaro.silver.util.LogHelper;

public class HabitWidgetConfigure extends Activity {

    /**
     * Stays 0, which is AppWidgetManager.INVALID_APPWIDGET_ID, when the launch intent has no
     * extras.
     */
    int mAppWidgetId;
    Button vipBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_widget_configure);

        vipBtn = findViewById(R.id.vipBtn);

        // Setting CANCELED first means any exit that doesn't reach the VIP branch cancels the
        // widget placement.
        setResult(RESULT_CANCELED);
        LogHelper.i(getClass(), "HabitWidgetConfigure  onCreate");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            LogHelper.i(getClass(), "HabitWidgetConfigure  mAppWidgetId = " + mAppWidgetId);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {

            LogHelper.i(getClass(), "HabitWidgetConfigure  mAppWidgetId = 0  finish");
            finish();

        } else {

            // 0. 如果用户尚未登陆
            if (TextUtils.isEmpty(HabitSharedPre.instance().getString("token"))) {
                // The result is still CANCELED, so the widget is not added; the user is sent to
                // log in.
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
                return;
            }

            // 1. 如果是高级会员
            if (HabitSharedPre.instance().getBoolean("isVip")) {
                // Returning the same widget id with RESULT_OK confirms the placement.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
                return;
            }
            // 2. 如果不是高级会员需要提示升级
            vipBtn.setVisibility(View.VISIBLE);
            vipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HabitWidgetConfigure.this, MainActivity.class);
                    intent.putExtra("toVip", true);
                    startActivity(intent);
                    finish();
                }
            });

        }
    }
}
