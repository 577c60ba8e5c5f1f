/*
 * Caches the widget's habit list in preferences and reads it back. updateHabitList stores a list
 * as JSON under "widget_habit_list" and redraws every widget, and WidgetSetService reads it
 * through getHabitList. The write uses fastjson, but the read is done field by field with org.json
 * in habitParser, so the stored keys must match the names parseModel asks for. logout overwrites
 * the cache and redraws.
 */
package com.cytaro.silver.tableWidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.api.ApiParser;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.widget.calendarview.CalendarDay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetHabitUtil {

    /**
     * 更新数据
     */
    public static void updateHabitList(final Context context, ArrayList<Habit> list) {
        // A null list leaves the cache and the widgets untouched.
        if (list == null) {
            return;
        }
        int size = list.size();
        LogHelper.i(WidgetHabitUtil.class, "updateHabitList list.size = " + size);

        // fastjson serializes the habits by their bean properties; parseModel later reads keys
        // such as "habitId" and "signList" from this text.
        String jsonList = JSON.toJSONString(list);
        LogHelper.i(WidgetHabitUtil.class, "updateHabitList jsonList = " + jsonList);
        HabitSharedPre.instance().setString("widget_habit_list", jsonList);

        // 更新Widget界面
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // The redraw ends in notifyAppWidgetViewDataChanged, which makes each list factory reread
        // this key.
        HabitWidget.updateWidgetView(context, mgr);
    }

    /**
     * 从本地获取习惯列表
     * @return
     */
    public static ArrayList<Habit> getHabitList() {
        // Returns an empty list when nothing is cached. Since parseArray also always returns a
        // list, this method never returns null.
        ArrayList<Habit> list = new ArrayList<>();

        String listStr = HabitSharedPre.instance().getString("widget_habit_list");
        if (TextUtils.isEmpty(listStr)) {
            return list;
        }

        // Fresh habit objects are parsed from the cached JSON on each call.
        list = new habitParser().parseArray(listStr);
        LogHelper.i(WidgetHabitUtil.class, "getHabitList list = " + list);
        return list;
    }

    public static class habitParser extends ApiParser {
        public ArrayList<Habit> parseArray(String models) {
            ArrayList<Habit> habits = new ArrayList<Habit>();
            // Any exception ends the loop; habits parsed before it are kept. An unparseable string
            // gives an empty list.
            try {
                habits = new ArrayList<Habit>();
                JSONArray array = new JSONArray(models);
                for (int i = 0, size = array.length(); i < size; ++i) {
                    // Each element must be a JSON object; anything else throws a
                    // ClassCastException, which the catch below absorbs.
                    JSONObject model = (JSONObject) array.get(i);
                    habits.add(parseModel(model));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return habits;
        }

        /**
         * Fills a new Habit one field at a time using the helpers inherited from ApiParser. If
         * something throws, the fields set so far are kept and the partial habit is still
         * returned.
         */
        private Habit parseModel(JSONObject model) {
            Habit habit = new Habit();
            try {
                habit.setHabitId(getIntByJSONObject(model, "habitId"));
                habit.setName(getStringByJSONObject(model, "name"));
                habit.setStartTime(getLongByJSONObject(model, "startTime"));
                habit.setEndTime(getLongByJSONObject(model, "endTime"));
                habit.setState(getIntByJSONObject(model, "state"));
                habit.setRechargeId(getIntByJSONObject(model, "rechargeId"));
                habit.setRechargeSucceed(getBooleanByJSONObject(model, "rechargeSucceed"));
                habit.setRefund(getBooleanByJSONObject(model, "refund"));
                habit.setDepositTotal(getIntByJSONObject(model, "depositTotal"));
                habit.setTodaySignAdd(getIntByJSONObject(model, "todaySignAdd"));
                habit.setLimitStartTime(getLongByJSONObject(model, "limitStartTime"));
                habit.setLimitEndTime(getLongByJSONObject(model, "limitEndTime"));
                habit.setLastSetLimitTime(getLongByJSONObject(model, "lastSetLimitTime"));
                habit.setBackImage(getIntByJSONObject(model, "backImage"));
                habit.setHabitIcon(getStringByJSONObject(model, "habitIcon"));
                habit.setAimSignDay(getIntByJSONObject(model, "aimSignDay"));
                habit.setScopeSignDay(getIntByJSONObject(model, "scopeSignDay"));
                habit.setCardBackType(getLongByJSONObject(model, "cardBackType"));
                habit.setCardBackValue(getStringByJSONObject(model, "cardBackValue"));

                ArrayList<CalendarDay> signList = new ArrayList<>();
                // The nested sign-day array is fetched as text and parsed again; if that fails,
                // the sign list is left unset while the earlier fields are kept.
                String signListStr = getStringByJSONObject(model, "signList");
                JSONArray array = new JSONArray(signListStr);

                for (int i = 0, size = array.length(); i < size; ++i) {
                    JSONObject dayJo = (JSONObject) array.get(i);
                    int year = getIntByJSONObject(dayJo, "year");
                    int month = getIntByJSONObject(dayJo, "month");
                    int day = getIntByJSONObject(dayJo, "day");
                    // Each entry becomes a CalendarDay from its stored year, month and day, in the
                    // order stored.
                    signList.add(new CalendarDay(year, month, day));
                }
                habit.setSignList(signList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return habit;
        }
    }

    /**
     * 退出登录时需要做的是
     * @param context
     */
    public static void logout(Context context) {
        // Overwrites the cached list, then redraws; the redraw itself chooses the logged-out
        // layout from the token.
        HabitSharedPre.instance().setString("widget_habit_list", null);

        // 更新Widget界面
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        HabitWidget.updateWidgetView(context, mgr);
    }
}
