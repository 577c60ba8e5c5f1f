/*
 * Fetches the user's list of ended habits and turns each entry into a Habit. getParams sends only
 * the stored user id and token. The parser expects DATA to hold an object whose "list" field is a
 * JSON array of habit objects, and it hands each element to parseModel. Failures are caught and
 * printed rather than thrown, so the caller always receives a list, which may be shorter than the
 * server's.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.widget.calendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取已经结束的习惯列表
 */
public class ApiEndHabitList extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new thisParser();
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/EndHabitList";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
            super.parse(json);
            // Starting with an empty list means a response without DATA still yields a non-null,
            // empty result.
            List<Habit> result = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    result = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(getString(DATA));
                    String jsonArrayStr = getStringByJSONObject(jsonObject, "list");
                    JSONArray jsonArray = new JSONArray(jsonArrayStr);
                    int size = jsonArray.length();
                    // The catch sits outside the loop. If the third element is not a JSON object,
                    // the cast throws and the caller gets just the first two habits.
                    for (int i = 0; i < size; i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        Habit model = parseModel(object);
                        result.add(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Copies the scalar fields first and the sign list last. An exception anywhere stops the
         * copying, and the partly filled Habit is still returned and added to the list.
         */
        private Habit parseModel(JSONObject jsonObject) {
            Habit model = new Habit();
            try {
                model.setHabitId(getIntByJSONObject(jsonObject, "habitId"));
                model.setName(getStringByJSONObject(jsonObject, "habitName"));
                model.setStartTime(getLongByJSONObject(jsonObject, "startTime"));
                model.setEndTime(getLongByJSONObject(jsonObject, "endTime"));
                model.setState(getIntByJSONObject(jsonObject, "state"));
                model.setRechargeId(getIntByJSONObject(jsonObject, "rechargeId"));
                model.setRechargeSucceed(getBooleanByJSONObject(jsonObject, "rechargeSucceed"));
                model.setRefund(getBooleanByJSONObject(jsonObject, "refund"));
                model.setDepositTotal(getIntByJSONObject(jsonObject, "depositTotal"));
                model.setTodaySignAdd(getIntByJSONObject(jsonObject, "todaySignAdd"));
                model.setLimitStartTime(getLongByJSONObject(jsonObject, "limitStartTime"));
                model.setLimitEndTime(getLongByJSONObject(jsonObject, "limitEndTime"));
                model.setLastSetLimitTime(getLongByJSONObject(jsonObject, "lastSetLimitTime"));
                model.setBackImage(getIntByJSONObject(jsonObject, "backImage"));
                model.setHabitIcon(getStringByJSONObject(jsonObject, "habitIcon"));
                model.setAimSignDay(getIntByJSONObject(jsonObject, "aimSignDay"));
                model.setScopeSignDay(getIntByJSONObject(jsonObject, "scopeSignDay"));
                model.setCardBackType(getLongByJSONObject(jsonObject, "cardBackType"));
                model.setCardBackValue(getStringByJSONObject(jsonObject, "cardBackValue"));
                ArrayList<CalendarDay> list = new ArrayList<>();
                // Each long in signList is read by new Date(long) as milliseconds since the epoch
                // and wrapped in a CalendarDay. If the array cannot be parsed, setSignList is
                // never called, while the fields already set above remain.
                String jsonArrayStr = getStringByJSONObject(jsonObject, "signList");
                JSONArray jsonArray = new JSONArray(jsonArrayStr);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    long time = jsonArray.getLong(i);
                    CalendarDay calendarDay = new CalendarDay(new Date(time));
                    list.add(calendarDay);
                }
                model.setSignList(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
