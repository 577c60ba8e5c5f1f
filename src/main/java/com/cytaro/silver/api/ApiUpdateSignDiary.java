/*
 * Sends an edit of one sign-in diary entry: getParams packs the stored user id and token with the
 * diary id, text and image into a form POST to habit/updateSignDiary. The parser only lets the
 * base parser read the reply and returns an empty string, so callers learn the outcome only from
 * whether Success or Failed is called.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;

import org.json.JSONObject;

/**
 * 更新签到日记
 * <p/>
 * 参数：
 * 日记ID，日记内容，日记图片
 */
public class ApiUpdateSignDiary extends AbsApi {

    private int diaryId;
    //日记内容
    private String diaryContent;
    //日记图片
    private String diaryImage;

    public ApiUpdateSignDiary(int diaryId, String diaryContent, String diaryImage) {
        this.diaryId = diaryId;
        this.diaryContent = diaryContent;
        this.diaryImage = diaryImage;
    }

    @Override
    public RequestParams getParams() {
        // The user id and token are read from shared preferences when the request is built, not in
        // the constructor, so a later login changes what this request sends.
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("diaryId", "" + diaryId);
        params.add("diaryContent", diaryContent);
        params.add("diaryImage", diaryImage);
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
        return "habit/updateSignDiary";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String response) {
            super.parse(response);

            return "";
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
