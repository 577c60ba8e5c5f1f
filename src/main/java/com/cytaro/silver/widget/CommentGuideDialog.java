/*
 * Centered dialog that asks the user to rate the app. The go button logs a TCAgent event, stores
 * the comment_click flag in HabitSharedPre and opens the app's page in an installed market app.
 * The cancel button only logs its own event and closes. Outside taps are ignored, so the dialog
 * closes only through a button or the back key.
 */
package com.cytaro.silver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;

public class CommentGuideDialog extends Dialog {
    Context context;
    Button goBtn;
    FontTextView cancel;

    public CommentGuideDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);

        goBtn = findViewById(R.id.go);
        cancel = findViewById(R.id.cancel);

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "CommentGuide_评论引导  前往评论");
                try {
                    // The flag is written before the market intent starts, so it stays true even
                    // when startActivity throws and the catch branch runs.
                    HabitSharedPre.instance().setBoolean("comment_click", true);
                    Uri uri = Uri.parse("market://details?id=com.cytaro.silver");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets the launch work even when context is not an Activity, such as
                    // an application context.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                    dismiss();
                } catch (Exception e) {
                    Toast.makeText(context, "您的手机没有安装Android应用市场",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "CommentGuide_评论引导  不评论");
                dismiss();
            }
        });
    }
}
