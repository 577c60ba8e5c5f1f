/*
 * Handles picking and uploading one picture. SelectPicture checks the storage permission and opens
 * the album through UTakePhoto, which hands the picked picture to the caller's ITakePhotoResult.
 * The caller then passes its Uri to UploadPicture. That method first fetches an upload token with
 * ApiGet7nyUpToken and only then posts the file form through the shared AsyncHttpClient. Every
 * outcome ends in exactly one listener call: uploadComplete with the full URL, or uploadFail after
 * a toast.
 */
package com.cytaro.silver.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sl.utakephoto.manager.ITakePhotoResult;
import com.sl.utakephoto.manager.UTakePhoto;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.api.ApiGet7nyUpToken;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.ToastHelper;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Picks a picture from the album and uploads it to the picture host (Qiniu form upload: token,
 * key, file). The picture's URL is the picture domain followed by the key the host answers.
 */
public class PicUploadManager {

    /**
     * Request code of the storage permission. The activity's onRequestPermissionsResult calls
     * openAlbum once it is granted.
     */
    public static final int REQUEST_PERMISSION = 1001;

    /**
     * Created lazily on the first getInstance and then kept, so every upload shares one HTTP
     * client.
     */
    private static PicUploadManager instance;

    private AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Each UploadPicture call ends in exactly one of these two callbacks.
     */
    public interface OnPicUploadListener {
        void uploadComplete(String url);

        void uploadFail();
    }

    public static PicUploadManager getInstance() {
        if (instance == null) {
            instance = new PicUploadManager();
        }
        return instance;
    }

    /**
     * Opens the album, or first asks for the storage permission. type is the caller's kind of
     * picture; the album has no crop settings to pass it to.
     */
    public void SelectPicture(Activity activity, ITakePhotoResult result, int type) {
        // Without the permission the album is not opened. The request is started and the method
        // returns, so opening the album is left to the permission result.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, REQUEST_PERMISSION);
        } else {
            openAlbum(activity, result, type);
        }
    }

    public void openAlbum(Activity activity, ITakePhotoResult result, int type) {
        UTakePhoto.with(activity).openAlbum().build(result);
    }

    /**
     * Gets an upload token from the server, then posts the picture. type starts the key, e.g.
     * "head_12_1700000000000.jpg".
     */
    public void UploadPicture(final Context context, final Uri uri, final String type, final OnPicUploadListener listener) {
        HttpRestClient.api(new ApiGet7nyUpToken(), new OnApiListener() {
            @Override
            public void Success(String key, Object object) {
                // The token API's result object is the token text, and the file is posted only
                // after it arrives.
                upload(context, uri, type, (String) object, listener);
            }

            @Override
            public void Failed(String key, String msg) {
                // The server's message is shown before the failure is reported.
                ToastHelper.show(context, msg);
                listener.uploadFail();
            }
        });
    }

    private void upload(final Context context, Uri uri, String type, String token, final OnPicUploadListener listener) {
        // The key joins type, the stored userId and the current time in milliseconds, so two
        // uploads by one user in different milliseconds get different keys.
        String key = type + "_" + HabitSharedPre.instance().getInt("userId") + "_" + System.currentTimeMillis() + ".jpg";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("key", key);
        // Lets the client close the picture stream once the post finishes, because this method
        // keeps no handle to it.
        params.setAutoCloseInputStreams(true);
        try {
            // The file part is named with the key. If the Uri cannot be opened, the method reports
            // failure and posts nothing.
            params.put("file", context.getContentResolver().openInputStream(uri), key, "image/jpeg");
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(context, "图片上传失败");
            listener.uploadFail();
            return;
        }

        // The upload address comes from the habit.uploadUrl system property when it is set, and
        // otherwise from the built-in default.
        client.post(System.getProperty("habit.uploadUrl", "https://upload.qiniup.com/"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The host's JSON reply must carry a key field naming the stored file; a body
                    // without one is treated as a failure.
                    String picKey = new JSONObject(new String(responseBody)).getString("key");
                    // The result is the habit.picDomain property, or its default, with the
                    // answered key appended directly after it.
                    listener.uploadComplete(System.getProperty("habit.picDomain", "http://pic.habit-api.example/") + picKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.show(context, "图片上传失败");
                    listener.uploadFail();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Logs the status code, then shows the same toast and makes the same failure call
                // as the other error paths.
                LogHelper.e(PicUploadManager.class, "upload statusCode = " + statusCode);
                ToastHelper.show(context, "图片上传失败");
                listener.uploadFail();
            }
        });
    }
}
