/*
 * Loads app-wide configuration without any user credentials, since getParams returns an empty
 * parameter set. The parser fills an AppConfig with the media switch and video URL. It also writes
 * three more settings straight into HabitSharedPre, so later reads of those keys reflect the last
 * response this parser handled.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.AppConfig;

import org.json.JSONObject;

public class ApiGetAppConfig extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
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
        return "habit/getAppConfig";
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
            AppConfig model = new AppConfig();
            try {
                // With no usable DATA, the returned AppConfig keeps its defaults and no preference
                // is written.
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data == null || data.equals("null")) {
                        return model;
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    model.setMediaOpen(getBooleanByJSONObject(jsonObject, "mediaOpen"));
                    model.setMp4Url(getStringByJSONObject(jsonObject, "mp4Url"));
                    // These writes run in sequence inside the try, under the keys "ali_red_open",
                    // "depositAfterAdd" and "adExtendHour". An exception partway leaves the
                    // earlier keys updated and the later ones at their previously stored values.
                    boolean aliRedOpen = getBooleanByJSONObject(jsonObject, "aliRedPacketOpen");
                    HabitSharedPre.instance().setBoolean("ali_red_open", aliRedOpen);
                    boolean depositAfterAdd = getBooleanByJSONObject(jsonObject, "depositAfterAdd");
                    HabitSharedPre.instance().setBoolean("depositAfterAdd", depositAfterAdd);
                    int adExtendHour = getIntByJSONObject(jsonObject, "adExtendHour");
                    HabitSharedPre.instance().setInt("adExtendHour", adExtendHour);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
