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
 * 获取进行中的习惯列表（最多3个）
 */
public class ApiHabitList extends AbsApi {

    private Context context;

    public ApiHabitList(Context context) {
        this.context = context;
    }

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
        return "habit/3HabitList";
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
            ArrayList<Habit> result = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    JSONObject jsonObject = new JSONObject(getString(DATA));
                    JSONArray jsonArray = new JSONArray(getStringByJSONObject(jsonObject, "list"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        result.add(parseModel(object));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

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
                // signList: epoch milliseconds of the signed days
                ArrayList<CalendarDay> list = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(getStringByJSONObject(jsonObject, "signList"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    long time = jsonArray.getLong(i);
                    list.add(new CalendarDay(new Date(time)));
                }
                model.setSignList(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
