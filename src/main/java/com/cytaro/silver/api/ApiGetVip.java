/*
 * Sends a form POST to habit/getVip with the stored userId and token plus the monNum given to the
 * constructor. Its parser returns a new VipSet on every path.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.VipSet;

import org.json.JSONObject;

public class ApiGetVip extends AbsApi {

    /**
     * Set once by the constructor and sent as the monNum field in decimal text, so 6 becomes "6".
     */
    private int monNum;

    public ApiGetVip(int monNum) {
        this.monNum = monNum;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("monNum", monNum + "");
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
            VipSet vipSet = new VipSet();

            try {
                if (jo.has(DATA)) {
                    String obj = getString(DATA);
                    if (obj == null || obj.equals("null")) {
                        return vipSet;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vipSet;
        }

    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getVip";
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
