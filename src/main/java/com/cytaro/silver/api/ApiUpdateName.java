/*
 * Sends a new user name by POST to habit/updateUserName along with the stored user id and token.
 * parse only tests whether a non-null data value parses as a JSON object, and it returns a new
 * Habit with no fields set either way.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.Habit;

import org.json.JSONObject;

/**
 * 更新用户名
 */
public class ApiUpdateName extends AbsApi {

    private String newName;

    public ApiUpdateName(String newName) {
        this.newName = newName;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        // Adding an empty string turns a null name into the text "null" instead of leaving it out.
        params.add("newName", newName + "");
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
        return "habit/updateUserName";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
            super.parse(json);
            Habit model = new Habit();
            try {
                if (jo.has(DATA)) {
                    String temp = getString(DATA);
                    if (temp == null || temp.equals("null")) {

                    } else {
                        // The object is not kept. A parse failure only means the catch prints the
                        // trace before the empty Habit is returned.
                        new JSONObject(temp);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
