/*
 * Dialog that collects a recipient's name, phone and mail, plus a postal address for goods of type
 * 3, before exchanging a Goods item. Fields are prefilled with the values HabitSharedPre saved on
 * the last exchange. On a tap the input is checked in a fixed order, and the first failure shows a
 * toast and stops. A valid form is saved back, passed with the goods id to the optional
 * OnExchangeListener, and the dialog closes.
 */
package com.cytaro.silver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.model.Goods;
import com.cytaro.silver.util.ToastHelper;

public class GoodsExchangeDialog extends Dialog {
    private Context context;
    private OnExchangeListener onExchangeListener;
    private FontEdit address, mail, phone, name;

    private Button exchange;
    private Goods goods;

    public GoodsExchangeDialog(Context context, Goods goods, OnExchangeListener onExchangeListener) {
        // Uses the default dialog theme, unlike the grey-back style of the other dialogs in this
        // package.
        super(context);
        this.context = context;
        this.goods = goods;
        this.onExchangeListener = onExchangeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goods_exchange);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        exchange = findViewById(R.id.exchange);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        mail = findViewById(R.id.mail);
        address = findViewById(R.id.address);

        // A missing key yields null, and setText(null) leaves the field empty.
        name.setText(HabitSharedPre.instance().getString("goods_ex_name", null));
        phone.setText(HabitSharedPre.instance().getString("goods_ex_phone",null));
        mail.setText(HabitSharedPre.instance().getString("goods_ex_mail",null));
        address.setText(HabitSharedPre.instance().getString("goods_ex_address",null));

        // the address field is only needed for goods type 3
        if (goods.getGoodsType() == 3)
            address.setVisibility(View.VISIBLE);
        else
            address.setVisibility(View.GONE);

        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every check counts characters only; for example, a 10-digit phone such as
                // 1380013800 passes the empty check but fails the 11-character minimum.
                if (name.length() < 2) {
                    ToastHelper.show(context, "请填写正确的收件人姓名");
                    return;
                }
                if (phone.getText() == null || phone.getText().toString().equals("")) {
                    ToastHelper.show(context, "请填写手机号");
                    return;
                }
                if (phone.length() < 11) {
                    ToastHelper.show(context, "请填写正确的手机号");
                    return;
                }
                if (mail.length() < 5) {
                    ToastHelper.show(context, "请填写正确的邮箱");
                    return;
                }
                // The address rule applies only when the field is shown; for other goods types,
                // whatever the address field holds is not checked.
                if (goods.getGoodsType() == 3 && address.length() < 3) {
                    ToastHelper.show(context, "请填写正确的收货地址");
                    return;
                }

                String namestr = name.getText() == null ? "" : name.getText().toString();
                String phonestr = phone.getText() == null ? "" : phone.getText().toString();
                String mailstr = mail.getText() == null ? "" : mail.getText().toString();
                // The address is read even when hidden, so for goods that are not type 3 it
                // carries whatever value was prefilled from the last save.
                String addressstr = address.getText() == null ? "" : address.getText().toString();

                HabitSharedPre.instance().setString("goods_ex_name", namestr);
                HabitSharedPre.instance().setString("goods_ex_phone", phonestr);
                HabitSharedPre.instance().setString("goods_ex_mail", mailstr);
                // All four values are saved before the listener runs, so the next dialog prefills
                // them whatever the listener then does.
                HabitSharedPre.instance().setString("goods_ex_address", addressstr);

                if (onExchangeListener != null) {
                    onExchangeListener.onExchange(goods.getGoodsId(), namestr, phonestr, mailstr, addressstr);
                }
                dismiss();
            }
        });

    }


    /**
     * Receives the goods id and the four strings; when the goods type is not 3, the address may be
     * empty or a leftover value.
     */
    public interface OnExchangeListener {
        void onExchange(int goodsid, String name, String phone, String mail, String address);
    }
}
