/*
 * Reads the VIP sale settings from habit/getVipSale with an empty form POST and returns them as
 * one VipSale. The parser fills the activation flag, sale text, start and end times and the side
 * texts from the DATA object. It returns a blank VipSale when DATA is missing, null or the text
 * "null".
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.model.VipSale;

import org.json.JSONObject;

public class ApiGetVipSale extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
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
            VipSale vipSale = new VipSale();

            try {
                if (jo.has(DATA)) {
                    String obj = getString(DATA);
                    if (obj == null || obj.equals("null")) {
                        // Stopping here keeps new JSONObject from receiving a null value, and the
                        // caller still gets a non-null object.
                        return vipSale;
                    }
                    JSONObject joResult = new JSONObject(obj);
                    vipSale.setActivate(getBooleanByJSONObject(joResult, "activate"));
                    vipSale.setSaleText(getStringByJSONObject(joResult, "saleText"));
                    // Both times are read as long values; an exception from any getter skips the
                    // fields after it, while the partly filled VipSale is still returned.
                    vipSale.setStartTime(getLongByJSONObject(joResult, "startTime"));
                    vipSale.setEndTime(getLongByJSONObject(joResult, "endTime"));
                    vipSale.setLeftSubText(getStringByJSONObject(joResult, "leftSubText"));
                    vipSale.setRightSubText(getStringByJSONObject(joResult, "rightSubText"));
                    vipSale.setRightUnit(getStringByJSONObject(joResult, "rightUnit"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vipSale;
        }

    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getVipSale";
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
