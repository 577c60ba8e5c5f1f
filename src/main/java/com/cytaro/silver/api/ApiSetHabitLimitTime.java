/*
 * Builds a POST request to habit/setHabitLimitTime that carries the signed-in user's id and token
 * from HabitSharedPre, along with one habit id and a start and end time, and turns the reply into
 * a Habit. The constructor only stores the three values. getParams reads them, and the stored user
 * id and token, each time it is called. thisParser is an inner class, so it is created through
 * getParser on an instance. Parsing fills the Habit fields, including a sign list of calendar
 * days, and returns whatever it has built if any step throws.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.widget.calendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置习惯限制时间
 */
public class ApiSetHabitLimitTime extends AbsApi {

    private int habitId;
    /**
     * Start and end of the limit window. They are sent unchanged as decimal text, so their unit is
     * whatever the caller passes.
     */
    private long start;
    private long end;

    public ApiSetHabitLimitTime(int habitId, long start, long end) {
        this.habitId = habitId;
        this.start = start;
        this.end = end;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("habitId", habitId + "");
        // Joining with an empty string turns the long into decimal text, so 1500 becomes "1500".
        params.add("limitStartTime", start + "");
        params.add("limitEndTime", end + "");
        return params;
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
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
        return "habit/setHabitLimitTime";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
            // super.parse runs first because jo, which the next check reads, is the parser's view
            // of the response after that call.
            super.parse(json);
            Habit model = new Habit();
            try {
                if (jo.has(DATA)) {
                    String temp = getString(DATA);
                    // A missing value and the literal text null both mean no habit came back, and
                    // the caller then gets a Habit with no fields set.
                    if (temp == null || temp.equals("null")) {
                        return model;
                    } else {
                        // This local jo shadows the parser's field from here on, and every read
                        // below takes it as an explicit argument.
                        JSONObject jo = new JSONObject(temp);
                        model.setHabitId(getIntByJSONObject(jo, "habitId"));
                        model.setName(getStringByJSONObject(jo, "habitName"));
                        model.setStartTime(getLongByJSONObject(jo, "startTime"));
                        model.setEndTime(getLongByJSONObject(jo, "endTime"));
                        model.setState(getIntByJSONObject(jo, "state"));
                        model.setRechargeId(getIntByJSONObject(jo, "rechargeId"));
                        model.setRechargeSucceed(getBooleanByJSONObject(jo, "rechargeSucceed"));
                        model.setRefund(getBooleanByJSONObject(jo, "refund"));
                        model.setDepositTotal(getIntByJSONObject(jo, "depositTotal"));
                        model.setDepositTotal(getIntByJSONObject(jo, "depositTotal"));
                        model.setTodaySignAdd(getIntByJSONObject(jo, "todaySignAdd"));
                        model.setLimitStartTime(getLongByJSONObject(jo, "limitStartTime"));
                        model.setLimitEndTime(getLongByJSONObject(jo, "limitEndTime"));
                        model.setLastSetLimitTime(getLongByJSONObject(jo, "lastSetLimitTime"));
                        model.setBackImage(getIntByJSONObject(jo, "backImage"));
                        model.setHabitIcon(getStringByJSONObject(jo, "habitIcon"));
                        model.setAimSignDay(getIntByJSONObject(jo, "aimSignDay"));
                        model.setScopeSignDay(getIntByJSONObject(jo, "scopeSignDay"));
                        model.setCardBackType(getLongByJSONObject(jo, "cardBackType"));
                        model.setCardBackValue(getStringByJSONObject(jo, "cardBackValue"));
                        ArrayList<CalendarDay> signlist = new ArrayList<>();
                        temp = getStringByJSONObject(jo, "signList");
                        // If signList is not JSON array text, this throws. The catch then keeps
                        // the fields already set and returns the model with no sign list.
                        JSONArray listJa = new JSONArray(temp);
                        int listSize = listJa.length();
                        for (int j = 0; j < listSize; j++) {
                            // Each element is read as a long, whether it comes back as an Integer
                            // or a Long. new Date reads it as milliseconds since the epoch.
                            long time = listJa.getLong(j);
                            // For example, 86400000 gives a date one day after the epoch. Each
                            // entry becomes one CalendarDay, in response order.
                            CalendarDay day = new CalendarDay(new Date(time));
                            signlist.add(day);
                        }
                        model.setSignList(signlist);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned on every path, so callers always get a Habit, filled as far as parsing
            // reached.
            return model;
        }
    }
}
