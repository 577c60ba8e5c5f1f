/*
 * Shows a centred dialog whose go button logs a TCAgent event, starts GetVipActivity from the
 * dialog's context with rechargeFrom as the "rechargeFrom" extra, and then dismisses itself. An
 * outside tap or the back key closes it without opening anything.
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

/**
 * Tells a non-VIP user that making up yesterday is a VIP feature and opens GetVipActivity with the
 * given rechargeFrom.
 */
public class VipGuideDialog extends Dialog {
    Context context;
    Button goBtn;
    private int rechargeFrom;

    public VipGuideDialog(Context context, int rechargeFrom) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.rechargeFrom = rechargeFrom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_guide);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        goBtn = findViewById(R.id.go);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "HabitLit_主页  昨日补签 - 前往VIP");
                Intent it = new Intent(context, GetVipActivity.class);
                // rechargeFrom is passed through untouched; this dialog never reads it, so its
                // meaning lies with the caller and GetVipActivity.
                it.putExtra("rechargeFrom", rechargeFrom);
                context.startActivity(it);
                dismiss();
            }
        });
    }
}
