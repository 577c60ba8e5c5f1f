/*
 * Posts a diary entry for one habit to habit/addSignDiary, signed with the stored userId and
 * token. The image value is sent only when it is non-empty. The parser maps the reply's data
 * object onto a new SignDiary. An exception there is printed and swallowed, and the SignDiary as
 * filled so far is returned.
 */
package com.cytaro.silver.api;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.model.SignDiary;

import org.json.JSONObject;

public class ApiAddSignDiary extends AbsApi {

    private int habitId;
    private String diaryContent;
    private String diaryImage;

    /**
     * Unlike most request classes here, this one takes no Context, since getParams needs nothing
     * from Util or the device.
     */
    public ApiAddSignDiary(int habitId, String diaryContent, String diaryImage) {
        this.habitId = habitId;
        this.diaryContent = diaryContent;
        this.diaryImage = diaryImage;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("habitId", "" + habitId);
        // diaryContent is added without any check, while diaryImage is guarded below.
        params.add("diaryContent", diaryContent);
        // TextUtils.isEmpty is true for both null and "", so in either case the diaryImage key is
        // left out of the request entirely.
        if (!TextUtils.isEmpty(diaryImage)) {
            params.add("diaryImage", diaryImage);
        }
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new thisParser();
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/addSignDiary";
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String content) {
            super.parse(content);
            SignDiary signDiary = new SignDiary();
            try {
                if (jo.has(DATA)) {
                    String str = getString(DATA);
                    if (str != null && !str.equals("null")) {
                        JSONObject dataObj = new JSONObject(str);
                        // Seven fields are read. habitIcon, habitName and state, which the list
                        // parser in this package also reads, are not read here and keep their
                        // defaults.
                        signDiary.setDiaryId(getIntByJSONObject(dataObj, "diaryId"));
                        signDiary.setHabitId(getIntByJSONObject(dataObj, "habitId"));
                        signDiary.setTime(getLongByJSONObject(dataObj, "time"));
                        signDiary.setUserId(getIntByJSONObject(dataObj, "userId"));
                        signDiary.setDiaryContent(getStringByJSONObject(dataObj, "diaryContent"));
                        signDiary.setDiaryImage(getStringByJSONObject(dataObj, "diaryImage"));
                        signDiary.setDelete(getBooleanByJSONObject(dataObj, "delete"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A blank SignDiary comes back when data is absent, null, the text "null", or not a
            // JSON object.
            return signDiary;
        }
    }
}
