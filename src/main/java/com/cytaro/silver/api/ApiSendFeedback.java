/*
 * Builds the form from the stored userId and token and the text given at construction. The text is
 * sent unchanged, with no length or empty check here. Success or failure shows only in the base
 * parser's ret and msg.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;

import org.json.JSONObject;

/**
 * 意见反馈：posts the text as "content" to "habit/sendFeedback"; the reply gives no value.
 */
public class ApiSendFeedback extends AbsApi {

    /**
     * Fixed at construction, so each getParams call sends this same text.
     */
    private String content;

    public ApiSendFeedback(String content) {
        this.content = content;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("content", content);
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
        return "habit/sendFeedback";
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
            return "";
        }
    }
}
