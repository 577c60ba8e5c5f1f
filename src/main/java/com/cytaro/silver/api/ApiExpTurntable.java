/*
 * Asks the server for a turntable spin for the stored user and returns the chosen index. The
 * parser returns -1, boxed as an Integer, when DATA is missing, null or "null", or when parsing
 * fails. Otherwise it returns the "index" field of the DATA object.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;

import org.json.JSONObject;

public class ApiExpTurntable extends AbsApi {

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
        return "habit/expTurntable";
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
            // -1 is the no-result value. It stays in place if anything in the try throws before
            // the assignment.
            int result = -1;
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data == null || data.equals("null")) {
                        return -1;
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    result = getIntByJSONObject(jsonObject, "index");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
