package com.cytaro.silver.api;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.model.User;
import com.cytaro.silver.util.Util;

import org.json.JSONObject;

/**
 * Posts phone number and SMS code to "habit/loginByPhoneNumber" and turns the reply into a User.
 * An unknown number is registered by the server.
 */
public class ApiPhoneLogin extends AbsApi {
    private Context context;
    private String phoneNumber;
    private String code;

    public ApiPhoneLogin(Context context, String phoneNumber, String code) {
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
        return "habit/loginByPhoneNumber";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            super.parse(content);
            User user = new User();
            try {
                if (jo.has(DATA)) {
                    String str = getString(DATA);
                    if (str != null && !str.equals("null")) {
                        JSONObject dataObj = new JSONObject(str);
                        user.setUserId(getIntByJSONObject(dataObj, "userId"));
                        user.setDeviceId(getStringByJSONObject(dataObj, "deviceId"));
                        user.setDeviceType(getStringByJSONObject(dataObj, "deviceType"));
                        user.setCreateTime(getLongByJSONObject(dataObj, "createTime"));
                        user.setWeChatId(getStringByJSONObject(dataObj, "weChatId"));
                        user.setUserName(getStringByJSONObject(dataObj, "userName"));
                        user.setHead(getStringByJSONObject(dataObj, "head"));
                        user.setVip(getBooleanByJSONObject(dataObj, "vip"));
                        user.setVipDeadTime(getLongByJSONObject(dataObj, "vipDeadTime"));
                        user.setLastSync(getLongByJSONObject(dataObj, "lastSync"));
                        user.setToken(getStringByJSONObject(dataObj, "token"));
                        user.setPhoneNumber(getStringByJSONObject(dataObj, "phoneNumber"));
                        user.setExp(getIntByJSONObject(dataObj, "exp"));
                        user.setTodayTotalAdd(getIntByJSONObject(dataObj, "todayTotalAdd"));
                        user.setTodayTotalAddTime(getLongByJSONObject(dataObj, "todayTotalAddTime"));
                        user.setLevel(getIntByJSONObject(dataObj, "level"));
                        user.setLevelName(getStringByJSONObject(dataObj, "levelName"));
                        user.setUserAccount(getStringByJSONObject(dataObj, "userAccount"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        }
    }
}
