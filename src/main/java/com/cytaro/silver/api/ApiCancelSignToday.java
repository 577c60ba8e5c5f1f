/*
 * Sends a POST to habit/cancelSign for one habit, using the stored userId and token. Its parser
 * accepts a data field only if it is null, "null", or a valid JSON object; it never reads fields
 * out of that object. A new Habit with no fields set is returned, and any parse error is only
 * printed.
 */
package com.cytaro.silver.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.Habit;

import org.json.JSONObject;

public class ApiCancelSignToday extends AbsApi {

    private Context context;
    private int habitId;

    public ApiCancelSignToday(Context context, int habitId) {
        this.context = context;
        this.habitId = habitId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        // The habitId given at construction is sent as text, for example 42 as "42". The context
        // field is not read in getParams.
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
        return "habit/cancelSign";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            super.parse(content);
            // The Habit is created before the try block, so it exists to be returned even if the
            // JSON check below throws.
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
            // Since no setter is ever called, the result carries no information from the reply,
            // and success has to be judged from the reply itself rather than from this object.
            return habit;
        }
    }
}
