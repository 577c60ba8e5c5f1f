/*
 * Requests habit/getGoodsExchangeList by form POST with the stored userId and token and turns the
 * reply into GoodsExchange models. parse reads the list array of the DATA object and sends each
 * element to parseModel. parseModel copies eleven keyed fields, among them the goods, the price,
 * the time and the person fields. Failures are printed and swallowed, so the method returns an
 * empty or partial list and never null.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.GoodsExchange;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGoodsExchangeList extends AbsApi {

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

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String result) {
            super.parse(result);
            // The caller receives this list whether or not DATA is present.
            ArrayList<GoodsExchange> resultList = new ArrayList<>();

            try {
                if (jo.has(DATA)) {
                    resultList = new ArrayList<>();
                    // DATA is fetched as a string and parsed again as an object, and its list
                    // value is parsed again in the same way, so a reply whose list holds two
                    // objects gives two models.
                    JSONObject joResult = new JSONObject(getString(DATA));
                    String listStr = getStringByJSONObject(joResult, "list");
                    JSONArray ja = new JSONArray(listStr);
                    int size = ja.length();
                    for (int i = 0; i < size; i++) {
                        // The local jo hides the response field inside the loop; an element that
                        // is not an object makes the cast throw, which ends the loop.
                        JSONObject jo = (JSONObject) ja.get(i);
                        resultList.add(parseModel(jo));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultList;
        }

        private GoodsExchange parseModel(JSONObject jo) {
            GoodsExchange goodsExchange = new GoodsExchange();

            try {
                goodsExchange.setId(getIntByJSONObject(jo, "id"));
                goodsExchange.setUserId(getIntByJSONObject(jo, "userId"));
                goodsExchange.setGoodsId(getIntByJSONObject(jo, "goodsId"));
                goodsExchange.setGoodsName(getStringByJSONObject(jo, "goodsName"));
                // exchangePrice is read as an int and exchangeTime as a long; if a getter throws,
                // the fields after it are skipped but the model is still returned.
                goodsExchange.setExchangePrice(getIntByJSONObject(jo, "exchangePrice"));
                goodsExchange.setExchangeTime(getLongByJSONObject(jo, "exchangeTime"));
                goodsExchange.setPersonName(getStringByJSONObject(jo, "personName"));
                goodsExchange.setPersonPhone(getStringByJSONObject(jo, "personPhone"));
                goodsExchange.setPersonMail(getStringByJSONObject(jo, "personMail"));
                goodsExchange.setPersonAddress(getStringByJSONObject(jo, "personAddress"));
                goodsExchange.setExchangeDescription(getStringByJSONObject(jo, "exchangeDescription"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return goodsExchange;
        }

    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getGoodsExchangeList";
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
