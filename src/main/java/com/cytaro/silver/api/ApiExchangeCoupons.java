/*
 * Submits a coupon code for the stored user as a POST to habit/exchangeCoupons. The code comes
 * from the constructor and is sent as given, with no check here. The parser returns an empty
 * string whatever the response holds, so its return value does not distinguish success from
 * failure.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;

import org.json.JSONObject;

public class ApiExchangeCoupons extends AbsApi {

   /**
    * Package-private and set only by the constructor; getParams reads it on each call.
    */
   String couponsCode;

    public ApiExchangeCoupons(String couponsCode) {
        this.couponsCode = couponsCode;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("couponsCode", couponsCode);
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
        return "habit/exchangeCoupons";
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
            String result = "";
            try {
                jo.has(DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
