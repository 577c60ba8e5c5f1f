/*
 * Shows one image full screen, loaded with Picasso from the "url" extra, and when the "type" extra
 * is 1 also lets the user replace their head picture. Replacing runs in a chain: PicUploadManager
 * reports the picked picture to iTakePhotoResult, the first URI is uploaded, and the returned URL
 * is stored, shown and sent to the server with ApiUpdateHead. The server's reply then lands in
 * Success or Failed. A loading overlay covers the screen from the start of the upload until an
 * upload failure or that reply.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.sl.utakephoto.exception.TakeException;
import com.sl.utakephoto.manager.ITakePhotoResult;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.api.ApiUpdateHead;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.manager.PicUploadManager;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class PictureViewActivity extends Activity implements OnApiListener {

    ImageView imageView;
    ImageView loadingBack;
    AVLoadingIndicatorView loadingView;

    /**
     * Both come from the launching intent; type defaults to 0 when absent, and only type 1 shows
     * and wires the update button.
     */
    String imageUrl;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_picture_view);
        Util.setStatusBarColor(this, R.color.black);

        imageView = findViewById(R.id.head);
        loadingView = findViewById(R.id.loading);
        loadingBack = findViewById(R.id.loading_back);
        // The spinner starts hidden; takeSuccess shows it together with loadingBack.
        loadingView.hide();

        imageUrl = getIntent().getStringExtra("url");
        type = getIntent().getIntExtra("type", 0);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (type == 1) {
            findViewById(R.id.update_head).setVisibility(View.VISIBLE);
            findViewById(R.id.update_head).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicUploadManager.getInstance().SelectPicture(PictureViewActivity.this, iTakePhotoResult, 0);
                }
            });
        }

        // With no URL, callOnClick runs update_head's click listener right away, which is set only
        // when type is 1, so the picker opens without an image shown first.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).into(imageView);
        } else {
            findViewById(R.id.update_head).callOnClick();
        }
    }


    /**
     * Receives the picker's outcome. onRequestPermissionsResult passes the same object when it
     * opens the album, so picks made after a permission grant also report here.
     */
    private ITakePhotoResult iTakePhotoResult = new ITakePhotoResult() {
        @Override
        public void takeSuccess(List<Uri> list) {
            LogHelper.i(PictureViewActivity.this.getClass(), "takeSuccess uriList " + list.toString());

            loadingView.show();
            loadingBack.setVisibility(View.VISIBLE);
            ToastHelper.show(PictureViewActivity.this, "上传图片中，请稍等");

            // Only the first picked URI is uploaded. The loading overlay stays up until the upload
            // fails, or Success or Failed reports "habit/updateUserHead".
            PicUploadManager.getInstance().UploadPicture(PictureViewActivity.this, list.get(0), "head", new PicUploadManager.OnPicUploadListener() {
                @Override
                public void uploadComplete(String url) {
                    // The new URL is stored and displayed before the server confirms it. error()
                    // falls back to the default head if Picasso cannot load the URL.
                    HabitSharedPre.instance().setString("head", url);
                    Picasso.get().load(url).error(R.mipmap.icon_head).into(imageView);

                    // 上传用户头像
                    HttpRestClient.api(new ApiUpdateHead(url), PictureViewActivity.this);
                }

                @Override
                public void uploadFail() {
                    // PicUploadManager has told the user; the loading overlay comes down.
                    loadingView.hide();
                    loadingBack.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void takeFailure(TakeException e) {
            // A failed pick is only logged; the overlay is not up yet, because only takeSuccess
            // shows it.
            e.printStackTrace();
        }

        @Override
        public void takeCancel() {
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reacts only to PicUploadManager's own request code and checks only the first grant
        // result. A grant opens the album with the same callback; a denial shows a toast and
        // nothing else.
        if (requestCode == PicUploadManager.REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 授过权限
                PicUploadManager.getInstance().openAlbum(this, iTakePhotoResult, 0);
            } else {
                ToastHelper.show(this, "需要授予权限，才能选择图片");
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void Success(String action, Object bean) {

        // Fires after the server accepts the new head: it sets Application.tempNeedRefreshUserHead
        // and takes the loading overlay down.
        if (action.equals("habit/updateUserHead")) {
            TCAgent.onEvent(PictureViewActivity.this, "PictureView_大图查看  修改头像");

            ToastHelper.show(PictureViewActivity.this, "修改头像成功");
            Application.tempNeedRefreshUserHead = true;

            loadingView.hide();
            loadingBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void Failed(String action, String result) {

        // Only a failed head update is handled; the picture already stored and shown in
        // uploadComplete stays as it is.
        if (action.equals("habit/updateUserHead")) {
            ToastHelper.show(PictureViewActivity.this, "修改失败");
            loadingView.hide();
            loadingBack.setVisibility(View.GONE);
        }
    }
}
