/*
 * Sends a POST to habit/stealExp with the stored user id and token and a steal id, and reads the
 * reply into an ExpNotes record. The steal id is kept from construction and read again each time
 * getParams runs. parse copies ten fields from the data object, among them which user did the
 * steal and when.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.ExpNotes;

import org.json.JSONObject;

public class ApiStealExp extends AbsApi {

    /**
     * Package-private, so other classes in this package can read or change it before the request
     * is built.
     */
    int stealId;

    public ApiStealExp(int stealId) {
        this.stealId = stealId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("stealId", stealId + "");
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
        return "habit/stealExp";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String json) {
            super.parse(json);
            ExpNotes model = new ExpNotes();
            try {
                if (jo.has(DATA)) {
                    // If the data value is not JSON object text, the constructor throws and the
                    // catch returns an ExpNotes with no fields set. From here the local jo shadows
                    // the parser's field.
                    JSONObject jo = new JSONObject(getString(DATA));
                    model.setId(getIntByJSONObject(jo,"id"));
                    model.setUserId(getIntByJSONObject(jo,"userId"));
                    model.setType(getIntByJSONObject(jo,"type"));
                    model.setTime(getLongByJSONObject(jo,"time"));
                    model.setNotes(getIntByJSONObject(jo,"notes"));
                    model.setHabitId(getIntByJSONObject(jo,"habitId"));
                    model.setStealUserId(getIntByJSONObject(jo,"stealUserId"));
                    model.setStealUserName(getStringByJSONObject(jo,"stealUserName"));
                    model.setStealUserHead(getStringByJSONObject(jo,"stealUserHead"));
                    model.setStealTime(getLongByJSONObject(jo,"stealTime"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }

    }
}
