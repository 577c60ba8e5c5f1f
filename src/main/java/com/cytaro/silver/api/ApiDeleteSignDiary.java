/*
 * Sends an authenticated POST to habit/deleteSignDiary carrying the stored user id and token plus
 * the diary id passed to the constructor. Its parser hands back an empty string on every path.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;

import org.json.JSONObject;

public class ApiDeleteSignDiary extends AbsApi {

    private int diaryId;

    public ApiDeleteSignDiary(int diaryId) {
        this.diaryId = diaryId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("diaryId", "" + diaryId);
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
        return "habit/deleteSignDiary";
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
            String result = "";
            try {
                if (jo.has(DATA)) {
                    // A DATA value that is null or the literal text "null" ends parsing early. Any
                    // other value is parsed as a JSON object; a value that is not one throws into
                    // the catch, which prints the trace and still returns "".
                    String data = getString(DATA);
                    if (data == null || data.equals("null")) {
                        return result;
                    }
                    new JSONObject(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
