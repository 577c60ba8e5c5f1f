/*
 * Describes the POST to habit/abandon for one habit. Its form params carry the stored userId and
 * token plus the habitId given at construction. The nested parser only checks that a non-null data
 * field parses as a JSON object. It returns a new, empty Habit in every case, and a failure inside
 * its try block is printed and swallowed.
 */
package com.cytaro.silver.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.Habit;

import org.json.JSONObject;

public class ApiAbandonHabit extends AbsApi {

    private Context context;
    private int habitId;

    public ApiAbandonHabit(Context context, int habitId) {
        this.context = context;
        this.habitId = habitId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // getInt returns an int that is made into text by appending an empty string, so a stored 7
        // is sent as "7".
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("habitId", "" + habitId);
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
        return "habit/abandon";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            // super.parse is called before jo is read, and content is not used again in this
            // method, so jo and getString(DATA) must already reflect this reply.
            super.parse(content);
            Habit habit = new Habit();
            try {
                if (jo.has(DATA)) {
                    String str = getString(DATA);
                    if (str != null && !str.equals("null")) {
                        // 只校验返回数据是否为合法JSON
                        new JSONObject(str);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No field of this Habit is ever set, so callers get the same blank object whether
            // data was missing, "null", valid or malformed.
            return habit;
        }
    }

}
