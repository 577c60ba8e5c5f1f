/*
 * Builds the login POST to habit/loginAccount from the account and password given at construction
 * plus a channel string from Util. No stored userId or token is sent. Its parser maps the reply's
 * data object onto a new User one field at a time, and stores createTime in shared preferences on
 * the way. A failure inside the try block is printed and swallowed, so parse then returns the User
 * as filled so far.
 */
package com.cytaro.silver.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.User;
import com.cytaro.silver.util.Util;

import org.json.JSONObject;

public class ApiAccountLogin extends AbsApi {
    private Context context;
    private String userAccount;
    private String userPassword;

    public ApiAccountLogin(Context context, String userAccount, String userPassword) {
        this.context = context;
        this.userAccount = userAccount;
        this.userPassword = userPassword;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userAccount", userAccount);
        params.add("userPassword", userPassword);
        // This is the only place context is read: Util.getTDChannel needs it to produce the
        // channel value.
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
        return "habit/loginAccount";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            // super.parse must run first, because only jo and getString(DATA), not content, are
            // read below.
            super.parse(content);
            User user = new User();
            try {
                if (jo.has(DATA)) {
                    String str = getString(DATA);
                    // Both a null result and the literal four-letter text "null" skip parsing
                    // without an exception and leave every User field at its default.
                    if (str != null && !str.equals("null")) {
                        JSONObject dataObj = new JSONObject(str);
                        // Fields are set in this order, so if a getter throws partway, the earlier
                        // fields and, if it was reached, the stored createTime are kept, while the
                        // later fields keep their defaults.
                        user.setUserId(getIntByJSONObject(dataObj, "userId"));
                        user.setDeviceId(getStringByJSONObject(dataObj, "deviceId"));
                        user.setDeviceType(getStringByJSONObject(dataObj, "deviceType"));
                        user.setCreateTime(getLongByJSONObject(dataObj, "createTime"));
                        // Login writes createTime to shared preferences; sign-up parses the same
                        // field without storing it. Writing here, right after setCreateTime,
                        // stores the value just parsed.
                        HabitSharedPre.instance().setLong("createTime", user.getCreateTime());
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
            // The same User object is returned on success, on a missing data key and after a
            // caught exception, so callers cannot tell these cases apart from the return value
            // alone.
            return user;
        }
    }
}
