/*
 * Declares what each request description supplies: HTTP method, a path key, a reply parser, and
 * the request values as form params or as JSON.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

abstract public class AbsApi {

    abstract public HttpType getHttpType(); //post还是get

    abstract public String getKeyUrl();

    abstract public ApiParser getParser();

    abstract public boolean isJsonPost();

    abstract public RequestParams getParams();

    abstract public JSONObject getParamsJson();
}
