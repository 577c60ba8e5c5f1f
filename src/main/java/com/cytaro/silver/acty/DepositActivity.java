/*
 * Shows the commitment-deposit screen for the habit held in Application.tempDepositHabit and lets
 * the user pick an amount and pay it. onCreate reads that habit and chooses which of three layouts
 * is visible (unpaid, paid, refund) from its recharge flag and state. It also wires the amount
 * picker, which updates currentDepositNum and currentDepositType together. Tapping pay opens a
 * PaySelectDialog built with this activity as its listener. Success then routes by API name to a
 * WeChat PayReq, an Alipay PayTask on a background thread, or a POST to a returned pay URL.
 * Background results return through payHandler, and a finished WeChat payment is picked up in
 * onResume through Application.WechatPayRequest.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.necer.ndialog.NDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.AliPayResult;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.api.PayRequest;
import com.cytaro.silver.model.GetPayUrl;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.model.WeChatPrePay;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.FontTextView;
import com.cytaro.silver.widget.PaySelectDialog;

import java.util.Map;

public class DepositActivity extends Activity implements OnApiListener {

    private Habit habit;

    private FontTextView habitTitle;
    private FontTextView sendVipTitle;
    private TextView sendVipIcon;

    private View depositNumSelectLayout;
    private TextView depositNum;

    private View payedLayout;
    private View unPayLayout;
    private View refundLayout;

    private FontTextView refundTitle;

    private FontTextView refundText;

    /**
     * The defaults match the first picker item (amount 5, type 1). The choice listener always
     * changes both together, and the type is what the pay dialog receives.
     */
    private int currentDepositNum = 5;
    private int currentDepositType = 1;

    /**
     * Created on the first pay tap and reused after that; dismissed and cleared in onDestroy.
     */
    private PaySelectDialog paySelectDialog;
    /**
     * Assigned by the habit/getPaysapiDepositUrl success just before sendPostTask starts, which
     * reads its URL and params.
     */
    private GetPayUrl payUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_deposit);
        Util.setStatusBarColor(this, R.color.dark);

        habitTitle = findViewById(R.id.title);
        sendVipTitle = findViewById(R.id.send_vip_title);
        sendVipIcon = findViewById(R.id.send_vip_icon);

        depositNumSelectLayout = findViewById(R.id.deposit_num_select);
        depositNum = findViewById(R.id.deposit_num);

        unPayLayout = findViewById(R.id.unpay_layout);
        payedLayout = findViewById(R.id.payed_layout);
        refundLayout = findViewById(R.id.refund_layout);

        refundTitle = findViewById(R.id.refund_title);

        refundText = findViewById(R.id.refund_text);


        // The habit arrives through a static field on Application, not through the Intent. Without
        // it nothing on this screen can be filled in.
        habit = Application.tempDepositHabit;


        // finish() only schedules the close, so the return is what stops the rest of onCreate from
        // dereferencing the null habit.
        if (null == habit) {
            finish();
            ToastHelper.show(this, "发生异常，无法获取到目标数据");
            return;
        }

        habitTitle.setText(habit.getName() + " | 习惯激励计划");
        sendVipTitle.setText("再赠送7天VIP");




        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDepositClick();
            }
        });

        findViewById(R.id.vip_shower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(DepositActivity.this, "Deposit_契约金  查看VIP");

                Intent intent = new Intent(DepositActivity.this, GetVipActivity.class);
                startActivity(intent);
            }
        });


        depositNumSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(DepositActivity.this, "Deposit_契约金  金额选择");

                final String[] items = {"5元", "20元  相信自己", "50元  必须达成", "100元  对自己狠一点！"};
                NDialog nDialog = new NDialog(DepositActivity.this);
                nDialog.setItems(items)
                        .setItemGravity(Gravity.CENTER)
                        .setItemColor(Color.parseColor("#0d6557"))
                        .setItemHeigh(50)
                        .setItemSize(14)
                        .setDividerHeigh(1)
                        .setAdapter(null)
                        .setDividerColor(Color.parseColor("#c1c1c1"))
                        .setHasDivider(true)
                        .setOnChoiceListener(new NDialog.OnChoiceListener() {
                            @Override
                            public void onClick(String string, int which) {

                                // which is the index into items, so tapping "50元" (index 2) gives
                                // amount 50 and type 12. An index outside 0..3 keeps the previous
                                // pair but still rewrites the label.
                                if (which == 0) {
                                    currentDepositNum = 5;
                                    currentDepositType = 1;
                                } else if (which == 1) {
                                    currentDepositNum = 20;
                                    currentDepositType = 11;
                                } else if (which == 2) {
                                    currentDepositNum = 50;
                                    currentDepositType = 12;
                                } else if (which == 3) {
                                    currentDepositNum = 100;
                                    currentDepositType = 13;
                                }
                                // Appending "" turns the int into text; calling setText with a
                                // bare int would be read as a string resource id.
                                depositNum.setText(currentDepositNum + "");

                                TCAgent.onEvent(DepositActivity.this, "Deposit_契约金  金额选择确定");
                            }
                        })
                        .create(300).show();
            }
        });

        // Two inputs pick the layout: whether the deposit was paid, and the habit state. Paid and
        // in progress shows payedLayout; paid and done shows refundLayout, with wording that
        // depends on isRefund; unpaid and in progress shows unPayLayout. No other combination sets
        // visibility here, so those keep the layout file's defaults.
        if (habit.isRechargeSucceed()) {
            //充值成功了


            if (habit.getState() == Habit.HABIT_STATE_ING) {
                payedLayout.setVisibility(View.VISIBLE);
                unPayLayout.setVisibility(View.GONE);
                refundLayout.setVisibility(View.GONE);

            } else if (habit.getState() == Habit.HABIT_STATE_DONE) {
                //目标成功
                payedLayout.setVisibility(View.GONE);
                unPayLayout.setVisibility(View.GONE);
                refundLayout.setVisibility(View.VISIBLE);

                if (habit.isRefund()) {
                    //成功且退款了
                    refundTitle.setText("契约金已归还");
                    refundText.setText("恭喜您完成了该目标。\n您缴纳的契约金，已原路退款到您的微信或支付宝账户。\n\n如果出现极小概率退款未到账的情况，请您放心。您可以将您的ID和实际情况，以邮件形式发送到service@helpdesk.example。我们的客服人员会在1-3个工作日内加急处理，并以邮件形式答复您处理结果。");

                } else {
                    refundTitle.setText("契约金退款中...");
                    refundText.setText("恭喜您完成了该目标。\n您缴纳的契约金，正在处理退款中。\n遇到任何问题，请通过设置中的意见反馈联系我们，并留下联系方式。");

                }

            } else if (habit.getState() == Habit.HABIT_STATE_FAIL) {

            } else if (habit.getState() == Habit.HABIT_STATE_ABANDON) {

            }


        } else {
            if (habit.getState() == Habit.HABIT_STATE_ING) {
                //进行中，尚未充值
                payedLayout.setVisibility(View.GONE);
                unPayLayout.setVisibility(View.VISIBLE);
                refundLayout.setVisibility(View.GONE);


                HabitSharedPre.instance().getString("alipayId");

            } else if (habit.getState() == Habit.HABIT_STATE_DONE) {
                //目标成功了但是因为各种原因还是没充值，


            } else if (habit.getState() == Habit.HABIT_STATE_FAIL) {


            } else if (habit.getState() == Habit.HABIT_STATE_ABANDON) {

            }

        }
    }

    /**
     * The dialog is built once with the type current at the first tap, but the user may pick
     * another amount later, so setPayType runs on every tap. The show call and its analytics event
     * are guarded by isShowing, so repeated taps do not reopen it.
     */
    private void payDepositClick() {
        if (paySelectDialog == null) {
            paySelectDialog = new PaySelectDialog(this, currentDepositType, habit.getHabitId(), this);
        }

        paySelectDialog.setPayType(currentDepositType);

        if (!paySelectDialog.isShowing()) {
            paySelectDialog.show();
            TCAgent.onEvent(DepositActivity.this, "Deposit_契约金  支付方式选择");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());


        // The flag is reset before the views change, so each reported WeChat payment switches to
        // the paid layout only once, not on every later resume.
        if (Application.WechatPayRequest) {
            //微信充值完成回调
            Application.WechatPayRequest = false;

            payedLayout.setVisibility(View.VISIBLE);
            unPayLayout.setVisibility(View.GONE);
            refundLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public void Success(String apiName, Object data) {
        // Each branch casts data to the type its endpoint delivers, so the API name and the
        // payload type must stay paired.
        if (apiName.equals("habit/getPaysapiDepositUrl")) {
            payUrl = (GetPayUrl) data;
            // Raises a shared flag that other screens can read to reload user data.
            Application.tempNeedRefreshUser = true;
            // The POST blocks on the network, so it runs off the main thread and reports back
            // through payHandler.
            new Thread(sendPostTask).start();

        } else if (apiName.equals("habit/wxPrePay")) {
            WeChatPrePay weChatPrePay = (WeChatPrePay) data;

            PayReq request = new PayReq();
            request.appId = weChatPrePay.getAppId();
            request.partnerId = weChatPrePay.getMch_id();
            request.prepayId = weChatPrePay.getPrepayid();
            request.packageValue = weChatPrePay.getPackageValue();
            request.nonceStr = weChatPrePay.getNonce_str();
            // Appending to "" converts the timestamp into the String field that PayReq uses.
            request.timeStamp = "" + weChatPrePay.getTimestamp();
            request.sign = weChatPrePay.getSign();

            // Only hands the request to WeChat; the outcome is not returned here and is instead
            // detected later in onResume through Application.WechatPayRequest.
            Application.api.sendReq(request);

            Application.tempNeedRefreshDetail = true;

        } else if (apiName.equals("habit/alipay")) {
            // Kept in a field because payRunnable reads it when its thread runs.
            orderInfo = (String) data;

            // payV2 blocks while Alipay is in front, so it must not run on the main thread.
            Thread thread = new Thread(payRunnable);
            thread.start();
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        ToastHelper.show(this, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing while the activity is being destroyed keeps the dialog's window from
        // outliving it; clearing the field drops the reference.
        if (null != paySelectDialog) {
            paySelectDialog.dismiss();
            paySelectDialog = null;
        }
    }


    String orderInfo = "";
    /**
     * 跳转支付宝的线程
     */
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(DepositActivity.this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);

            LogHelper.i(getClass(), "payRunnable result = " + result.toString());

            Message msg = new Message();
            // 30 is the tag that handleMessage switches on to recognise an Alipay result; the
            // result map travels in obj.
            msg.what = 30;
            msg.obj = result;
            payHandler.sendMessage(msg);
        }
    };

    /**
     * 向支付地址发送请求的线程
     */
    Runnable sendPostTask = new Runnable() {
        @Override
        public void run() {
            // Blocking call, hence the worker thread; payUrl must already be set by Success before
            // this starts.
            String result = PayRequest.sendPost(payUrl.getUrl(), payUrl.getParam());

            LogHelper.i(getClass(), "sendPostTask result = " + result);

            // The response goes in a Bundle under "value", and what keeps its default of 0.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("value", result);
            msg.setData(bundle);
            payHandler.sendMessage(msg);
        }
    };


    /**
     * This Handler is created while the activity is built on the main thread, so handleMessage
     * runs there and may touch views. Only what == 30 has a case; other messages pass through with
     * no action.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 30://sdk
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastHelper.show(DepositActivity.this, "支付成功");

                        // The same switch to the paid layout that onResume does for WeChat.
                        payedLayout.setVisibility(View.VISIBLE);
                        unPayLayout.setVisibility(View.GONE);
                        refundLayout.setVisibility(View.GONE);


                        // Raises a shared flag that other screens can read to reload habit detail.
                        Application.tempNeedRefreshDetail = true;
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，
                        // 最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "6001")) {
                            //用户取消，不提示
                        } else {
                            // Shown for every status except 9000 and 6001, so the pending 8000
                            // case is also reported as a failure here.
                            ToastHelper.show(DepositActivity.this, "支付失败");
                        }
                    }
                    break;
            }
        }
    };
}
