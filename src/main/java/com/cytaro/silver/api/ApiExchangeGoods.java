/*
 * Orders a goods item for the stored user by POSTing the item id and contact details to
 * habit/exchangeGoods, then reads back the exchange record. The constructor only stores the five
 * values. getParams adds them after the user id and token, and the parser maps DATA into a
 * GoodsExchange. The parser never returns null: when DATA is absent, "null" or malformed, the
 * caller gets a GoodsExchange holding only the fields set before parsing stopped.
 */
package com.cytaro.silver.api;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.GoodsExchange;

import org.json.JSONObject;

public class ApiExchangeGoods extends AbsApi {

    /**
     * Contact fields are stored as given; only the address is checked for emptiness before
     * sending.
     */
    int goodsId;
    String personName;
    String personPhone;
    String personMail;
    String personAddress;

    public ApiExchangeGoods(int goodsId, String personName, String personPhone, String personMail, String personAddress) {
        this.goodsId = goodsId;
        this.personName = personName;
        this.personPhone = personPhone;
        this.personMail = personMail;
        this.personAddress = personAddress;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("goodsId", "" + goodsId);
        params.add("personName", personName);
        params.add("personPhone", personPhone);
        params.add("personMail", personMail);
        // TextUtils.isEmpty treats both null and "" as empty, so in those cases the personAddress
        // key is left out of the request rather than sent blank. Name, phone and mail are added
        // unconditionally.
        if (!TextUtils.isEmpty(personAddress)) {
            params.add("personAddress", personAddress);
        }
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
        return "habit/exchangeGoods";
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
            GoodsExchange result = new GoodsExchange();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data == null || data.equals("null")) {
                        return result;
                    }
                    // The JSONObject constructor throws on text that is not an object. The catch
                    // prints the trace, and result is returned with none of its fields set.
                    JSONObject jsonObject = new JSONObject(data);
                    result.setId(getIntByJSONObject(jsonObject, "id"));
                    result.setUserId(getIntByJSONObject(jsonObject, "userId"));
                    result.setGoodsId(getIntByJSONObject(jsonObject, "goodsId"));
                    result.setGoodsName(getStringByJSONObject(jsonObject, "goodsName"));
                    result.setExchangePrice(getIntByJSONObject(jsonObject, "exchangePrice"));
                    result.setExchangeTime(getLongByJSONObject(jsonObject, "exchangeTime"));
                    result.setPersonName(getStringByJSONObject(jsonObject, "personName"));
                    result.setPersonPhone(getStringByJSONObject(jsonObject, "personPhone"));
                    result.setPersonMail(getStringByJSONObject(jsonObject, "personMail"));
                    result.setPersonAddress(getStringByJSONObject(jsonObject, "personAddress"));
                    result.setExchangeDescription(getStringByJSONObject(jsonObject, "exchangeDescription"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
