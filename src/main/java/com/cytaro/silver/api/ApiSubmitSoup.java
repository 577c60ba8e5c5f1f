/*
 * Submits a url by POST to habit/submitSoup together with the stored user id and token. The parser
 * does not read the reply into any model, and parse returns an empty string on every path.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;

import org.json.JSONObject;

/**
 * 添加心灵鸡汤
 */
public class ApiSubmitSoup extends AbsApi {

    String url;

    public ApiSubmitSoup(String url) {
        this.url = url;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        // The url is sent as given, with no checks made here.
        params.add("url", url);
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
        return "habit/submitSoup";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
            super.parse(json);
            String result = "";
            try {
                jo.has(DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always the empty string set above, since nothing in the try assigns it.
            return result;
        }
    }
}
