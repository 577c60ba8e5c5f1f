/*
 * Fetches the user's EXP trend as chart points. The request carries only the stored user id and
 * token. The parser expects DATA to be an object with a "list" array and turns each element into a
 * ChartPoint with a text label and a float value. Errors are printed and swallowed, so the caller
 * always gets a List, which is empty when DATA is missing.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.ChartPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉去用户EXP走势数据
 */
public class ApiExpChart extends AbsApi {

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
        return "habit/getExpChart";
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
            List<ChartPoint> result = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    result = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(getString(DATA));
                    String jsonArrayStr = getStringByJSONObject(jsonObject, "list");
                    JSONArray jsonArray = new JSONArray(jsonArrayStr);
                    int size = jsonArray.length();
                    // An element that is not a JSON object makes the cast throw and ends the loop,
                    // so only the points before it are returned.
                    for (int i = 0; i < size; i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        ChartPoint model = parseModel(object);
                        result.add(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        private ChartPoint parseModel(JSONObject jsonObject) {
            ChartPoint model = new ChartPoint();
            try {
                model.setLabel(getStringByJSONObject(jsonObject, "label"));
                // The value is read as text and then parsed, e.g. "12.5" gives 12.5f. Text that
                // Float.parseFloat rejects throws NumberFormatException, so that point keeps its
                // label but not a parsed value.
                String valueStr = getStringByJSONObject(jsonObject, "value");
                float value = Float.parseFloat(valueStr);
                model.setValue(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
