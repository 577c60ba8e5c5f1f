/*
 * Posts the stored userId and token to "habit/loginOut" as a form request. Its parser only runs
 * ApiParser.parse, so the outcome is read from getRet and getMessage.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;

import org.json.JSONObject;

/**
 * 退出登录：posts userId and token to "habit/loginOut"; the reply gives no value.
 */
public class ApiLoginOut extends AbsApi {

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
        return "habit/loginOut";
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
            // An empty string, not null, is handed back as the result object.
            return "";
        }
    }
}
