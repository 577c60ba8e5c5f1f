/*
 * Requests a verification code for binding a phone number by POST to habit/getSmsCodeByBind.
 * Unlike the plain code request, it also sends the stored user id and token, so it belongs to a
 * signed-in user. parse returns a new VipSet with no fields set, whatever the data value holds.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.VipSet;

import org.json.JSONObject;

/**
 * 绑定手机号码时获取验证码
 */
public class ApiSmsCodeByBind extends AbsApi {

    private String phoneNumber;

    public ApiSmsCodeByBind(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // The int user id is read from HabitSharedPre on each call and turned into decimal text,
        // so 7 becomes "7".
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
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
        return "habit/getSmsCodeByBind";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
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
