/*
 * Sends a POST to habit/add that creates a habit from a name, icon URL and two sign-day values,
 * together with the stored userId and token. The parser copies the reply's data object into a new
 * Habit. It then turns the signList array of epoch times into CalendarDay entries. All work in the
 * parser sits in one try block, so an exception stops the remaining steps but the Habit filled so
 * far is still returned.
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

public class ApiAddHabit extends AbsApi {

    private Context context;
    private String name;
    private String iconUrl;
    private String aimSignDay;
    private String scopeSignDay;

    /**
     * aimSignDay and scopeSignDay arrive as strings and are passed on unchanged as form values,
     * with no numeric check on the client. The reply's matching fields are read back as ints.
     */
    public ApiAddHabit(Context context, String name, String iconUrl, String aimSignDay, String scopeSignDay) {
        this.context = context;
        this.name = name;
        this.iconUrl = iconUrl;
        this.aimSignDay = aimSignDay;
        this.scopeSignDay = scopeSignDay;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // The credentials are read from HabitSharedPre each time getParams is called, not when the
        // object is constructed.
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("habitName", name);
        params.add("iconUrl", iconUrl);
        params.add("aimSignDay", aimSignDay);
        params.add("scopeSignDay", scopeSignDay);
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
        return "habit/add";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            super.parse(content);
            Habit habit = new Habit();
            try {
                if (jo.has(DATA)) {
                    String str = getString(DATA);
                    if (str != null && !str.equals("null")) {
                        JSONObject dataObj = new JSONObject(str);
                        // The scalar fields are copied before signList is touched, so a malformed
                        // signList still leaves them set on the returned Habit.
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
                        String signListStr = getStringByJSONObject(dataObj, "signList");
                        // signList is fetched as text and parsed again, so the getter must return
                        // the array's JSON text. For example, "[]" gives count 0 and an empty
                        // list.
                        JSONArray array = new JSONArray(signListStr);
                        int count = array.length();
                        // For example, "[1500000000000, 1500086400000]" gives count 2, and two
                        // CalendarDay objects are added in the same order as the array.
                        for (int i = 0; i < count; i++) {
                            // Each element is read as a long of epoch milliseconds, also when it
                            // comes back as an Integer (values in int range).
                            Long time = array.getLong(i);
                            signList.add(new CalendarDay(new Date(time)));
                        }
                        // This is reached only when every element has parsed; if any element
                        // fails, setSignList is skipped and the habit's sign list is not assigned
                        // here.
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
