/*
 * Logs in by phone number and SMS code. The request carries those two values plus the device id,
 * device model and channel, with no stored userId or token. The reply is parsed by
 * ApiAccountSignUp's parser. The fields repeat what goes to super because getParams here reads its
 * own copies.
 */
package com.cytaro.silver.api;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.util.Util;

/**
 * Posts phone number and SMS code to "habit/loginByPhoneNumber"; the reply fills a User the same
 * way sign-up's does. An unknown number is registered by the server.
 */
public class ApiPhoneLogin extends ApiAccountSignUp {
    private Context context;
    private String phoneNumber;
    private String code;

    public ApiPhoneLogin(Context context, String phoneNumber, String code) {
        super(context, phoneNumber, code);
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("phoneNumber", phoneNumber);
        params.add("code", code);
        params.add("deviceId", Util.getDeviceId(context));
        params.add("deviceType", Build.MODEL);
        params.add("channel", Util.getTDChannel(context));
        return params;
    }

    @Override
    public String getKeyUrl() {
        return "habit/loginByPhoneNumber";
    }
}
