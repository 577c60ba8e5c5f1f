/*
 * Fetches the EXP leaderboard from a given start time and maps each entry to a User. startTime is
 * fixed at construction and sent along with the stored user id and token. The parser reads the
 * "list" array inside the DATA object and builds one User per element through parseModel. Parsing
 * errors are printed, not thrown, so the caller always gets a List, which may be empty or cut
 * short.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取经验值排行榜
 */
public class ApiGetExpBoard extends AbsApi {

    /**
     * Set once in the constructor, so every call to getParams sends the same value.
     */
    long startTime;

    public ApiGetExpBoard(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        // String.valueOf(long) gives plain decimal text, e.g. 1500L becomes "1500", with a leading
        // minus sign for negative values.
        params.add("startTime", String.valueOf(startTime));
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
        return "habit/getExpBoard";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
            super.parse(json);
            // The list starts empty so that a response without DATA yields an empty list rather
            // than null. The assignment inside the if replaces it with another empty list before
            // filling.
            List<User> result = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    result = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(getString(DATA));
                    String jsonArrayStr = getStringByJSONObject(jsonObject, "list");
                    JSONArray jsonArray = new JSONArray(jsonArrayStr);
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        User model = parseModel(object);
                        result.add(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Copies each leaderboard field into a fresh User. If a getter throws, the later fields
         * are skipped and the partly filled User is still returned and listed. vip is read as a
         * boolean, the times as longs, and exp and level as ints.
         */
        private User parseModel(JSONObject jsonObject) {
            User model = new User();
            try {
                model.setUserId(getIntByJSONObject(jsonObject, "userId"));
                model.setDeviceId(getStringByJSONObject(jsonObject, "deviceId"));
                model.setDeviceType(getStringByJSONObject(jsonObject, "deviceType"));
                model.setCreateTime(getLongByJSONObject(jsonObject, "createTime"));
                model.setWeChatId(getStringByJSONObject(jsonObject, "weChatId"));
                model.setUserName(getStringByJSONObject(jsonObject, "userName"));
                model.setHead(getStringByJSONObject(jsonObject, "head"));
                model.setVip(getBooleanByJSONObject(jsonObject, "vip"));
                model.setVipDeadTime(getLongByJSONObject(jsonObject, "vipDeadTime"));
                model.setLastSync(getLongByJSONObject(jsonObject, "lastSync"));
                model.setToken(getStringByJSONObject(jsonObject, "token"));
                model.setPhoneNumber(getStringByJSONObject(jsonObject, "phoneNumber"));
                model.setExp(getIntByJSONObject(jsonObject, "exp"));
                model.setTodayTotalAdd(getIntByJSONObject(jsonObject, "todayTotalAdd"));
                model.setTodayTotalAddTime(getLongByJSONObject(jsonObject, "todayTotalAddTime"));
                model.setLevel(getIntByJSONObject(jsonObject, "level"));
                model.setLevelName(getStringByJSONObject(jsonObject, "levelName"));
                model.setUserAccount(getStringByJSONObject(jsonObject, "userAccount"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
