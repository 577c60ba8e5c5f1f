/*
 * Asks habit/signDiaryList by POST for the diary entries of one habit, sending the stored user id
 * and token with the habit id, and parses the reply into a list of SignDiary. parse finds the list
 * array inside the data object and hands each element to parseModel, which fills one SignDiary.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.SignDiary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求日记列表
 */
public class ApiSignDiaryList extends AbsApi {

    private int habitId;

    public ApiSignDiaryList(int habitId) {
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
        return "habit/signDiaryList";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
            super.parse(json);
            ArrayList<SignDiary> list = new ArrayList<>();
            try {
                // Without a data key, the empty list made above is returned.
                if (jo.has(DATA)) {
                    list = new ArrayList<>();
                    // This local jo shadows the parser's field for the rest of the block.
                    JSONObject jo = new JSONObject(getString(DATA));
                    String listStr = getStringByJSONObject(jo, "list");
                    JSONArray listJa = new JSONArray(listStr);
                    int listSize = listJa.length();
                    for (int i = 0; i < listSize; i++) {
                        // An element that is not a JSON object throws here. The outer catch then
                        // returns the diaries added before it, in response order.
                        JSONObject diaryJo = (JSONObject) listJa.get(i);
                        SignDiary model = parseModel(diaryJo);
                        list.add(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * A failure on one field stops that diary's remaining fields, but it is caught here, so
         * the entry is still added, partly filled.
         */
        private SignDiary parseModel(JSONObject jo){
            SignDiary model = new SignDiary();
            try {
                model.setDiaryId(getIntByJSONObject(jo, "diaryId"));
                model.setHabitId(getIntByJSONObject(jo, "habitId"));
                model.setTime(getLongByJSONObject(jo, "time"));
                model.setUserId(getIntByJSONObject(jo, "userId"));
                model.setDiaryContent(getStringByJSONObject(jo, "diaryContent"));
                model.setDiaryImage(getStringByJSONObject(jo, "diaryImage"));
                model.setDelete(getBooleanByJSONObject(jo, "delete"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }

    }
}
