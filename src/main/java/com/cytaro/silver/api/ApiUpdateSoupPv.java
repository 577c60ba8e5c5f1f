/*
 * Reports a view of one soup item with a form POST to habit/updateSoupPv carrying the stored user
 * id, token and soup id. The parser returns an empty string whatever the reply holds, so success
 * or failure reaches the caller only through HttpRestClient's check of the parser's ret flag.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;

import org.json.JSONObject;

public class ApiUpdateSoupPv extends AbsApi {

    int soupId;

    public ApiUpdateSoupPv(int soupId) {
        this.soupId = soupId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        // The int id is sent as form text, e.g. 42 becomes "42".
        params.add("soupId", "" + soupId);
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
        return "habit/updateSoupPv";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String response) {
            super.parse(response);

            try {
                jo.has(DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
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
