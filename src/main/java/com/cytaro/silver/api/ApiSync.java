/*
 * Asks the server to sync by POST to habit/sync, sending only the stored user id and token. The
 * constructor takes no values, so every instance builds the same request for whichever user is
 * stored when getParams runs. parse hands back a new Habit with no fields set, whatever the data
 * value holds.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.Habit;

import org.json.JSONObject;

/**
 * 请求同步数据
 */
public class ApiSync extends AbsApi {

    public ApiSync() {
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // Read from HabitSharedPre at call time, so a change of stored user between calls changes
        // the request.
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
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
        return "habit/sync";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
            super.parse(json);
            Habit model = new Habit();
            try {
                if (jo.has(DATA)) {
                    String temp = getString(DATA);
                    if (temp == null || temp.equals("null")) {

                    } else {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
