/*
 * Carries the values of a WeChat Pay prepay order: appId, mch_id, prepayid, packageValue,
 * nonce_str, timestamp and sign. The underscored names are used as they stand, so their accessors
 * are getMch_id and getNonce_str. It is a plain bean, and nothing here builds or verifies sign.
 */
package com.cytaro.silver.model;

public class WeChatPrePay {
    private String appId;
    private String mch_id;
    private String prepayid;
    private String packageValue;
    private String nonce_str;
    /**
     * The only non-string value here; this class does not fix its unit.
     */
    private long timestamp;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
