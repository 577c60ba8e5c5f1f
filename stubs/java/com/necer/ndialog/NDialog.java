// Stand-in for the NDialog builder library: create(100) a confirm dialog, create(200) an input
// dialog, create(300) a list dialog, each a real android.app.AlertDialog whose choice reaches the
// app's listener (which: 1 positive, 0 negative).
package com.necer.ndialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class NDialog {
    private static final int CONFIRM = 100;
    private static final int INPUT = 200;
    private static final int LIST = 300;

    private Context context;

    private String title;
    private int titleColor = 0xff000000;
    private int titleSize = 17;
    private String message;
    private int messageColor = 0xff707070;
    private int messageSize = 15;
    private String positiveButtonText;
    private int positiveTextColor = 0xff000000;
    private String negativeButtonText;
    private int negativeTextColor = 0xff000000;
    /**
     * Stored but never read, so the buttons keep AlertDialog's own placement, while the library
     * lays them out centred when this is set.
     */
    private boolean buttonCenter;
    private int buttonSize = 14;
    private boolean cancleable = true;

    private String inputText = "";
    private int inputTextColor = 0xff000000;
    private int inputTextSize = 15;
    private int inputType;
    private int inputLineColor = 0xff000000;

    private String[] items;
    private int itemGravity;
    private int itemColor = 0xff000000;
    private int itemHeigh = 50;
    private int itemSize = 14;
    private int dividerHeigh = 1;
    private int dividerColor = 0xffc1c1c1;
    private boolean hasDivider = true;
    private ListAdapter adapter;

    private OnConfirmListener onConfirmListener;
    private OnInputListener onInputListener;
    private OnChoiceListener onChoiceListener;

    public NDialog(Context context) {
        this.context = context;
    }

    public NDialog setTitle(String title) { this.title = title; return this; }

    public NDialog setTitleColor(int titleColor) { this.titleColor = titleColor; return this; }

    public NDialog setTitleSize(int titleSize) { this.titleSize = titleSize; return this; }

    public NDialog setMessage(String message) { this.message = message; return this; }

    public NDialog setMessageColor(int messageColor) { this.messageColor = messageColor; return this; }

    public NDialog setMessageSize(int messageSize) { this.messageSize = messageSize; return this; }

    public NDialog setPositiveButtonText(String text) { this.positiveButtonText = text; return this; }

    public NDialog setPositiveTextColor(int color) { this.positiveTextColor = color; return this; }

    public NDialog setNegativeButtonText(String text) { this.negativeButtonText = text; return this; }

    public NDialog setNegativeTextColor(int color) { this.negativeTextColor = color; return this; }

    public NDialog setButtonCenter(boolean buttonCenter) { this.buttonCenter = buttonCenter; return this; }

    public NDialog setButtonSize(int buttonSize) { this.buttonSize = buttonSize; return this; }

    public NDialog setCancleable(boolean cancleable) { this.cancleable = cancleable; return this; }

    public NDialog setInputText(String inputText) { this.inputText = inputText; return this; }

    public NDialog setInputTextColor(int color) { this.inputTextColor = color; return this; }

    public NDialog setInputTextSize(int size) { this.inputTextSize = size; return this; }

    public NDialog setInputType(int inputType) { this.inputType = inputType; return this; }

    public NDialog setInputLineColor(int color) { this.inputLineColor = color; return this; }

    public NDialog setItems(String[] items) { this.items = items; return this; }

    public NDialog setItemGravity(int gravity) { this.itemGravity = gravity; return this; }

    public NDialog setItemColor(int color) { this.itemColor = color; return this; }

    public NDialog setItemHeigh(int heigh) { this.itemHeigh = heigh; return this; }

    public NDialog setItemSize(int size) { this.itemSize = size; return this; }

    public NDialog setDividerHeigh(int heigh) { this.dividerHeigh = heigh; return this; }

    public NDialog setDividerColor(int color) { this.dividerColor = color; return this; }

    public NDialog setHasDivider(boolean hasDivider) { this.hasDivider = hasDivider; return this; }

    // A null adapter means the rows are built from setItems.
    public NDialog setAdapter(ListAdapter adapter) { this.adapter = adapter; return this; }

    public NDialog setOnConfirmListener(OnConfirmListener l) { this.onConfirmListener = l; return this; }

    public NDialog setOnInputListener(OnInputListener l) { this.onInputListener = l; return this; }

    public NDialog setOnChoiceListener(OnChoiceListener l) { this.onChoiceListener = l; return this; }

    public AlertDialog create(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancleable);
        if (title != null) builder.setTitle(title);

        if (type == LIST) {
            ListAdapter listAdapter = adapter != null ? adapter : new ArrayAdapter<String>(context, 0, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView cell = convertView != null ? (TextView) convertView : new TextView(getContext());
                    cell.setText(getItem(position));
                    cell.setGravity(itemGravity);
                    cell.setTextColor(itemColor);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemSize);
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(itemHeigh)));
                    return cell;
                }
            };
            builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onChoiceListener != null) {
                        String text = items != null && which < items.length ? items[which] : null;
                        onChoiceListener.onClick(text, which);
                    }
                }
            });
        } else if (type == INPUT) {
            final EditText editText = new EditText(context);
            editText.setText(inputText);
            editText.setTextColor(inputTextColor);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, inputTextSize);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
            editText.setBackgroundTintList(ColorStateList.valueOf(inputLineColor));
            LinearLayout box = new LinearLayout(context);
            int pad = dp(20);
            box.setPadding(pad, pad / 2, pad, 0);
            box.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            builder.setView(box);
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onInputListener != null) {
                        onInputListener.onClick(editText.getText().toString(),
                                which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
                    }
                }
            };
            setButtons(builder, click);
        } else {
            if (message != null) builder.setMessage(message);
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onConfirmListener != null) {
                        onConfirmListener.onClick(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
                    }
                }
            };
            setButtons(builder, click);
        }

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                styleText((TextView) dialog.findViewById(titleId), titleColor, titleSize);
                styleText((TextView) dialog.findViewById(android.R.id.message), messageColor, messageSize);
                styleText(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveTextColor, buttonSize);
                styleText(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeTextColor, buttonSize);
                ListView listView = dialog.getListView();
                if (listView != null) {
                    listView.setDivider(hasDivider ? new ColorDrawable(dividerColor) : null);
                    listView.setDividerHeight(hasDivider ? dp(dividerHeigh) : 0);
                }
            }
        });
        return dialog;
    }

    private void setButtons(AlertDialog.Builder builder, DialogInterface.OnClickListener click) {
        if (positiveButtonText != null) builder.setPositiveButton(positiveButtonText, click);
        if (negativeButtonText != null) builder.setNegativeButton(negativeButtonText, click);
    }

    private void styleText(TextView view, int color, int size) {
        if (view == null) return;
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public interface OnConfirmListener {
        void onClick(int which);
    }

    public interface OnInputListener {
        void onClick(String inputText, int which);
    }

    public interface OnChoiceListener {
        void onClick(String text, int which);
    }
}
