/*
 * Holds a media flag and an MP4 URL string with plain getters and setters and no logic; they start
 * as false and null until set.
 */
package com.cytaro.silver.model;

public class AppConfig {
    private boolean mediaOpen;
    private String mp4Url;

    public boolean isMediaOpen() {
        return mediaOpen;
    }

    public void setMediaOpen(boolean mediaOpen) {
        this.mediaOpen = mediaOpen;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }
}
