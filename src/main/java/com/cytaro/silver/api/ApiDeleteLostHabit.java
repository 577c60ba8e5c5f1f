/*
 * Sends an authenticated POST to the habit/deleteLostHabit key with the stored user id and token
 * plus the habit id given at construction. getParams reads the id and token from HabitSharedPre
 * each time it runs, so the request carries whatever is stored at that moment, not at
 * construction. The parser returns an empty string on every path, so its value tells the caller
 * nothing beyond the call having finished.
 */
package com.cytaro.silver.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;

import org.json.JSONObject;

public class ApiDeleteLostHabit extends AbsApi {

    private Context context;
    private int habitId;

    public ApiDeleteLostHabit(Context context, int habitId) {
        this.context = context;
        this.habitId = habitId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        // "" + habitId turns the int into its decimal text, e.g. 17 becomes "17".
        params.add("habitId", "" + habitId);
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
        return "habit/deleteLostHabit";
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
            String result = "";
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data == null || data.equals("null")) {
                        return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
