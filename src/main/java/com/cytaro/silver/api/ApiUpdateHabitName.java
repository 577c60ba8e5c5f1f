/*
 * Sends a POST to habit/updateHabitName with the stored user id and token plus a new habit name,
 * an icon url and the habit id, and reads the reply into a Habit. The three values are held from
 * construction and sent on each getParams call. thisParser fills the same Habit fields, in the
 * same order, as the limit-time request does, and ends by turning the sign list into calendar
 * days. If any step throws, the Habit is returned as far as it was filled.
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
 * 更新习惯配置信息
 */
public class ApiUpdateHabitName extends AbsApi {

    private String iconUrl;
    private String name;
    private int habitId;

    public ApiUpdateHabitName(String iconUrl, String name, int habitId) {
        this.iconUrl = iconUrl;
        this.name = name;
        this.habitId = habitId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        // name and iconUrl are sent unchanged. Only habitId is turned into decimal text.
        params.add("habitName", name );
        params.add("iconUrl", iconUrl);
        params.add("habitId", habitId + "");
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
        return "habit/updateHabitName";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
            super.parse(json);
            Habit model = new Habit();
            try {
                if (jo.has(DATA)) {
                    String temp = getString(DATA);
                    // No value and the literal text null both give back a Habit with no fields
                    // set.
                    if (temp == null || temp.equals("null")) {

                    } else {
                        // The local jo shadows the parser's field, and each read below passes it
                        // explicitly.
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
                        // Text that is not a JSON array throws here. The catch then returns the
                        // model with the fields above set but without a sign list.
                        JSONArray listJa = new JSONArray(temp);
                        int listSize = listJa.length();
                        for (int j = 0; j < listSize; j++) {
                            // Each element is read as a long, whether it comes back as an Integer
                            // or a Long. new Date reads it as milliseconds since the epoch.
                            long time = listJa.getLong(j);
                            // Each entry is taken as milliseconds since the epoch, so 0 gives the
                            // epoch's own instant and 86400000 one day later.
                            CalendarDay day = new CalendarDay(new Date(time));
                            signlist.add(day);
                        }
                        model.setSignList(signlist);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
