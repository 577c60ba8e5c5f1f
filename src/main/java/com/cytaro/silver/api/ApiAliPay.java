/*
 * Requests Alipay order info from habit/alipay for a payment type and a habit, with the stored
 * credentials and a device channel. The parser returns the String found under response inside the
 * data object, or "" if that cannot be read. A second constructor also sets rechargeFrom, which is
 * always sent.
 */
package com.cytaro.silver.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.util.Util;

import org.json.JSONObject;

public class ApiAliPay extends AbsApi {
    private Context context;
    private int type;
    private int habitId;
    private int rechargeFrom;

    /**
     * rechargeFrom is not set by this constructor and keeps its int default of 0, so getParams
     * sends rechargeFrom as "0".
     */
    public ApiAliPay(Context context, int type, int habitId) {
        this.context = context;
        this.type = type;
        this.habitId = habitId;
    }

    public ApiAliPay(Context context, int type, int habitId, int rechargeFrom) {
        this.context = context;
        this.type = type;
        this.habitId = habitId;
        this.rechargeFrom = rechargeFrom;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        // The int values are turned into text by string concatenation. For example, type 2 and
        // habitId 15 are sent as "2" and "15".
        params.add("type", "" + type);
        params.add("habitId", "" + habitId);
        params.add("channel", Util.getTDChannel(context));
        params.add("rechargeFrom", "" + rechargeFrom);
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
        return "habit/alipay";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            super.parse(content);
            String orderInfo = "";
            try {
                if (jo.has(DATA)) {
                    String str = getString(DATA);
                    if (str != null && !str.equals("null")) {
                        JSONObject dataObj = new JSONObject(str);
                        // orderInfo begins as "" and changes only when data holds a non-null
                        // object. Otherwise, or after a caught exception, the caller receives "".
                        orderInfo = getStringByJSONObject(dataObj, "response");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return orderInfo;
        }
    }
}
