/*
 * Posts the stored userId and token as form fields to habit/getUsedExp and reads the reply into a
 * single UsedExp holding two int values, exp and usedExp. The parser returns that object on every
 * path, and it stays blank when DATA is absent, null, the text "null", or fails to parse.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.UsedExp;

import org.json.JSONObject;

public class ApiGetUsedExp extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new thisParser();
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String result) {
            super.parse(result);
            UsedExp usedExp = new UsedExp();

            try {
                if (jo.has(DATA)) {
                    String obj = getString(DATA);
                    // Returning here avoids building a JSONObject from a null value.
                    if (obj == null || obj.equals("null")) {
                        return usedExp;
                    }
                    JSONObject joResult = new JSONObject(obj);
                    // Each value is read as an int from the DATA object; if reading exp throws,
                    // usedExp is not set.
                    usedExp.setExp(getIntByJSONObject(joResult, "exp"));
                    usedExp.setUsedExp(getIntByJSONObject(joResult, "usedExp"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return usedExp;
        }

    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getUsedExp";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }
}
