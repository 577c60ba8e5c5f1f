/*
 * Base for every reply parser. parse turns the body into jo and keeps the ret flag and msg;
 * subclasses call it first and then read DATA from jo with the helpers here. The string helpers
 * return null for absent values. The int, long and boolean helpers throw JSONException, which the
 * shown subclasses catch.
 */
package com.cytaro.silver.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base parser. The server replies {"ret": true/false, "msg": "...", "data": ...}; parse reads ret
 * and msg, and subclasses read DATA from jo.
 */
public class ApiParser {

    public static final String DATA = "data";

    protected JSONObject jo;
    private boolean ret;
    private String msg;

    /**
     * A body that is not a JSON object leaves jo empty and ret false.
     */
    public Object parse(String content) {
        try {
            jo = new JSONObject(content);
            // A missing ret counts as false, and a missing msg counts as an empty string.
            ret = jo.optBoolean("ret", false);
            msg = jo.optString("msg", "");
        } catch (Exception e) {
            e.printStackTrace();
            jo = new JSONObject();
            ret = false;
            msg = "数据解析错误";
        }
        // Returns null; each subclass returns its own result after calling this.
        return null;
    }

    public boolean getRet() {
        return ret;
    }

    public String getMessage() {
        return msg;
    }

    /**
     * Drops the parsed reply. After this, getString returns null for every key, because its catch
     * absorbs the failure.
     */
    public void release() {
        jo = null;
    }

    /**
     * The value of key in jo as text: a JSON null gives "null", a missing key gives null.
     */
    protected String getString(String key) {
        try {
            return jo.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing key or JSON null gives null; objects and arrays come back as their JSON text.
     */
    protected String getStringByJSONObject(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.getString(key);
    }

    protected int getIntByJSONObject(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getInt(key);
    }

    protected long getLongByJSONObject(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getLong(key);
    }

    protected boolean getBooleanByJSONObject(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getBoolean(key);
    }
}
