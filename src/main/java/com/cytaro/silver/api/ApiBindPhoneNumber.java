/*
 * Binds a phone number to the stored user by posting the number and its code to
 * habit/bindPhoneNumber. The parser returns the phoneNumber found in the reply's data object. It
 * returns "" when data is missing, is null or "null", or fails to parse.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;

import org.json.JSONObject;

public class ApiBindPhoneNumber extends AbsApi {

    private String phoneNumber;
    private String code;

    public ApiBindPhoneNumber(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("phoneNumber", phoneNumber);
        // The code is sent as given, and the number and code are passed through here with no
        // format check.
        params.add("code", code);
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new thisParser();
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/bindPhoneNumber";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            super.parse(content);
            String phoneNumber = "";
            try {
                if (jo.has(DATA)) {
                    String str = getString(DATA);
                    if (str != null && !str.equals("null")) {
                        JSONObject dataObj = new JSONObject(str);
                        // This local phoneNumber hides the outer class field of the same name, so
                        // the value returned is the one in the server reply, not the one that was
                        // sent.
                        phoneNumber = getStringByJSONObject(dataObj, "phoneNumber");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return phoneNumber;
        }
    }
}
