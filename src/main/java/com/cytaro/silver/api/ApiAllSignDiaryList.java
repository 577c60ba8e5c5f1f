/*
 * Fetches the user's sign diaries from habit/getAllSignDiary, filtered by state only when one was
 * given. The parser reads the list array inside the data object and builds one SignDiary per
 * element through parseModel. Errors are handled at two levels: one per diary inside parseModel,
 * and one around the whole list. The list built so far is always returned.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.SignDiary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiAllSignDiaryList extends AbsApi {

    // -2代表不按状态筛选，不传state参数
    private int state = -2;

    /**
     * With no argument, state stays at -2 and no state filter is sent.
     */
    public ApiAllSignDiaryList() {
    }

    public ApiAllSignDiaryList(int state) {
        this.state = state;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        // For example, state 0 or -1 is sent as a form value. Both -2 and any smaller value, such
        // as -5, leave the state key out.
        if (state > -2) {
            params.add("state", state + "");
        }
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
        return "habit/getAllSignDiary";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            super.parse(content);
            ArrayList<SignDiary> list = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    String str = getString(DATA);
                    // This path has no check for null or the text "null". If data is such a value,
                    // new JSONObject throws, the catch prints it, and the empty list is returned.
                    JSONObject dataObj = new JSONObject(str);
                    str = getStringByJSONObject(dataObj, "list");
                    list = new ArrayList<>();
                    JSONArray array = new JSONArray(str);
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        // Every element must be a JSON object. A non-object throws
                        // ClassCastException, which the outer catch takes, so the diaries added
                        // before it are still returned.
                        JSONObject signDiaryObj = (JSONObject) array.get(i);
                        list.add(parseModel(signDiaryObj));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Because parseModel has its own try block, one diary with a bad field is still added,
         * with the fields before the failure set, and the loop goes on to the next element.
         */
        private SignDiary parseModel(JSONObject signDiaryObj) {
            SignDiary signDiary = new SignDiary();
            try {
                signDiary.setDiaryId(getIntByJSONObject(signDiaryObj, "diaryId"));
                signDiary.setHabitId(getIntByJSONObject(signDiaryObj, "habitId"));
                signDiary.setTime(getLongByJSONObject(signDiaryObj, "time"));
                signDiary.setUserId(getIntByJSONObject(signDiaryObj, "userId"));
                signDiary.setDiaryContent(getStringByJSONObject(signDiaryObj, "diaryContent"));
                signDiary.setDiaryImage(getStringByJSONObject(signDiaryObj, "diaryImage"));
                signDiary.setDelete(getBooleanByJSONObject(signDiaryObj, "delete"));
                signDiary.setHabitIcon(getStringByJSONObject(signDiaryObj, "habitIcon"));
                signDiary.setHabitName(getStringByJSONObject(signDiaryObj, "habitName"));
                signDiary.setState(getIntByJSONObject(signDiaryObj, "state"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return signDiary;
        }
    }
}
