/*
 * Requests a payment URL for a deposit. A form POST to habit/getPaysapiDepositUrl carries the
 * stored user id and token with the payment type, deposit habit id and Alipay id. The parser
 * copies the url and param fields of the reply's DATA object into a GetPayUrl.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.GetPayUrl;

import org.json.JSONObject;

/**
 * 获取支付宝充值参数
 * 参数：
 * 支付类型，押金项习惯id，支付宝Id
 */
public class ApigetPaysapiDepositUrl extends AbsApi {

    //支付类型
    int type;
    //押金项习惯id
    int depositHabitId;
    //支付宝Id
    String alipayId;

    public ApigetPaysapiDepositUrl(int type, int depositHabitId, String alipayId) {
        this.type = type;
        this.depositHabitId = depositHabitId;
        this.alipayId = alipayId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("type", "" + type);
        params.add("depositHabitId", "" + depositHabitId);
        // Concatenating with "" means a null alipayId is sent as the text "null" rather than left
        // out.
        params.add("alipayId", "" + alipayId);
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
        return "habit/getPaysapiDepositUrl";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String response) {
            super.parse(response);

            // Returned even when DATA is missing, is the text "null", or parsing throws; in those
            // cases url and param stay unset.
            GetPayUrl getPayUrl = new GetPayUrl();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);

                    // The text "null" is filtered out because new JSONObject("null") would throw.
                    if (data != null && !data.equals("null")) {
                        JSONObject JOData = new JSONObject(data);

                        getPayUrl.setUrl(getStringByJSONObject(JOData, "url"));
                        getPayUrl.setParam(getStringByJSONObject(JOData, "param"));


                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getPayUrl;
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
