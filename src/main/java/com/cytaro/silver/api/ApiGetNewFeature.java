/*
 * Builds one form POST to habit/getNewFeature and turns its reply into a list of NewFeature
 * models. getParams sends the stored userId and token; isJsonPost returns false and getParamsJson
 * returns null, so the body comes from getParams alone. The parser reads the list array inside the
 * DATA object and maps each element through parseModel, and every failure is printed and
 * swallowed, so callers get an empty or partial list rather than an exception.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.NewFeature;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetNewFeature extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // The stored int is turned into text by appending an empty string, so a userId of 42 is
        // sent as "42".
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
            // The base parse is called before jo is read below.
            super.parse(result);
            ArrayList<NewFeature> resultList = new ArrayList<>();

            try {
                if (jo.has(DATA)) {
                    resultList = new ArrayList<>();
                    JSONObject joResult = new JSONObject(getString(DATA));
                    String listStr = getStringByJSONObject(joResult, "list");
                    JSONArray ja = new JSONArray(listStr);
                    int size = ja.length();
                    for (int i = 0; i < size; i++) {
                        // This local jo hides the response-level jo inside the loop, so parseModel
                        // gets the array element; an element that is not a JSONObject makes the
                        // cast throw, which ends the loop and returns the items already added.
                        JSONObject jo = (JSONObject) ja.get(i);
                        resultList.add(parseModel(jo));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultList;
        }

        private NewFeature parseModel(JSONObject jo) {
            NewFeature newFeature = new NewFeature();

            try {
                // If one getter throws, the setters after it are skipped, but the partly filled
                // model is still returned and added to the list.
                newFeature.setId(getIntByJSONObject(jo, "id"));
                newFeature.setFeatureText(getStringByJSONObject(jo, "featureText"));
                newFeature.setFeatureText2(getStringByJSONObject(jo, "featureText2"));
                newFeature.setLikeNum(getIntByJSONObject(jo, "likeNum"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return newFeature;
        }

    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getNewFeature";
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
