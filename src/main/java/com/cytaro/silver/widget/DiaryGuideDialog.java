/*
 * Centered dialog, shown from diary editing, that sends the user to GetVipActivity. Tapping the go
 * button logs a TCAgent event, starts that activity and closes the dialog. An outside tap or the
 * back key closes it without logging anything.
 */
package com.cytaro.silver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.R;
import com.cytaro.silver.acty.GetVipActivity;

public class DiaryGuideDialog extends Dialog {
    Context context;
    Button goBtn;

    public DiaryGuideDialog(Context context) {
        super(context, R.style.dialog_grey_back);


        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_diary);

        getWindow().getAttributes().gravity = Gravity.CENTER;

        setCanceledOnTouchOutside(true);

        goBtn = findViewById(R.id.go);

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "EditDiary_写日记  日记解锁 - VIP引导");
                Intent it = new Intent(context, GetVipActivity.class);
                // Passes rechargeFrom as the int 14 to the started activity.
                it.putExtra("rechargeFrom", 14);
                context.startActivity(it);
                // Dismissing only closes the dialog; the host screen stays underneath the new
                // activity.
                dismiss();
            }
        });
    }
}
