/*
 * Logs in with a WeChat authorization code. The form POST to habit/loginByWeChat carries the code
 * with this device's id, model name and channel, and the inner parser turns the reply's DATA
 * object into a User. Unlike the other requests here, it sends no stored user id or token; the
 * User it returns carries a token field from the reply. The parse copies the same fields as
 * ApiUser's but does not save createTime to shared preferences.
 */
package com.cytaro.silver.api;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.model.User;
import com.cytaro.silver.util.Util;

import org.json.JSONObject;

/**
 * 微信登录
 * 参数：
 * 微信code
 */
public class ApiWechatLogin extends AbsApi {

    private String code;
    private Context context;

    public ApiWechatLogin(Context context,String code) {
        this.context = context;
        this.code = code;
    }

    @Override
    public RequestParams getParams() {
        // The context is used only to read the device id and channel; deviceType is the
        // Build.MODEL string.
        RequestParams params = new RequestParams();
        params.add("code", code);
        params.add("deviceId", Util.getDeviceId(context));
        params.add("deviceType", Build.MODEL);
        params.add("channel", Util.getTDChannel(context));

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
        return "habit/loginByWeChat";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String response) {
            super.parse(response);
            // Returned even when DATA is missing or parsing throws, so the caller gets a User with
            // unset fields rather than null.
            User user = new User();
            try {
                if (jo.has(DATA)) {
                    String userStr = getString(DATA);
                    // Skips the literal text "null" as well as a Java null, since new
                    // JSONObject("null") would throw.
                    if (userStr != null && !userStr.equals("null")) {
                        JSONObject object = new JSONObject(userStr);
                        user.setUserId(getIntByJSONObject(object, "userId"));
                        user.setDeviceId(getStringByJSONObject(object, "deviceId"));
                        user.setDeviceType(getStringByJSONObject(object, "deviceType"));
                        user.setCreateTime(getLongByJSONObject(object, "createTime"));
                        user.setWeChatId(getStringByJSONObject(object, "weChatId"));
                        user.setUserName(getStringByJSONObject(object, "userName"));
                        user.setHead(getStringByJSONObject(object, "head"));
                        user.setVip(getBooleanByJSONObject(object, "vip"));
                        user.setVipDeadTime(getLongByJSONObject(object, "vipDeadTime"));
                        user.setLastSync(getLongByJSONObject(object, "lastSync"));
                        user.setToken(getStringByJSONObject(object, "token"));
                        user.setPhoneNumber(getStringByJSONObject(object, "phoneNumber"));

                        //获取点信息-微信登录
                        user.setExp(getIntByJSONObject(object, "exp"));
                        user.setTodayTotalAdd(getIntByJSONObject(object, "todayTotalAdd"));
                        user.setTodayTotalAddTime(getLongByJSONObject(object, "todayTotalAddTime"));
                        user.setLevel(getIntByJSONObject(object, "level"));
                        user.setLevelName(getStringByJSONObject(object, "levelName"));
                        user.setUserAccount(getStringByJSONObject(object, "userAccount"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return user;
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
