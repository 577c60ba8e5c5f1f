/*
 * Fetches the priced VIP options from habit/getVipPrice with an empty form POST and returns them
 * as a list of VipSet models read from the vipSetList array in the DATA object. No user fields are
 * sent with this request.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.model.VipSet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetVipPrice extends AbsApi {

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
            ArrayList<VipSet> wordsList = new ArrayList<>();

            try {
                if (jo.has(DATA)) {
                    String obj = getString(DATA);
                    if (obj == null || obj.equals("null")) {
                        // A null or literal "null" DATA returns the empty list before any JSON is
                        // built.
                        return wordsList;
                    }
                    JSONObject joResult = new JSONObject(obj);
                    String listStr = getStringByJSONObject(joResult, "vipSetList");
                    JSONArray ja = new JSONArray(listStr);
                    int size = ja.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        VipSet vipSet = new VipSet();
                        // price arrives as a string and is parsed to a float, so "9.9" becomes
                        // 9.9f. A value that Float.parseFloat rejects throws; the outer catch then
                        // ends the loop, and the options read before it are returned.
                        vipSet.setPrice(Float.parseFloat(getStringByJSONObject(jo, "price")));
                        vipSet.setMonNum(getIntByJSONObject(jo, "monNum"));
                        vipSet.setSale(getBooleanByJSONObject(jo, "sale"));
                        // saleBeforePrice is converted the same way. A failure here also drops the
                        // current VipSet, because it is added only after all its fields are set.
                        vipSet.setSaleBeforePrice(Float.parseFloat(getStringByJSONObject(jo, "saleBeforePrice")));
                        vipSet.setUnit(getStringByJSONObject(jo, "unit"));
                        wordsList.add(vipSet);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return wordsList;
        }

    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getVipPrice";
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
