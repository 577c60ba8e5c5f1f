/*
 * Shows a centred dialog that builds its message from the Habit passed in and closes on the go
 * button, an outside tap or the back key. The habit is read in onCreate, so it must not be null.
 */
package com.cytaro.silver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.cytaro.silver.R;
import com.cytaro.silver.model.Habit;

/**
 * Congratulates the user on a habit that has reached its aim.
 */
public class HabitSuccessDialog extends Dialog {
    private Context context;
    private Habit habit;

    public HabitSuccessDialog(Context context, Habit habit) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.habit = habit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_habit_success);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        FontTextView text = findViewById(R.id.text);
        // The text names the habit and its total signed days; the deposit refund line is appended
        // only when isRechargeSucceed is true.
        String str = "恭喜你完成了目标「" + habit.getName() + "」\n累计打卡" + habit.getTotalDay() + "天";
        if (habit.isRechargeSucceed()) {
            str = str + "\n您缴纳的契约金将原路退还";
        }
        text.setText(str);

        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
