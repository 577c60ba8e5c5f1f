/*
 * Sends a sign-in for one habit as a form POST with the stored userId and token plus habitId and
 * continueDays, then rebuilds the returned Habit. thisParser lets ApiParser read ret and msg
 * first. It then copies each field of the data object onto a new Habit and turns signList's
 * timestamps into CalendarDay values. ApiHabitSignYesterday reuses all of this under another key
 * URL.
 */
package com.cytaro.silver.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.widget.calendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 今日打卡：posts habitId and continueDays to "habit/sign"; the reply is the updated Habit.
 */
public class ApiHabitSignToday extends AbsApi {

    private Context context;
    private int habitId;
    /**
     * Sent as decimal text exactly as given; this class neither checks nor changes it.
     */
    private int continueDays;

    public ApiHabitSignToday(Context context, int habitId, int continueDays) {
        this.context = context;
        this.habitId = habitId;
        this.continueDays = continueDays;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("habitId", "" + habitId);
        params.add("continueDays", "" + continueDays);
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new thisParser();
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/sign";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            super.parse(content);
            // A Habit is returned even when data is missing or JSON null, with every field at its
            // default, so the result is never null.
            Habit habit = new Habit();
            try {
                if (jo.has(DATA)) {
                    String str = getString(DATA);
                    // getString gives null for a missing key and the text "null" for a JSON null,
                    // so both cases are checked.
                    if (str != null && !str.equals("null")) {
                        JSONObject dataObj = new JSONObject(str);
                        // Fields are read in order. A missing or mistyped number or boolean throws
                        // to the catch below, which leaves every later field, signList included,
                        // unset on the returned Habit.
                        habit.setHabitId(getIntByJSONObject(dataObj, "habitId"));
                        habit.setName(getStringByJSONObject(dataObj, "habitName"));
                        habit.setStartTime(getLongByJSONObject(dataObj, "startTime"));
                        habit.setEndTime(getLongByJSONObject(dataObj, "endTime"));
                        habit.setState(getIntByJSONObject(dataObj, "state"));
                        habit.setRechargeId(getIntByJSONObject(dataObj, "rechargeId"));
                        habit.setRechargeSucceed(getBooleanByJSONObject(dataObj, "rechargeSucceed"));
                        habit.setRefund(getBooleanByJSONObject(dataObj, "refund"));
                        habit.setDepositTotal(getIntByJSONObject(dataObj, "depositTotal"));
                        habit.setTodaySignAdd(getIntByJSONObject(dataObj, "todaySignAdd"));
                        habit.setLimitStartTime(getLongByJSONObject(dataObj, "limitStartTime"));
                        habit.setLimitEndTime(getLongByJSONObject(dataObj, "limitEndTime"));
                        habit.setLastSetLimitTime(getLongByJSONObject(dataObj, "lastSetLimitTime"));
                        habit.setBackImage(getIntByJSONObject(dataObj, "backImage"));
                        habit.setHabitIcon(getStringByJSONObject(dataObj, "habitIcon"));
                        habit.setAimSignDay(getIntByJSONObject(dataObj, "aimSignDay"));
                        habit.setScopeSignDay(getIntByJSONObject(dataObj, "scopeSignDay"));
                        habit.setCardBackType(getLongByJSONObject(dataObj, "cardBackType"));
                        habit.setCardBackValue(getStringByJSONObject(dataObj, "cardBackValue"));
                        ArrayList<CalendarDay> signList = new ArrayList<>();
                        // signList arrives as a JSON array of millisecond timestamps. Each becomes
                        // a Date and then a CalendarDay, kept in the reply's order.
                        JSONArray array = new JSONArray(getStringByJSONObject(dataObj, "signList"));
                        for (int i = 0; i < array.length(); i++) {
                            signList.add(new CalendarDay(new Date(array.getLong(i))));
                        }
                        habit.setSignList(signList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return habit;
        }
    }
}
