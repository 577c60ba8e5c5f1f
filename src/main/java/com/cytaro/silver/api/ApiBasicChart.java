/*
 * Fetches summary chart numbers for the stored user from habit/getBasicChart, sending only the
 * userId and token. The parser reads okHabitNum and signTotal from the data object into a new
 * BasicChart. If that fails, it returns the chart with default values.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.BasicChart;

import org.json.JSONObject;

public class ApiBasicChart extends AbsApi {

    /**
     * There is no constructor state: every request is built only from the credentials held in
     * HabitSharedPre when the call is made.
     */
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
        return "habit/getBasicChart";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            super.parse(content);
            BasicChart basicChart = new BasicChart();
            try {
                if (jo.has(DATA)) {
                    String str = getString(DATA);
                    // Here, data is not checked for null or the text "null". Such a value makes
                    // new JSONObject throw, and the chart comes back unfilled.
                    JSONObject dataObj = new JSONObject(str);
                    basicChart.setOkHabitNum(getIntByJSONObject(dataObj, "okHabitNum"));
                    basicChart.setSignTotal(getIntByJSONObject(dataObj, "signTotal"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If okHabitNum parses but signTotal throws, the first value is kept and the second
            // stays at its default.
            return basicChart;
        }
    }
}
