/*
 * Offers WeChat, Alipay and, for deposits, a web pay channel. Each choice logs a TCAgent event,
 * dismisses the dialog and sends one request through HttpRestClient to the caller's OnApiListener.
 * The four-argument constructor sets isDeposit, which shows the web option and sends requests
 * without rechargeFrom. The five-argument constructor leaves isDeposit false, hides that option
 * and passes rechargeFrom along. Cancel, an outside tap or the back key send nothing.
 */
package com.cytaro.silver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.api.ApiAliPay;
import com.cytaro.silver.api.ApiWxPrePay;
import com.cytaro.silver.api.ApigetPaysapiDepositUrl;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;

/**
 * Lets the user pick how to pay, then requests the order for the current pay type; the reply goes
 * to the caller's OnApiListener. The deposit constructor (without rechargeFrom) also offers the
 * pay-url channel.
 */
public class PaySelectDialog extends Dialog {
    private Context context;
    private int payType;
    private int habitId;
    private int rechargeFrom;
    /**
     * Set only by the four-argument constructor; it decides both which buttons are visible and
     * which request constructors are used.
     */
    private boolean isDeposit;
    private OnApiListener listener;

    public PaySelectDialog(Context context, int payType, int habitId, OnApiListener listener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.payType = payType;
        this.habitId = habitId;
        this.listener = listener;
        this.isDeposit = true;
    }

    public PaySelectDialog(Context context, int payType, int habitId, int rechargeFrom, OnApiListener listener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.payType = payType;
        this.habitId = habitId;
        this.rechargeFrom = rechargeFrom;
        this.listener = listener;
    }

    /**
     * Can be called after the dialog is shown: the click handlers read payType at tap time, so the
     * latest value is the one sent.
     */
    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_select);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        // GONE rather than INVISIBLE, so the hidden option leaves no gap in the layout.
        findViewById(R.id.url_pay).setVisibility(isDeposit ? View.VISIBLE : View.GONE);

        findViewById(R.id.wechat_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "PaySelect_支付方式  微信支付 " + payType);
                // The dialog closes before the request is sent, so the reply is handled by the
                // listener alone.
                dismiss();
                if (isDeposit)
                    HttpRestClient.api(new ApiWxPrePay(context, payType, habitId), listener);
                else
                    HttpRestClient.api(new ApiWxPrePay(context, payType, habitId, rechargeFrom), listener);
            }
        });

        findViewById(R.id.ali_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "PaySelect_支付方式  支付宝 " + payType);
                dismiss();
                if (isDeposit)
                    HttpRestClient.api(new ApiAliPay(context, payType, habitId), listener);
                else
                    HttpRestClient.api(new ApiAliPay(context, payType, habitId, rechargeFrom), listener);
            }
        });

        findViewById(R.id.url_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "PaySelect_支付方式  网页支付 " + payType);
                dismiss();
                // The web channel takes no context or rechargeFrom but adds the alipayId string
                // kept in HabitSharedPre. It can only be reached in deposit mode, because the
                // button is hidden otherwise.
                HttpRestClient.api(new ApigetPaysapiDepositUrl(payType, habitId,
                        HabitSharedPre.instance().getString("alipayId")), listener);
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
