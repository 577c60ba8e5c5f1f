/*
 * Requests a verification code by POST to habit/getSmsCode, sending only the phone number with no
 * user id or token. parse returns a new VipSet with no fields set, whatever the data value holds.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.model.VipSet;

import org.json.JSONObject;

/**
 * 获取验证码
 */
public class ApiSmsCode extends AbsApi {

    private String phoneNumber;

    public ApiSmsCode(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // The number is sent exactly as the caller gave it. This is the only parameter of the
        // request.
        params.add("phoneNumber", phoneNumber);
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
        return "habit/getSmsCode";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
            // super.parse must run before jo is read below.
            super.parse(json);
            VipSet model = new VipSet();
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
