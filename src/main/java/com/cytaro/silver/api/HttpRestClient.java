/*
 * Sends every AbsApi request through one shared AsyncHttpClient and reports the result to an
 * OnApiListener. api() picks GET or POST from the request, and POST then picks a JSON body or form
 * params. Each path's response handler ends in handSuccess or handFailure. handSuccess runs the
 * request's own parser and uses its ret flag to choose between Success and Failed, so a 200 reply
 * can still end in Failed. initClient adds an authorization header to the shared client and must
 * run before any request that needs it.
 */
package com.cytaro.silver.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.Util;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class HttpRestClient {
    /**
     * Can be overridden through the habit.baseUrl system property. Key URLs such as "habit/user"
     * are appended directly, so the base must end with a slash.
     */
    private static final String BASE_URL = System.getProperty("habit.baseUrl", "https://www.habit-api.example/");
    /**
     * Shared by all calls, so a header added in initClient applies to every later request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void initClient() {
        client.addHeader("authorization", "YOUR_AUTHORIZATION_TOKEN");
    }

    public static void api(final AbsApi api, final OnApiListener listener) {
        // A null request is dropped silently and the listener is never called.
        if (api == null) {
            return;
        }

        // A request whose getHttpType returns null matches neither branch and is never sent.
        if (api.getHttpType() == HttpType.GET) {
            apiGet(api, listener);
        } else if (api.getHttpType() == HttpType.POST) {
            apiPost(api, listener);
        }
    }

    private static void apiPost(final AbsApi api, final OnApiListener listener) {
        // JSON posts send getParamsJson as the body and skip the app metadata fields added below.
        if (api.isJsonPost()) {
            postJson(api.getKeyUrl(), api.getParamsJson(), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    handSuccess(api, listener, statusCode, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    handFailure(api, listener, statusCode);
                }
            });
        } else {
            RequestParams params = api.getParams();

            // The app metadata fields are added only to form POSTs, and only when both the
            // application context and the params exist; GET requests never get them.
            if (Application.sContext != null && params != null) {
                params.add("versionCode", "" + Util.getVersionCode(Application.sContext));
                params.add("tdChannelCode", "" + Util.getAppMetaData(Application.sContext, "TD_CHANNEL_ID"));
                params.add("umChannelCode", "" + Util.getAppMetaData(Application.sContext, "UMENG_CHANNEL"));
                params.add("packageName", "" + Application.sContext.getPackageName());
                params.add("appName", "" + Application.sContext.getString(R.string.app_name));
            }

            post(api.getKeyUrl(), params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    handSuccess(api, listener, statusCode, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    handFailure(api, listener, statusCode);
                }
            });
        }
    }

    private static void apiGet(final AbsApi api, final OnApiListener listener) {
        get(api.getKeyUrl(), api.getParams(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                handSuccess(api, listener, statusCode, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handFailure(api, listener, statusCode);
            }
        });
    }

    private static void handSuccess(final AbsApi api, final OnApiListener listener, final int statusCode, byte[] response) {
        // Decoded with the platform default charset, since no charset is given.
        String responseStr = new String(response);

        String keyUrl = api.getKeyUrl();
        // the response may carry the user's token, so it is not logged
        LogHelper.i(HttpRestClient.class, keyUrl + " statusCode = " + statusCode);

        ApiParser parser = api.getParser();
        // parse must run before getRet and getMessage, which read what it produced. release is
        // called only after the listener has returned.
        Object resultObject = parser.parse(responseStr);
        boolean ret = parser.getRet();

        if (ret) {
            LogHelper.i(HttpRestClient.class, "Success " + api.getKeyUrl() + " ret = " + ret);

            if (listener != null) {
                listener.Success(api.getKeyUrl(), resultObject);
            }
        } else {
            String msg = parser.getMessage();
            LogHelper.i(HttpRestClient.class, "Failure " + api.getKeyUrl() + " msg = " + msg);

            if (listener != null) {
                listener.Failed(api.getKeyUrl(), msg);
            }
        }

        parser.release();
    }

    private static void handFailure(final AbsApi api, final OnApiListener listener, final int statusCode) {
        LogHelper.e(HttpRestClient.class, "Failure statusCode = " + statusCode);

        if (listener != null) {
            // A status of 0 gives the network-error text, which asks the user to check the network
            // and retry; any other status gives the generic request-error text.
            String errorMsg = statusCode == 0 ? "网络错误，请检查网络后重试" : "请求错误";
            listener.Failed(api.getKeyUrl(), errorMsg);
        }
    }

    // request params carry the user's token, so only the url is logged
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
        LogHelper.i(HttpRestClient.class, getAbsoluteUrl(url));
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
        LogHelper.i(HttpRestClient.class, getAbsoluteUrl(url));
    }

    private static void postJson(String url, JSONObject jsonObject, AsyncHttpResponseHandler responseHandler) {
        ByteArrayEntity entity = null;
        try {
            // The JSON text is encoded as UTF-8 bytes; the same content type is also passed to
            // client.post below.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Unlike form posts, this call hands Application.sContext to the client along with the
        // body.
        client.post(Application.sContext, getAbsoluteUrl(url), entity, "application/json", responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation: key "habit/user" becomes the base URL followed by habit/user.
        return BASE_URL + relativeUrl;
    }
}
