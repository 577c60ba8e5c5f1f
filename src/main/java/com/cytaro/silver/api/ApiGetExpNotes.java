/*
 * Fetches every EXP record for the stored user and maps each one to an ExpNotes. The request holds
 * only the user id and token. The parser walks the "list" array inside the DATA object and builds
 * one ExpNotes per element via parseModel. Failures are printed and swallowed, so the caller gets
 * a List that is empty when DATA is missing and stops at the first element that cannot be cast to
 * a JSON object.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.ExpNotes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户所有的经验值记录
 */
public class ApiGetExpNotes extends AbsApi {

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
        return "habit/getExpNotes";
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
            // Starting empty keeps the return value non-null when DATA is absent.
            List<ExpNotes> result = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    result = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(getString(DATA));
                    String jsonArrayStr = getStringByJSONObject(jsonObject, "list");
                    JSONArray jsonArray = new JSONArray(jsonArrayStr);
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        ExpNotes model = parseModel(object);
                        result.add(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Fields are set in order. A throw from any getter stops the copying, and the partly
         * filled ExpNotes is returned.
         */
        private ExpNotes parseModel(JSONObject jsonObject) {
            ExpNotes model = new ExpNotes();
            try {
                model.setId(getIntByJSONObject(jsonObject, "id"));
                model.setUserId(getIntByJSONObject(jsonObject, "userId"));
                model.setType(getIntByJSONObject(jsonObject, "type"));
                model.setTime(getLongByJSONObject(jsonObject, "time"));
                // "notes" is read as an int here, not as text.
                model.setNotes(getIntByJSONObject(jsonObject, "notes"));
                model.setHabitId(getIntByJSONObject(jsonObject, "habitId"));
                // The four steal fields are copied for every record, whatever its type.
                model.setStealUserId(getIntByJSONObject(jsonObject, "stealUserId"));
                model.setStealUserName(getStringByJSONObject(jsonObject, "stealUserName"));
                model.setStealUserHead(getStringByJSONObject(jsonObject, "stealUserHead"));
                model.setStealTime(getLongByJSONObject(jsonObject, "stealTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
