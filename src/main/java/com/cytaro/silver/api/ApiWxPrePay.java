/*
 * Asks the server for WeChat payment parameters. A form POST to habit/wxPrePay carries the stored
 * user id and token, the payment type, habit id, the device's local IP, the channel and the
 * recharge source. The parser copies the reply's DATA object into a WeChatPrePay: six string
 * fields plus a long timestamp.
 */
package com.cytaro.silver.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.WeChatPrePay;
import com.cytaro.silver.util.Util;

import org.json.JSONObject;

/**
 * 获取微信支付参数
 * 参数：
 * ip，支付类型，习惯项id
 */
public class ApiWxPrePay extends AbsApi {

    private Context context;
    //支付类型
    private int type;
    //习惯项id
    private int habitId;
    //充值来源
    private int rechargeFrom;

    /**
     * Leaves rechargeFrom at Java's default 0, so requests built this way send rechargeFrom=0.
     */
    public ApiWxPrePay(Context context, int type, int habitId) {
        this.context = context;
        this.type = type;
        this.habitId = habitId;
    }

    public ApiWxPrePay(Context context, int type, int habitId, int rechargeFrom) {
        this.context = context;
        this.type = type;
        this.habitId = habitId;
        this.rechargeFrom = rechargeFrom;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("type", "" + type);
        params.add("habitId", "" + habitId);
        // The IP is looked up here, at request time, not stored by the constructor.
        params.add("ip", Util.getLocalIpAddress());
        params.add("channel", Util.getTDChannel(context));
        params.add("rechargeFrom", "" + rechargeFrom);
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
        return "habit/wxPrePay";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String response) {
            super.parse(response);

            // Returned in every outcome. When DATA is absent, equals "null", or a getter throws,
            // the caller gets a WeChatPrePay with some or none of its fields set.
            WeChatPrePay weChatPrePay = new WeChatPrePay();

            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);

                    if (data != null && !data.equals("null")) {
                        JSONObject JOdata = new JSONObject(data);

                        weChatPrePay.setAppId(getStringByJSONObject(JOdata, "appId"));
                        weChatPrePay.setMch_id(getStringByJSONObject(JOdata, "mch_id"));
                        weChatPrePay.setPrepayid(getStringByJSONObject(JOdata, "prepayid"));
                        weChatPrePay.setPackageValue(getStringByJSONObject(JOdata, "packageValue"));
                        weChatPrePay.setNonce_str(getStringByJSONObject(JOdata, "nonce_str"));
                        weChatPrePay.setSign(getStringByJSONObject(JOdata, "sign"));
                        // The timestamp is read as a long, while the other six fields are read as
                        // strings.
                        weChatPrePay.setTimestamp(getLongByJSONObject(JOdata, "timestamp"));

                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return weChatPrePay;
        }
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
