/*
 * Shows a centred dialog with the prize string it was given, unchanged. It closes on the go
 * button, an outside tap or the back key.
 */
package com.cytaro.silver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.cytaro.silver.R;

/**
 * Shows the prize message of a turntable spin.
 */
public class LotteryDialog extends Dialog {
    private Context context;
    private String message;

    public LotteryDialog(Context context, String message) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lottery);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        ((FontTextView) findViewById(R.id.text)).setText(message);

        // The go button only dismisses; no result is passed back to the caller.
        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
