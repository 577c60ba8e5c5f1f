/*
 * Queries habit/getUpdate by form POST with the stored userId and the version code that
 * Util.getVersionCode reports for the held context, and parses the reply into one Update holding a
 * version code, name, text and download URL. No token is sent with this request.
 */
package com.cytaro.silver.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.Update;
import com.cytaro.silver.util.Util;

import org.json.JSONObject;

public class ApiGetUpdate extends AbsApi {

    /**
     * Held only so that getParams can pass it to Util.getVersionCode.
     */
    Context context;

    public ApiGetUpdate(Context context) {
        this.context = context;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        // The version code is sent as decimal text.
        params.add("versionCode", Util.getVersionCode(context) + "");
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
            Update update = new Update();

            try {
                if (jo.has(DATA)) {
                    String obj = getString(DATA);
                    // A null or literal "null" DATA returns the blank Update without building a
                    // JSONObject.
                    if (obj == null || obj.equals("null")) {
                        return update;
                    }
                    JSONObject joResult = new JSONObject(obj);
                    // versionCode is read as an int and the other three as strings; an exception
                    // from any getter leaves the fields after it unset.
                    update.setVersionCode(getIntByJSONObject(joResult, "versionCode"));
                    update.setVersionName(getStringByJSONObject(joResult, "versionName"));
                    update.setVersionText(getStringByJSONObject(joResult, "versionText"));
                    update.setDownloadUrl(getStringByJSONObject(joResult, "downloadUrl"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return update;
        }

    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getUpdate";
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
