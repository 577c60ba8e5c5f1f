/*
 * Builds the sign-up POST to habit/signUpAccount. Along with the chosen account and password it
 * sends three values taken from the device: an id from Util, the Build.MODEL string and the
 * channel. The nested parser fills a new User from the reply's data object, using the same field
 * names and order as the login parser, and writes nothing to shared preferences. Exceptions inside
 * its try block are printed and swallowed, and the partly or fully filled User is returned.
 */
package com.cytaro.silver.api;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.model.User;
import com.cytaro.silver.util.Util;

import org.json.JSONObject;

public class ApiAccountSignUp extends AbsApi {

    private Context context;
    private String userAccount;
    private String userPassword;

    public ApiAccountSignUp(Context context, String userAccount, String userPassword) {
        this.context = context;
        this.userAccount = userAccount;
        this.userPassword = userPassword;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userAccount", userAccount);
        params.add("userPassword", userPassword);

        // deviceId and the channel below are both obtained through Util with the context given at
        // construction, so a valid Context is needed before getParams is called.
        params.add("deviceId", Util.getDeviceId(context));
        // Build.MODEL is the Android framework's device model string, sent unchanged as
        // deviceType.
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
        return "habit/signUpAccount";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            // parse relies on super.parse having set jo from content before jo.has is checked.
            super.parse(content);
            User user = new User();
            try {
                if (jo.has(DATA)) {
                    String str = getString(DATA);
                    // A null or literal "null" data value leaves the User blank. Any other text
                    // must parse as a JSON object, or the catch below is reached with no field
                    // set.
                    if (str != null && !str.equals("null")) {
                        JSONObject dataObj = new JSONObject(str);
                        // Each getter result goes straight into a setter, so one that throws ends
                        // the mapping there, and the fields after it keep the User's defaults.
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
            // The User is returned even when the data key is absent, so a blank User is a possible
            // result.
            return user;
        }
    }
}
