/*
 * Requests an upload token for the stored user from habit/get7nyUpToken. The parser returns the
 * "token" field of the DATA object as a String. It returns an empty string when DATA is absent,
 * null, the text "null", or not parseable.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;

import org.json.JSONObject;

/**
 * 获取七牛上传的Token
 */
public class ApiGet7nyUpToken extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        // This stored session token is separate from the upload token the parser returns; both use
        // the name "token", one in the request and one in the response.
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
        return "habit/get7nyUpToken";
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
                        return "";
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    result = getStringByJSONObject(jsonObject, "token");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
