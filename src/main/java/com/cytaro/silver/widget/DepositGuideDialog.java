/*
 * Centered guide dialog, shown in the add-goal flow, that offers to open DepositActivity; however
 * it closes, it finishes the host activity. The go button logs its event, starts DepositActivity
 * and detaches the dismiss listener before dismissing. Any other dismissal goes through that
 * listener, which logs the decline event instead. The context passed in must be an Activity,
 * because both paths cast it in order to finish it.
 */
package com.cytaro.silver.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.R;
import com.cytaro.silver.acty.DepositActivity;

public class DepositGuideDialog extends Dialog {
    Context context;
    FontTextView titleText;
    Button goBtn;

    public DepositGuideDialog(Context context) {
        super(context, R.style.dialog_grey_back);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_deposit_guide);

        getWindow().getAttributes().gravity = Gravity.CENTER;

        setCanceledOnTouchOutside(true);

        titleText = findViewById(R.id.title_text);
        goBtn = findViewById(R.id.go);

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "AddHabit_添加目标  契约金引导 - 立即前往");
                // No NEW_TASK flag is added, which relies on context being an Activity.
                Intent intent = new Intent(context, DepositActivity.class);
                context.startActivity(intent);
                // The dismiss listener below is taken off first, so the "later" event is not logged
                // for this choice.
                setOnDismissListener(null);
                dismiss();
                ((Activity) context).finish();
            }
        });

        // Runs on an outside tap or the back key.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Because of this finish, backing out of the dialog also closes the screen that
                // showed it.
                TCAgent.onEvent(context, "AddHabit_添加目标  契约金引导 - 下次再说");
                ((Activity) context).finish();
            }
        });
    }
}
