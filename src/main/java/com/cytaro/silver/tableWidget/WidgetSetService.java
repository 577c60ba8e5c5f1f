/*
 * Supplies the rows of the widget's habit list. The host binds the adapter set in
 * HabitWidget.updateWidgetView, and each notifyAppWidgetViewDataChanged calls onDataSetChanged.
 * That call reloads the cached habits from WidgetHabitUtil into the factory's list, and getCount
 * and getViewAt then serve rows from it. Each row shows sign state, a count and the name, tinted
 * from a stored colour choice. It also carries two fill-in intents that HabitWidget's item-click
 * template turns into broadcasts.
 */
package com.cytaro.silver.tableWidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class WidgetSetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Builds a factory on the application context; the intent (which holds the widget id) is
        // not used by it.
        return new WidgetFactory(getApplicationContext(), intent);
    }

    public class WidgetFactory implements RemoteViewsFactory {

        private Context mContext;
        /**
         * getCount returns this stored value rather than list.size(), so it changes only in
         * onDataSetChanged.
         */
        private int mCount = 0;
        private List<Habit> list = new ArrayList<Habit>();

        public WidgetFactory(Context context, Intent intent) {
            this.mContext = context;
        }

        @Override
        public void onCreate() {
            LogHelper.i(WidgetSetService.class, "HabitWidget onCreate");
        }

        @Override
        public void onDataSetChanged() {
            // getHabitList never returns null, so the list is always replaced wholesale with the
            // cached habits.
            ArrayList<Habit> habitList = WidgetHabitUtil.getHabitList();

            if (habitList != null) {
                list.clear();
                list.addAll(habitList);
                mCount = list.size();
            }
            int size = list.size();
            LogHelper.i(WidgetSetService.class, "HabitWidget onDataSetChanged list.size " + size);
        }

        @Override
        public void onDestroy() {
            LogHelper.i(WidgetSetService.class, "HabitWidget onDestroy!!!!!!!!!!!!!");
            list.clear();
        }

        @Override
        public int getCount() {
            LogHelper.i(WidgetSetService.class, "HabitWidget getCount mCount " + mCount);
            return mCount;
        }

        @Override
        public RemoteViews getViewAt(int i) {
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_cell_habit);

            Habit model = list.get(i);

            // The divider is shown only above the first row.
            if (i == 0) {
                rv.setViewVisibility(R.id.top_div, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.top_div, View.GONE);
            }

            // 0 (the default) tints the row's text and sign icon grey_6; any other value tints
            // them white.
            int bottomTextColor = HabitSharedPre.instance().getInt("widget_bottom_text_color", 0);

            if (model.isSignToday()) {
                rv.setImageViewResource(R.id.habit_sign, R.mipmap.widget_sign_ok);
            } else {
                rv.setImageViewResource(R.id.habit_sign, R.mipmap.widget_sign_none);
            }

            // Shows total days over target days, e.g. 5 and 21 give "5/21".
            rv.setTextViewText(R.id.habit_num, model.getTotalDay() + "/" + model.getScopeSignDay());
            rv.setTextViewText(R.id.habit_name, model.getName());
            // 只能不怎么标准
            if (bottomTextColor == 0) {
                rv.setTextColor(R.id.habit_num, getResources().getColor(R.color.grey_6));
                rv.setTextColor(R.id.habit_name, getResources().getColor(R.color.grey_6));
                rv.setInt(R.id.habit_sign, "setColorFilter", getResources().getColor(R.color.grey_6));
            } else {
                rv.setTextColor(R.id.habit_num, getResources().getColor(R.color.white));
                rv.setTextColor(R.id.habit_name, getResources().getColor(R.color.white));
                rv.setInt(R.id.habit_sign, "setColorFilter", getResources().getColor(R.color.white));
            }

            LogHelper.i(WidgetSetService.this.getClass(), "HabitWidget getViewAt " + i + " " + model.getName());

             // ------- 设置item的点击事件 --------
            // 1. 填充最外层的 layout 的点击事件
            Bundle bundle = new Bundle();
            // Type 1 fill-in on the whole row: HabitWidget.onReceive opens the habit detail for
            // this habitId.
            bundle.putInt("type", 1); // 点击事件类型（点击卡片 or 打卡）
            bundle.putInt("habitId", model.getHabitId());
            Intent fillIntent = new Intent();
            fillIntent.putExtras(bundle);
            rv.setOnClickFillInIntent(R.id.root_layout, fillIntent);

            // 2. 填充打卡按钮的点击事件
            bundle = new Bundle();
            bundle.putInt("type", 2);// 点击事件类型（点击卡片 or 打卡）
            bundle.putInt("habitId", model.getHabitId());
            bundle.putInt("continueDays", model.getContinueDays());
            // isComplete is a snapshot of the sign state at draw time; onReceive uses it to skip
            // the request when the habit is already signed.
            bundle.putBoolean("isComplete", model.isSignToday());
            fillIntent = new Intent();
            fillIntent.putExtras(bundle);
            rv.setOnClickFillInIntent(R.id.habit_sign, fillIntent);

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null makes the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id; that matches hasStableIds() returning false.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
