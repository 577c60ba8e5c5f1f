/*
 * Centered dialog whose go and cancel buttons report the user's choice to an optional
 * OnFastSignupListener and then close the dialog. Outside taps do nothing, so the only other way
 * to close it is the back key, which calls neither listener method.
 */
package com.cytaro.silver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.cytaro.silver.R;

public class FastSignUpDialog extends Dialog {
    private Context context;
    private OnFastSignupListener onFastSignupListener;

    public FastSignUpDialog(Context context, OnFastSignupListener onFastSignupListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.onFastSignupListener = onFastSignupListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fast_sign_up);

        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);


        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null; in that case nothing is reported, but the dialog still
                // dismisses.
                if (onFastSignupListener != null)
                    onFastSignupListener.onSignLogin();
                dismiss();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFastSignupListener != null)
                    onFastSignupListener.onCancel();
                dismiss();
            }
        });
    }

    /**
     * Callback for the two buttons: onSignLogin for go and onCancel for cancel, each called once
     * per tap, before the dialog dismisses.
     */
    public interface OnFastSignupListener {
        void onSignLogin();

        void onCancel();
    }
}
