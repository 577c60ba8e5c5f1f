/*
 * Fetches habit/getStealExpList with a form POST of the stored userId and token, and maps each
 * entry of the DATA object's list array to an ExpNotes model. getParser gives the caller a new
 * inner parser on each call. That parser calls the base parse, then walks the array and delegates
 * each element to parseModel. Errors are printed and swallowed, so callers receive an empty or
 * shorter list rather than an exception.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.ExpNotes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetStealExpList extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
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
            // Returned unchanged when jo has no DATA key, so the caller gets an empty list.
            ArrayList<ExpNotes> resultList = new ArrayList<>();

            try {
                if (jo.has(DATA)) {
                    JSONObject joResult = new JSONObject(getString(DATA));
                    String listStr = getStringByJSONObject(joResult, "list");
                    JSONArray ja = new JSONArray(listStr);
                    int size = ja.length();
                    for (int i = 0; i < size; i++) {
                        // The local jo hides the response-level jo here, so parseModel receives
                        // the current array element.
                        JSONObject jo = (JSONObject) ja.get(i);
                        resultList.add(parseModel(jo));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultList;
        }

        private ExpNotes parseModel(JSONObject jo) {
            ExpNotes expNotes = new ExpNotes();

            try {
                // If a getter throws, the fields after it keep the model's defaults, yet the model
                // is still returned and listed.
                expNotes.setId(getIntByJSONObject(jo, "id"));
                expNotes.setUserId(getIntByJSONObject(jo, "userId"));
                expNotes.setType(getIntByJSONObject(jo, "type"));
                // Both time and stealTime are read as long values; the other numeric keys are read
                // as int.
                expNotes.setTime(getLongByJSONObject(jo, "time"));
                expNotes.setNotes(getIntByJSONObject(jo, "notes"));
                expNotes.setHabitId(getIntByJSONObject(jo, "habitId"));
                expNotes.setStealUserId(getIntByJSONObject(jo, "stealUserId"));
                expNotes.setStealUserName(getStringByJSONObject(jo, "stealUserName"));
                expNotes.setStealUserHead(getStringByJSONObject(jo, "stealUserHead"));
                expNotes.setStealTime(getLongByJSONObject(jo, "stealTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return expNotes;
        }

    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getStealExpList";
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
