/*
 * Requests habit/getSoupList by form POST with the stored userId and token and converts the reply
 * into a list of Soup models. parse reads the list array inside the DATA object and hands each
 * element to parseModel, which copies thirteen fields by key. The result is never null: a reply
 * without DATA yields an empty list, and an exception while walking the array yields the items
 * parsed before it.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.Soup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetSoupList extends AbsApi {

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
            // Created before the try, so the method still returns a list when parsing fails part
            // way.
            ArrayList<Soup> resultList = new ArrayList<>();

            try {
                if (jo.has(DATA)) {
                    JSONObject joResult = new JSONObject(getString(DATA));
                    String listStr = getStringByJSONObject(joResult, "list");
                    // The list value is read as a string and parsed again, so a list holding three
                    // objects gives a size of 3 and three passes of the loop.
                    JSONArray ja = new JSONArray(listStr);
                    int size = ja.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        resultList.add(parseModel(jo));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultList;
        }

        private Soup parseModel(JSONObject jo) {
            Soup soup = new Soup();

            try {
                soup.setSoupId(getIntByJSONObject(jo, "soupId"));
                soup.setUserId(getIntByJSONObject(jo, "userId"));
                soup.setUserName(getStringByJSONObject(jo, "userName"));
                soup.setHead(getStringByJSONObject(jo, "head"));
                // createTime is read as a long, unlike the int fields around it.
                soup.setCreateTime(getLongByJSONObject(jo, "createTime"));
                soup.setType(getIntByJSONObject(jo, "type"));
                soup.setImage(getStringByJSONObject(jo, "image"));
                soup.setUrl(getStringByJSONObject(jo, "url"));
                soup.setTitle(getStringByJSONObject(jo, "title"));
                soup.setSubTitle(getStringByJSONObject(jo, "subTitle"));
                soup.setPv(getIntByJSONObject(jo, "pv"));
                soup.setSortId(getIntByJSONObject(jo, "sortId"));
                // The reply key is isShow while the setter is setShow, and the key string must
                // match the reply exactly.
                soup.setShow(getBooleanByJSONObject(jo, "isShow"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return soup;
        }

    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getSoupList";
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
