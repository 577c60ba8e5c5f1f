/*
 * Logs in with the login type test by POST to habit/login. It sends a name, a device id from Util
 * and the device model, with no stored token. The Context given at construction is kept so
 * getParams can ask Util for the device id. parse reads the data object into a User, including the
 * user id and token the server returns, and returns that User even if parsing stops part way.
 */
package com.cytaro.silver.api;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.model.User;
import com.cytaro.silver.util.Util;

import org.json.JSONObject;

/**
 * 用户登录接口
 */
public class ApiTestLogin extends AbsApi {

    /**
     * Held for the life of this object so getParams can use it later.
     */
    private Context context;
    private String name;

    public ApiTestLogin(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // A fixed login type. The name below is the only value the caller supplies.
        params.add("loginType", "test");
        params.add("name", name);
        params.add("deviceId", Util.getDeviceId(context));
        // 手机型号
        params.add("deviceType", Build.MODEL);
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
        return "habit/login";
    }

    public class thisParser extends ApiParser {
        @Override
        public Object parse(String json) {
            super.parse(json);
            User model = new User();
            try {
                if (jo.has(DATA)) {
                    String temp = getString(DATA);
                    // A null or the text null leaves the User empty. Any other text must be a JSON
                    // object, or the constructor on the next line throws and the catch returns the
                    // empty User.
                    if (temp == null || temp.equals("null")) {

                    } else {
                        // The local jo shadows the parser's field for the reads below.
                        JSONObject jo = new JSONObject(temp);
                        model.setUserId(getIntByJSONObject(jo, "userId"));
                        model.setDeviceId(getStringByJSONObject(jo, "deviceId"));
                        model.setDeviceType(getStringByJSONObject(jo, "deviceType"));
                        model.setCreateTime(getLongByJSONObject(jo, "createTime"));
                        model.setWeChatId(getStringByJSONObject(jo, "weChatId"));
                        model.setUserName(getStringByJSONObject(jo, "userName"));
                        model.setHead(getStringByJSONObject(jo, "head"));
                        model.setVip(getBooleanByJSONObject(jo, "vip"));
                        model.setVipDeadTime(getLongByJSONObject(jo, "vipDeadTime"));
                        model.setLastSync(getLongByJSONObject(jo, "lastSync"));
                        model.setToken(getStringByJSONObject(jo,"token"));
                        model.setPhoneNumber(getStringByJSONObject(jo, "phoneNumber"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
