/*
 * Holds a url string and a param string as a pair with no logic; both stay null until set.
 */
package com.cytaro.silver.model;

public class GetPayUrl {
    private String url;
    private String param;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
