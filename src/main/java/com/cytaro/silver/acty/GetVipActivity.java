/*
 * Runs the membership purchase screen. onCreate sends two requests, one for the price list and one
 * for a sale campaign, and each result ends in loadVipView, which fills the two plan cards once
 * prices are known. When a campaign is active right now, isSaleState turns on and mHandler runs a
 * countdown that updates every second. All three purchase buttons share one PaySelectDialog, which
 * uses this activity as its listener, so payment results also arrive in Success. From there a
 * WeChat request is sent, or an Alipay payment runs on a worker thread that posts its result back
 * to mHandler.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.AliPayResult;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.api.ApiGetVipPrice;
import com.cytaro.silver.api.ApiGetVipSale;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.VipSale;
import com.cytaro.silver.model.VipSet;
import com.cytaro.silver.model.WeChatPrePay;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.FontTextView;
import com.cytaro.silver.widget.PaySelectDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class GetVipActivity extends Activity implements OnApiListener{

    private View leftClick;
    private TextView leftSalePrice;
    private FontTextView leftBefore;
    private FontTextView leftUnit;

    private View rightClick;
    private TextView rightSalePrice;
    private FontTextView rightUnit;
    private FontTextView rightBefore;

    private View countDownBar;
    private FontTextView countDownBarTime;
    private FontTextView countDownBarText;

    private PaySelectDialog paySelectDialog;

    /**
     * Stays null until the first price result arrives, and loadVipView does nothing while it is
     * null.
     */
    private ArrayList<VipSet> vipSetList;

    private boolean isVip;
    private VipSale vipSale;
    /**
     * Read from the launching intent and passed to every PaySelectDialog; it is -1 when the extra
     * is absent.
     */
    private int rechargeFrom = -1;

    /**
     * Only the sale result sets this to true, and nothing resets it, so it stays on for the life
     * of the activity.
     */
    private boolean isSaleState = false;

    /**
     * The pattern has no integer digit, so 30 formats as "30.00" but 0.5 formats as ".50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat(".00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_get_vip2);
        Util.setStatusBarColor(this, R.color.dark);
        leftClick = findViewById(R.id.left_click);
        leftSalePrice = findViewById(R.id.left_sale);
        leftBefore = findViewById(R.id.left_before);
        leftUnit = findViewById(R.id.left_unit);
        rightClick = findViewById(R.id.right_click);
        rightSalePrice = findViewById(R.id.right_sale);
        rightUnit = findViewById(R.id.right_unit);
        rightBefore = findViewById(R.id.right_before);
        countDownBar = findViewById(R.id.count_down_bar);
        countDownBarTime = findViewById(R.id.cunt_down_time);
        countDownBarText = findViewById(R.id.sale_text);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Copied into the dialog only when the dialog is first built.
        rechargeFrom = getIntent().getIntExtra("rechargeFrom",-1);
        isVip = HabitSharedPre.instance().getBoolean("isVip");

        leftClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(GetVipActivity.this,"GetVip_" + "高级会员  1个月" + "_" + isSaleState);
                TCAgent.onEvent(GetVipActivity.this,"GetVip_" + "高级会员  1个月" + "_ " + Util.getTDChannel(GetVipActivity.this));
                // The dialog is built once, on the first tap of any of the three buttons, and then
                // reused; later taps only change the pay type.
                if(paySelectDialog==null){
                    paySelectDialog = new PaySelectDialog(GetVipActivity.this, 0,0,rechargeFrom,GetVipActivity.this );
                }
                if(isSaleState){
                    paySelectDialog.setPayType(2);
                }
                else {
                    paySelectDialog.setPayType(2);
                }
                if(!paySelectDialog.isShowing()) paySelectDialog.show();
            }
        });
        rightClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(GetVipActivity.this,"GetVip_" + "高级会员  12个月" + "_" + isSaleState);
                TCAgent.onEvent(GetVipActivity.this,"GetVip_" + "高级会员  12个月" + " " + Util.getTDChannel(GetVipActivity.this));

                if(paySelectDialog==null){
                    paySelectDialog = new PaySelectDialog(GetVipActivity.this, 0,0,rechargeFrom,GetVipActivity.this );
                }
                // Selects pay type 7 while a sale is running and 3 otherwise.
                if(isSaleState){
                    paySelectDialog.setPayType(7);
                }
                else {
                    paySelectDialog.setPayType(3);
                }
                if(!paySelectDialog.isShowing()) paySelectDialog.show();
            }
        });
        findViewById(R.id.forever_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(GetVipActivity.this,"GetVip_" + "高级会员  12个月" + "_" + isSaleState);
                TCAgent.onEvent(GetVipActivity.this,"GetVip_" + "高级会员  12个月" + " " + Util.getTDChannel(GetVipActivity.this));

                if(paySelectDialog==null){
                    paySelectDialog = new PaySelectDialog(GetVipActivity.this, 0,0, rechargeFrom,GetVipActivity.this );
                }
                // This button always uses pay type 7, whatever the sale state.
                paySelectDialog.setPayType(7);
                if(!paySelectDialog.isShowing()) paySelectDialog.show();
            }
        });

        isVip = HabitSharedPre.instance().getBoolean("isVip");
        // The two responses may arrive in either order. If the sale result comes first,
        // loadVipView returns early and the sale prices show once the price list arrives. If
        // prices come first, the cards are filled and then redrawn after the sale result.
        HttpRestClient.api(new ApiGetVipPrice(),GetVipActivity.this);
        HttpRestClient.api(new ApiGetVipSale(),GetVipActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this,this.getClass().getSimpleName());
    }

    private void loadVipView(){
        if(vipSetList == null) return;

        // Members see neither the countdown nor the purchase section, but the cards are still
        // filled below.
        if(isVip) {
            countDownBar.setVisibility(View.GONE);
            findViewById(R.id.vip_get).setVisibility(View.GONE);
        }
        else{
            findViewById(R.id.vip_get).setVisibility(View.VISIBLE);
            if(isSaleState){
                countDownBar.setVisibility(View.VISIBLE);
            }
            else {
                countDownBar.setVisibility(View.GONE);
            }
        }
        // The first entry drives the left card and the second drives the right card. Further
        // entries are ignored, and a missing entry leaves its card unchanged.
        if(vipSetList.size() >0){
            VipSet vipSet = vipSetList.get(0);
            leftClick.setTag(vipSet);
            // During a sale, fixed display prices replace the server price on both cards.
            if(isSaleState) {
                leftSalePrice.setText("¥ 12.00");
            }
            else {
                leftSalePrice.setText("¥ " + decimalFormat.format(vipSet.getPrice()));
            }
            leftUnit.setText(vipSet.getUnit());
        }
        if(vipSetList.size() >1){
            VipSet vipSet = vipSetList.get(1);
            rightClick.setTag(vipSet);
            if(isSaleState){
                rightSalePrice.setText("¥ 47.00");
            }
            else {
                // Unit and subtext are set here only outside a sale; during a sale, Success fills
                // them from vipSale.
                rightUnit.setText(vipSet.getUnit());
                rightSalePrice.setText("¥ " + decimalFormat.format(vipSet.getPrice()));
                // The saving is truncated to whole yuan: a before-price of 98.0 and a price of
                // 68.5 give 29.5, which shows as 29.
                rightBefore.setText("超值！优惠"+(int)(vipSet.getSaleBeforePrice()-vipSet.getPrice())+"元");
            }
        }
    }

    @Override
    public void Success(String name, Object obj) {
        if(name.equals("habit/getVipPrice")){
            ArrayList<VipSet> list = (ArrayList<VipSet>) obj;
            // The list is replaced rather than appended, so a repeated response does not duplicate
            // the cards.
            if(vipSetList == null) vipSetList = new ArrayList<>();
            vipSetList.clear();
            vipSetList.addAll(list);
            loadVipView();
        }
        else if(name.equals("habit/getVipSale")){
            vipSale = (VipSale) obj;
            if(vipSale == null) return;
            long currentTime = new Date().getTime();
            // The sale counts only when it is activated and the current epoch milliseconds lie
            // strictly between its start and end times.
            if(vipSale.isActivate() && currentTime > vipSale.getStartTime() && currentTime < vipSale.getEndTime()){
                isSaleState = true;
                rightBefore.setText(vipSale.getRightSubText());
                rightUnit.setText(vipSale.getRightUnit());
                countDownBarText.setText(vipSale.getSaleText());
                // Starts the countdown; each tick of message 0 schedules the next.
                if(mHandler != null) mHandler.sendEmptyMessage(0);
            }
            loadVipView();
        }
        else if(name.equals("habit/wxPrePay")){   // 微信支付
            // The user is marked for refresh before the payment outcome is known, because this
            // screen gets no WeChat result back.
            Application.tempNeedRefreshUser = true;
            WeChatPrePay prePay = (WeChatPrePay) obj;
            PayReq request = new PayReq();
            request.appId = prePay.getAppId();
            request.partnerId = prePay.getMch_id();
            request.prepayId= prePay.getPrepayid();
            request.packageValue = prePay.getPackageValue();
            request.nonceStr= prePay.getNonce_str();
            // PayReq expects the timestamp as a string, so the number is concatenated onto "".
            request.timeStamp= "" + prePay.getTimestamp();
            request.sign= prePay.getSign();
            Application.api.sendReq(request);
        }
        else if(name.equals("habit/alipay")){   // 支付宝pay
            // payRunnable reads orderInfo from this field. payV2 blocks, so it must run off the
            // main thread.
            orderInfo = (String) obj;
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
        else if(name.equals("habit/getPaysapiUrl")){
        }
    }

    @Override
    public void Failed(String name, String msg) {
        ToastHelper.show(this,msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Clears the shared tempUser when the screen closes.
        Application.tempUser = null;
        if(mHandler != null){
            // Removes the pending countdown tick and any queued payment message so none is handled
            // after destroy.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if(paySelectDialog != null){
            paySelectDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 必须异步调用
     */
    String orderInfo="";
    /**
     * Runs on the worker thread started from Success. It passes the whole payV2 result map to the
     * handler as message 30, which parses it on the handler's thread.
     */
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            PayTask alipay = new PayTask(GetVipActivity.this);
            Map<String,String> result = alipay.payV2(orderInfo,true);
            LogHelper.i(getClass(),"payRunnable result = " + result.toString());
            Message msg = new Message();
            msg.what = 30;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to that
     * thread's looper. It overrides dispatchMessage, so every message goes through this switch.
     */
    private Handler mHandler = new Handler(){
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0: // countdown
                {
                    long currentTime = new Date().getTime();
                    // Remaining time is split into units. For example, 3,725,000 ms left gives
                    // 3725 s, 62 min and 1 h, shown as "01:02:05". Hours wrap modulo 24, so whole
                    // days are dropped.
                    long secondTemp = (vipSale.getEndTime()-currentTime)/1000;
                    long minuteTemp = secondTemp/60;
                    long hourTemp = minuteTemp/60;
                    long second = secondTemp%60;
                    long minute = minuteTemp%60;
                    long hour = hourTemp%24;
                    String hourText =""+hour;
                    String minuteText =""+minute;
                    String secondText =""+second;
                    // Values below 10 get a leading zero, so the display keeps two digits per
                    // field.
                    if(hour<10) hourText = "0" + hour;
                    else if(hour==0) hourText = "00";
                    if(minute<10) minuteText = "0" + minute;
                    else if(minute==0) minuteText = "00";
                    if(second<10) secondText = "0" + second;
                    else if(second==0) secondText = "00";
                    
                    countDownBarTime.setText(hourText + ":" +minuteText +":"+secondText);
					// The countdown stops and hides the bar only when the displayed hour, minute
					// and second are all zero; otherwise it is posted again one second later.
					if(hour == 0 && hour == minute&& minute==second){
                        countDownBar.setVisibility(View.GONE);
                    }
                    else {
                        mHandler.sendEmptyMessageDelayed(0,1000);
                    }
                }
                break;
                case 30: {
                    // Status 6001 produces no toast, and any status other than 9000 or 6001 shows
                    // a payment-failed toast.
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastHelper.show(GetVipActivity.this, "支付成功");
                        // Tells the rest of the app to reload the user after a confirmed payment.
                        Application.tempNeedRefreshUser = true;
                    } else {
                        if(TextUtils.equals(resultStatus, "6001")) {}
                        else {
                            ToastHelper.show(GetVipActivity.this, "支付失败");
                        }
                    }
                    break;
                }
            }
        }
    };
}
