/*
 * Requests the goods list as a form POST to "habit/getGoodsList", sending the stored userId and
 * token. It turns the reply into an ArrayList of Goods. thisParser first lets ApiParser read ret
 * and msg, then walks data.list and maps each element field by field through parseModel.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.Goods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阳光小店商品列表
 */
public class ApiGoodsList extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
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
        return "habit/getGoodsList";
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
            // The result is always an ArrayList and never null. A reply without data gives an
            // empty list. An element that is not a JSON object stops the loop but keeps the goods
            // already added; for example, a bad third element yields two goods.
            ArrayList<Goods> result = new ArrayList<>();
            try {
                // jo is the reply parsed by super.parse. Its data entry must hold an object whose
                // list entry is a JSON array.
                if (jo.has(DATA)) {
                    JSONObject jsonObject = new JSONObject(getString(DATA));
                    JSONArray jsonArray = new JSONArray(getStringByJSONObject(jsonObject, "list"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        result.add(parseModel((JSONObject) jsonArray.get(i)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Fields are set in order, and a missing or mistyped int key throws, so the Goods keeps
         * the values read before it and defaults after it. For example, without rmbPrice, the
         * fields expPrice, beenSale, inventory and both descriptions stay 0 or null. A missing
         * string key does not throw, because getStringByJSONObject returns null for it.
         */
        private Goods parseModel(JSONObject jo) {
            Goods goods = new Goods();
            try {
                goods.setGoodsId(getIntByJSONObject(jo, "goodsId"));
                goods.setGoodsName(getStringByJSONObject(jo, "goodsName"));
                goods.setGoodsType(getIntByJSONObject(jo, "goodsType"));
                goods.setSmallPic(getStringByJSONObject(jo, "smallPic"));
                goods.setDetailPic(getStringByJSONObject(jo, "detailPic"));
                goods.setRmbPrice(getIntByJSONObject(jo, "rmbPrice"));
                goods.setExpPrice(getIntByJSONObject(jo, "expPrice"));
                goods.setBeenSale(getIntByJSONObject(jo, "beenSale"));
                goods.setInventory(getIntByJSONObject(jo, "inventory"));
                goods.setGoodsDescription(getStringByJSONObject(jo, "goodsDescription"));
                goods.setExchangeDescription(getStringByJSONObject(jo, "exchangeDescription"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return goods;
        }
    }
}
