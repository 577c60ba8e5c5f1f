/*
 * Fetches the signed-in user's profile with a POST to habit/user that carries the stored user id
 * and token. The inner parser reads the DATA field as a string, parses it as a JSON object and
 * copies each field into a User. As a side effect it stores createTime in HabitSharedPre. If DATA
 * is missing, holds null, or a read throws, the User is still returned, with only the fields set
 * before that point.
 */
package com.cytaro.silver.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.User;

import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class ApiUser extends AbsApi {
    private Context context;

    public ApiUser(Context context) {
        this.context = context;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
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
        return "habit/user";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String response) {
            super.parse(response);
            // Created before the try so it is returned even when DATA is absent or parsing fails,
            // leaving its fields at User's defaults.
            User user = new User();
            try {
                if (jo.has(DATA)) {
                    String userStr = getString(DATA);
                    // The literal text "null" is rejected along with a Java null, because new
                    // JSONObject("null") would throw and skip every setter.
                    if (userStr != null && !userStr.equals("null")) {
                        JSONObject object = new JSONObject(userStr);
                        user.setUserId(getIntByJSONObject(object, "userId"));
                        user.setDeviceId(getStringByJSONObject(object, "deviceId"));
                        user.setDeviceType(getStringByJSONObject(object, "deviceType"));
                        user.setCreateTime(getLongByJSONObject(object, "createTime"));
                        //保存创建时间到共享偏好设置
                        long createTime=user.getCreateTime();
                        // Saved as soon as it is read, so createTime is kept even if a later
                        // getter throws and the rest of the User stays unset.
                        HabitSharedPre.instance().setLong("createTime",createTime);
                        user.setWeChatId(getStringByJSONObject(object, "weChatId"));
                        user.setUserName(getStringByJSONObject(object, "userName"));
                        user.setHead(getStringByJSONObject(object, "head"));
                        user.setVip(getBooleanByJSONObject(object, "vip"));
                        user.setVipDeadTime(getLongByJSONObject(object, "vipDeadTime"));
                        user.setLastSync(getLongByJSONObject(object, "lastSync"));
                        user.setToken(getStringByJSONObject(object, "token"));
                        user.setPhoneNumber(getStringByJSONObject(object, "phoneNumber"));

                        //获取点信息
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
