/*
 * Starts two independent requests whose replies may come in either order. Success routes each by
 * path to its own views, so neither depends on the other, and any failure is only toasted. The exp
 * trend is drawn without a chart library: each point becomes a horizontal row of label, weighted
 * bar, weighted spacer and value.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.api.ApiBasicChart;
import com.cytaro.silver.api.ApiExpChart;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.BasicChart;
import com.cytaro.silver.model.ChartPoint;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.FontTextView;

import java.util.List;

/**
 * The basic totals as text and the exp trend as one bar row per point.
 */
public class ChartActivity extends Activity implements OnApiListener {

    private FontTextView okHabitNum, signTotal;
    private LinearLayout expChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.chart_layout);
        Util.setStatusBarColor(this, R.color.dark);

        okHabitNum = findViewById(R.id.ok_habit_num);
        signTotal = findViewById(R.id.sign_total);
        expChart = findViewById(R.id.exp_chart);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both requests are fired from onCreate only, so the data loads once per screen; returning
        // to it does not refresh.
        HttpRestClient.api(new ApiBasicChart(), this);
        HttpRestClient.api(new ApiExpChart(), this);
    }

    private void showExpChart(List<ChartPoint> points) {
        // Old rows are removed first, so a repeated reply replaces the chart instead of adding to
        // it.
        expChart.removeAllViews();
        // Starting at 1 keeps each row's total weight positive; when every value is 0 or below,
        // all bars stay empty.
        float max = 1;
        for (ChartPoint point : points) {
            max = Math.max(max, point.getValue());
        }
        float density = getResources().getDisplayMetrics().density;
        for (ChartPoint point : points) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 4 dp above and below, converted to pixels; at density 2 that is 8 px.
            row.setPadding(0, (int) (4 * density), 0, (int) (4 * density));

            TextView label = new TextView(this);
            label.setText(point.getLabel());
            label.setTextColor(ContextCompat.getColor(this, R.color.dark));
            // A fixed 64 dp label column makes every bar start at the same x.
            row.addView(label, new LinearLayout.LayoutParams((int) (64 * density), LinearLayout.LayoutParams.WRAP_CONTENT));

            // The bar takes the share value / max of the free width; a day below 0 has an empty bar.
            float share = Math.max(0, point.getValue());
            View bar = new View(this);
            bar.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_tasteless));
            row.addView(bar, new LinearLayout.LayoutParams(0, (int) (14 * density), share));
            // For values 5 and 10, max is 10. The first row gets bar weight 5 and spacer weight 5,
            // half the free width; the second gets 10 and 0, the full width.
            row.addView(new View(this), new LinearLayout.LayoutParams(0, 0, max - share));

            TextView value = new TextView(this);
            // The cast truncates, so 7.9 shows as 7 and -2.5 as -2; the leading space separates
            // the number from the bar.
            value.setText(" " + (int) point.getValue());
            value.setTextColor(ContextCompat.getColor(this, R.color.grey_6));
            row.addView(value);

            expChart.addView(row);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    public void Success(String apiName, Object data) {
        if (apiName.equals("habit/getBasicChart")) {
            BasicChart chart = (BasicChart) data;
            okHabitNum.setText("" + chart.getOkHabitNum());
            signTotal.setText("" + chart.getSignTotal());
        } else if (apiName.equals("habit/getExpChart")) {
            showExpChart((List<ChartPoint>) data);
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        ToastHelper.show(this, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }
}
