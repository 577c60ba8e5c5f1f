/*
 * Each control edits one field of a working copy and calls showPreview, which redraws the whole
 * preview from those fields. Nothing is written before save, so leaving with back discards every
 * edit.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.tableWidget.HabitWidget;
import com.cytaro.silver.tableWidget.WidgetThemeUtil;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.FontButton;
import com.cytaro.silver.widget.FontTextView;

/**
 * Widget theme, opened from the widget's set button. Edits the widget_* values that HabitWidget
 * and WidgetSetService read (same keys and defaults), shows them on a preview, and on save stores
 * them and redraws every placed widget.
 */
public class SetWidgetThemeActivity extends Activity {

    private ImageView previewTop, previewBottom;
    private FontTextView previewTitle, previewName;
    private FontButton topTextBtn, bottomTextBtn;
    private SeekBar topAlphaBar, bottomAlphaBar;

    /**
     * Colours are indexes into WidgetThemeUtil.COLORS, alphas are percentages turned into 0 to 255
     * in showPreview, and the text colours are 0 or 1.
     */
    private int topColor, topAlpha, topTextIconColor, bottomColor, bottomAlpha, bottomTextColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set_widget_theme);
        Util.setStatusBarColor(this);

        previewTop = findViewById(R.id.preview_top);
        previewBottom = findViewById(R.id.preview_bottom);
        previewTitle = findViewById(R.id.preview_title);
        previewName = findViewById(R.id.preview_name);
        topTextBtn = findViewById(R.id.top_text_color);
        bottomTextBtn = findViewById(R.id.bottom_text_color);
        topAlphaBar = findViewById(R.id.top_alpha);
        bottomAlphaBar = findViewById(R.id.bottom_alpha);

        // Without saved values: top colour 0 at 100%, white top text and icons, bottom colour 1 at
        // 80%, and dark list text.
        topColor = HabitSharedPre.instance().getInt("widget_top_color", 0);
        topAlpha = HabitSharedPre.instance().getInt("widget_top_alpha", 100);
        topTextIconColor = HabitSharedPre.instance().getInt("widget_top_text_icon_color", 1);
        bottomColor = HabitSharedPre.instance().getInt("widget_bottom_color", 1);
        bottomAlpha = HabitSharedPre.instance().getInt("widget_bottom_alpha", 80);
        bottomTextColor = HabitSharedPre.instance().getInt("widget_bottom_text_color", 0);

        addColorViews(findViewById(R.id.top_colors), true);
        addColorViews(findViewById(R.id.bottom_colors), false);

        // Progress is set before the listener is attached, so these calls trigger no callback; the
        // final showPreview draws the start state.
        topAlphaBar.setProgress(topAlpha);
        bottomAlphaBar.setProgress(bottomAlpha);
        SeekBar.OnSeekBarChangeListener alphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One listener serves both bars and tells them apart by identity.
                if (seekBar == topAlphaBar) {
                    topAlpha = progress;
                } else {
                    bottomAlpha = progress;
                }
                showPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        topAlphaBar.setOnSeekBarChangeListener(alphaListener);
        bottomAlphaBar.setOnSeekBarChangeListener(alphaListener);

        // 0 is grey_6 and 1 white, as the widget reads them.
        topTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 0 and 1; any other stored value becomes 0 on the first tap.
                topTextIconColor = topTextIconColor == 0 ? 1 : 0;
                showPreview();
            }
        });
        bottomTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomTextColor = bottomTextColor == 0 ? 1 : 0;
                showPreview();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six values are written before the redraw, so updateWidgetView reads the new
                // theme.
                HabitSharedPre.instance().setInt("widget_top_color", topColor);
                HabitSharedPre.instance().setInt("widget_top_alpha", topAlpha);
                HabitSharedPre.instance().setInt("widget_top_text_icon_color", topTextIconColor);
                HabitSharedPre.instance().setInt("widget_bottom_color", bottomColor);
                HabitSharedPre.instance().setInt("widget_bottom_alpha", bottomAlpha);
                HabitSharedPre.instance().setInt("widget_bottom_text_color", bottomTextColor);

                HabitWidget.updateWidgetView(SetWidgetThemeActivity.this, AppWidgetManager.getInstance(SetWidgetThemeActivity.this));
                ToastHelper.show(SetWidgetThemeActivity.this, "小部件主题已更新");
                finish();
            }
        });

        showPreview();
    }

    private void addColorViews(LinearLayout layout, final boolean top) {
        // 36dp in pixels: at density 2.0 a swatch is 72 px, with a 24 px gap after it.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < WidgetThemeUtil.COLORS.length; i++) {
            final int index = i;
            View colorView = new View(this);
            // One swatch per COLORS entry; its index is what is stored. Top and bottom look up
            // different drawables for the same index.
            colorView.setBackgroundResource(top ? WidgetThemeUtil.getTopBackTypeColor(i) : WidgetThemeUtil.getBottomBackTypeColor(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 3;
            layout.addView(colorView, params);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (top) {
                        topColor = index;
                    } else {
                        bottomColor = index;
                    }
                    showPreview();
                }
            });
        }
    }

    private void showPreview() {
        previewTop.setImageResource(WidgetThemeUtil.getTopBackTypeColor(topColor));
        // Percent to 0..255: for example, 80 gives 0.8 × 255 = 204.
        previewTop.setImageAlpha((int) (topAlpha / 100f * 255));
        previewBottom.setImageResource(WidgetThemeUtil.getBottomBackTypeColor(bottomColor));
        previewBottom.setImageAlpha((int) (bottomAlpha / 100f * 255));
        // Same 0/1 mapping as the buttons: 0 is grey_6 and 1 is white.
        previewTitle.setTextColor(ContextCompat.getColor(this, topTextIconColor == 0 ? R.color.grey_6 : R.color.white));
        previewName.setTextColor(ContextCompat.getColor(this, bottomTextColor == 0 ? R.color.grey_6 : R.color.white));
        topTextBtn.setText(topTextIconColor == 0 ? "顶部文字：深色" : "顶部文字：白色");
        bottomTextBtn.setText(bottomTextColor == 0 ? "列表文字：深色" : "列表文字：白色");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }
}
