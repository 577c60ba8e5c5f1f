/*
 * Shows a centred, grey-backed dialog that only informs the user. Its go button, a tap outside or
 * the back key all just dismiss it, and nothing is reported back to the caller.
 */
package com.cytaro.silver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.cytaro.silver.R;

/**
 * Tells the user that a habit can no longer reach its aim under its sign plan.
 */
public class HabitFailedDialog extends Dialog {
    private Context context;

    public HabitFailedDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_habit_failed);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // A tap outside the card closes the dialog the same way the go button does.
        setCanceledOnTouchOutside(true);

        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
