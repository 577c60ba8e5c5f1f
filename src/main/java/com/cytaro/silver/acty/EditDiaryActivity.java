/*
 * The screen runs in one of two modes, chosen at start. It edits when Application.tempSignDiary is
 * set or when today's diary comes back from the server, and writes a new diary otherwise. save
 * sends an update or an add according to that mode, with whatever image URL diaryImage holds at
 * the time. For VIP users, a picture goes through PicUploadManager: the picker returns URIs, the
 * first is uploaded, and its URL replaces diaryImage. A save reply marks diaries for refresh and
 * closes the screen.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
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
import com.cytaro.silver.api.ApiAddSignDiary;
import com.cytaro.silver.api.ApiGetTodaySignDiary;
import com.cytaro.silver.api.ApiUpdateSignDiary;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.manager.PicUploadManager;
import com.cytaro.silver.model.SignDiary;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.DiaryGuideDialog;
import com.cytaro.silver.widget.FontEdit;
import com.cytaro.silver.widget.FontTextView;

import java.util.List;

/**
 * Writes today's diary of a habit, or edits the one in Application.tempSignDiary.
 */
public class EditDiaryActivity extends Activity implements OnApiListener {

    private int habitId;
    /**
     * The diary being edited; null while a new one is written.
     */
    private SignDiary signDiary;
    /**
     * Null unless an existing diary had an image or an upload has finished; a save made while an
     * upload is still running sends the earlier value.
     */
    private String diaryImage;

    private FontEdit contentEdit;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_edit_diary);
        Util.setStatusBarColor(this, R.color.dark_tasteless);

        // -1 marks a missing extra, and the screen closes at once because both the fetch and the
        // save need a habit.
        habitId = getIntent().getIntExtra("habitId", -1);
        String habitName = getIntent().getStringExtra("habitName");
        if (habitId == -1) {
            finish();
            return;
        }

        FontTextView title = findViewById(R.id.title);
        // A null or empty name leaves the plain title; otherwise the name is put in front, as in
        // "Reading | 打卡日记".
        title.setText(TextUtils.isEmpty(habitName) ? "打卡日记" : habitName + " | 打卡日记");
        contentEdit = findViewById(R.id.content_edit);
        imageView = findViewById(R.id.diary_image);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.add_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pictures are a VIP feature.
                if (HabitSharedPre.instance().getBoolean("isVip")) {
                    PicUploadManager.getInstance().SelectPicture(EditDiaryActivity.this, iTakePhotoResult, 0);
                } else {
                    new DiaryGuideDialog(EditDiaryActivity.this).show();
                }
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        signDiary = Application.tempSignDiary;
        if (signDiary != null) {
            showDiary();
        } else {
            // Asked only when no diary was handed over, so that a diary already written today is
            // edited instead of a second one being added.
            HttpRestClient.api(new ApiGetTodaySignDiary(habitId), this);
        }
    }

    private void showDiary() {
        contentEdit.setText(signDiary.getDiaryContent());
        // Kept from the diary so that an update without a new picture sends the existing image
        // back unchanged.
        diaryImage = signDiary.getDiaryImage();
        if (!TextUtils.isEmpty(diaryImage)) {
            imageView.setVisibility(View.VISIBLE);
            Picasso.get().load(diaryImage).into(imageView);
        }
    }

    private void save() {
        String content = contentEdit.getText().toString().trim();
        // Content is trimmed first, so whitespace-only text counts as empty and the saved text has
        // no leading or trailing spaces.
        if (content.length() == 0) {
            ToastHelper.show(this, "日记内容不能为空");
            return;
        }
        TCAgent.onEvent(this, "EditDiary_写日记  保存");
        if (signDiary != null) {
            HttpRestClient.api(new ApiUpdateSignDiary(signDiary.getDiaryId(), content, diaryImage), this);
        } else {
            HttpRestClient.api(new ApiAddSignDiary(habitId, content, diaryImage), this);
        }
    }

    private ITakePhotoResult iTakePhotoResult = new ITakePhotoResult() {
        @Override
        public void takeSuccess(List<Uri> list) {
            ToastHelper.show(EditDiaryActivity.this, "上传图片中，请稍等");
            // Only the first URI is used, and it is read without a size check, so the picker has
            // to return at least one.
            PicUploadManager.getInstance().UploadPicture(EditDiaryActivity.this, list.get(0), "diary", new PicUploadManager.OnPicUploadListener() {
                @Override
                public void uploadComplete(String url) {
                    // Set only on completion, and the picture shown comes from the uploaded URL,
                    // so what is shown is what a save would send.
                    diaryImage = url;
                    imageView.setVisibility(View.VISIBLE);
                    Picasso.get().load(url).into(imageView);
                }

                @Override
                public void uploadFail() {
                    ToastHelper.show(EditDiaryActivity.this, "图片上传失败");
                }
            });
        }

        @Override
        public void takeFailure(TakeException e) {
            e.printStackTrace();
        }

        @Override
        public void takeCancel() {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PicUploadManager.REQUEST_PERMISSION) {
            // Only the first grant result is checked; on a grant the album is opened with the same
            // callback and the same 0 used for the first pick.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PicUploadManager.getInstance().openAlbum(this, iTakePhotoResult, 0);
            } else {
                ToastHelper.show(this, "需要授予权限，才能选择图片");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    public void Success(String apiName, Object data) {
        if (apiName.equals("habit/getTodaySignDiary")) {
            // An empty reply (no diary today yet) has no id.
            SignDiary today = (SignDiary) data;
            // Adopting the fetched diary switches save from add to update.
            if (today.getDiaryId() > 0) {
                signDiary = today;
                showDiary();
            }
        } else if (apiName.equals("habit/addSignDiary") || apiName.equals("habit/updateSignDiary")) {
            ToastHelper.show(this, "日记已保存");
            Application.tempNeedRefreshDiary = true;
            finish();
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        ToastHelper.show(this, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }
}
