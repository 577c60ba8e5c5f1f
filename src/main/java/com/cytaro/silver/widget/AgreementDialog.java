/*
 * Shows the agreement dialog and acts on the user's choice: the two links open the bundled HTML
 * pages in WebActivity, and the two buttons log a TalkingData event before closing. The views are
 * found in onCreate, which runs when the dialog is first shown, so they exist only after show.
 */
package com.cytaro.silver.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.acty.WebActivity;

/**
 * Asks the user to accept the user and privacy agreements. Agreeing stores "show_agreement", so
 * the habit list stops showing it; disagreeing closes the host Activity, so the context must be an
 * Activity.
 */
public class AgreementDialog extends Dialog {
    /**
     * The Context the dialog was built with; openAgreement starts activities from it, and the
     * cancel button casts it to Activity.
     */
    Context context;
    Button goBtn;
    FontTextView cancel;

    public AgreementDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Only the two buttons close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        goBtn = findViewById(R.id.go);
        cancel = findViewById(R.id.cancel);

        findViewById(R.id.user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAgreement("file:///android_asset/user_agreement.html", "用户注册协议");
            }
        });

        findViewById(R.id.privacy_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAgreement("file:///android_asset/privacy_agreement.html", "用户隐私协议");
            }
        });

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "HabitLit_主页  用户协议 - 同意");
                // Only this button writes the key; the cancel path leaves it unset.
                HabitSharedPre.instance().setBoolean("show_agreement", true);
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "HabitLit_主页  用户协议 - 不同意");
                // Dismissing first keeps the dialog's window from staying attached to an Activity
                // that is finishing.
                dismiss();
                ((Activity) context).finish();
            }
        });
    }

    private void openAgreement(String url, String title) {
        // WebActivity reads the page and title from these statics.
        Application.tempSoupUrl = url;
        Application.tempSoupTitle = title;
        // No new-task flag is added, so context must be able to start activities as it is, which
        // an Activity can.
        Intent intent = new Intent(context, WebActivity.class);
        context.startActivity(intent);
    }
}
