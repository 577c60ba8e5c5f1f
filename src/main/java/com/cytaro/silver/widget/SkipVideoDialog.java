/*
 * Confirms skipping the intro video. Both buttons log a TCAgent event before dismissing. Only the
 * go button then calls onSkip, and only if a listener was given, so the caller learns of a skip
 * and of nothing else.
 */
package com.cytaro.silver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.R;

/**
 * Asks whether to skip the intro video. Only the skip button calls OnSkipListener; keep watching,
 * an outside tap or the back key just close it.
 */
public class SkipVideoDialog extends Dialog {
    private Context context;
    private OnSkipListener onSkipListener;

    public SkipVideoDialog(Context context, OnSkipListener onSkipListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.onSkipListener = onSkipListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_skip_video);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged before dismissal and before the callback, so it is recorded
                // even when no listener is set.
                TCAgent.onEvent(context, "Splash_新用户视频播放  确认跳过");
                dismiss();
                if (onSkipListener != null)
                    onSkipListener.onSkip();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keep watching logs its own event but makes no callback; the caller sees this
                // choice only as the dialog closing.
                TCAgent.onEvent(context, "Splash_新用户视频播放  继续观看");
                dismiss();
            }
        });
    }

    public interface OnSkipListener {
        void onSkip();
    }
}
