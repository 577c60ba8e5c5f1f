/*
 * Describes an app release: versionCode, versionName, versionText and downloadUrl. versionCode is
 * an int of the same kind Util.getVersionCode reads from the installed package, which gives 0 when
 * that lookup fails, so the two compare as numbers.
 */
package com.cytaro.silver.model;

public class Update {
    private int versionCode;
    private String versionName;
    private String versionText;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionText() {
        return versionText;
    }

    public void setVersionText(String versionText) {
        this.versionText = versionText;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
