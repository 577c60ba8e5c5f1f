/*
 * Shows a centred two-button dialog. Each button first dismisses it and then, when a listener was
 * given, calls the matching OnSignListener method; with a null listener both buttons just close
 * it.
 */
package com.cytaro.silver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.cytaro.silver.R;

/**
 * Lets the user choose between signing today and making up yesterday. Each button calls one
 * method of OnSignListener; an outside tap or the back key calls neither.
 */
public class SignYesterdayDialog extends Dialog {
    private Context context;
    private OnSignListener onSignListener;

    public SignYesterdayDialog(Context context, OnSignListener onSignListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.onSignListener = onSignListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_yesterday);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Because outside taps are allowed, the user can leave without choosing either day.
        setCanceledOnTouchOutside(true);

        findViewById(R.id.sign_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes first, so the dialog is already closing by the time the listener
                // runs, whatever the listener then does.
                dismiss();
                if (onSignListener != null)
                    onSignListener.onSignToday();
            }
        });

        findViewById(R.id.sign_yesterday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onSignListener != null)
                    onSignListener.onSignYesterday();
            }
        });
    }

    public interface OnSignListener {
        void onSignToday();

        void onSignYesterday();
    }
}
