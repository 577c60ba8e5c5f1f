/*
 * Builds a form POST to habit/getPaysapiUrl that carries the stored userId and token plus the type
 * and monNum given to the constructor, and parses the reply into one GetPayUrl. The parser returns
 * a GetPayUrl on every path; its url and param are filled only when DATA holds a JSON object that
 * parses.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.GetPayUrl;

import org.json.JSONObject;

public class ApiGetPaysapiUrl extends AbsApi {

    /**
     * Both values are fixed at construction and sent as decimal text, so type 2 and monNum 12
     * become "2" and "12".
     */
    int type, monNum;

    public ApiGetPaysapiUrl(int type, int monNum) {
        this.type = type;
        this.monNum = monNum;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("type", type + "");
        params.add("monNum", monNum + "");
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
            GetPayUrl getPayUrl = new GetPayUrl();

            try {
                if (jo.has(DATA)) {
                    String obj = getString(DATA);
                    // A missing value or the literal text "null" returns the empty GetPayUrl, so
                    // new JSONObject never receives a null value.
                    if (obj == null || obj.equals("null")) {
                        return getPayUrl;
                    }
                    JSONObject joResult = new JSONObject(obj);
                    getPayUrl.setUrl(getStringByJSONObject(joResult, "url"));
                    getPayUrl.setParam(getStringByJSONObject(joResult, "param"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getPayUrl;
        }

    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getPaysapiUrl";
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
