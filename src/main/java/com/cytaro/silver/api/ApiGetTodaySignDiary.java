/*
 * Asks habit/getTodaySignDiary, by form POST, for the sign diary of one habit, sending the stored
 * userId and token with the habitId given to the constructor. The parser returns a single
 * SignDiary: blank when DATA is missing, null or the text "null", otherwise filled from the fields
 * of the DATA object.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.SignDiary;

import org.json.JSONObject;

public class ApiGetTodaySignDiary extends AbsApi {

    /**
     * Set once in the constructor and sent as the habitId form field in decimal text.
     */
    private int habitId;

    public ApiGetTodaySignDiary(int habitId) {
        this.habitId = habitId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("habitId", habitId + "");
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new thisParser();
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String result) {
            super.parse(result);
            SignDiary signDiary = new SignDiary();

            try {
                if (jo.has(DATA)) {
                    String obj = getString(DATA);
                    // Returning early keeps new JSONObject from being handed a null value, and the
                    // caller still gets a non-null SignDiary.
                    if (obj == null || obj.equals("null")) {
                        return signDiary;
                    }
                    JSONObject joResult = new JSONObject(obj);
                    signDiary.setDiaryId(getIntByJSONObject(joResult, "diaryId"));
                    signDiary.setHabitId(getIntByJSONObject(joResult, "habitId"));
                    // time is read as a long, while diaryId, habitId and userId are read as int.
                    signDiary.setTime(getLongByJSONObject(joResult, "time"));
                    signDiary.setUserId(getIntByJSONObject(joResult, "userId"));
                    signDiary.setDiaryContent(getStringByJSONObject(joResult, "diaryContent"));
                    signDiary.setDiaryImage(getStringByJSONObject(joResult, "diaryImage"));
                    // The key here is delete; if any getter above throws, this field and the
                    // others after the failure are skipped, but the partial model is still
                    // returned.
                    signDiary.setDelete(getBooleanByJSONObject(joResult, "delete"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return signDiary;
        }

    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getTodaySignDiary";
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
