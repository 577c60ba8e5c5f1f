/*
 * Activity that receives WeChat pay callbacks and finishes after a response. Intents from onCreate
 * and onNewIntent go to Application.api, which calls onReq or onResp. Only pay-type responses
 * change the static Application.WechatPayRequest flag, which other code reads for the outcome. A
 * toast reports success or failure.
 */
package com.cytaro.silver.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.ToastHelper;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
        // A failure while handling the launch Intent is printed and swallowed, and the activity
        // stays open.
        try {
        	Application.api.handleIntent(this.getIntent(), this);
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // Replacing the stored Intent means getIntent() returns the latest delivery.
            setIntent(intent);
            Application.api.handleIntent(intent, this);
        }

        @Override
        public void onReq(BaseReq baseReq) {
        	// The request type is always toasted, and the two message commands get a second,
        	// longer toast.
        	Toast.makeText(this, "baseReq.getType = " + String.valueOf(baseReq.getType()), Toast.LENGTH_SHORT).show();
        	switch (baseReq.getType()) {
        		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
        			Toast.makeText(this, "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX", Toast.LENGTH_LONG).show();
        		break;
        		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
        			Toast.makeText(this, "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX", Toast.LENGTH_LONG).show();
        		break;
        		}
        }

        @Override
        public void onResp(BaseResp baseResp) {
            LogHelper.i(this.getClass(), "wechat errCode = " + baseResp.errCode);
            LogHelper.i(this.getClass(), "wechat getType = " + baseResp.getType());
            // Responses of other types are only logged, and WechatPayRequest keeps its earlier
            // value.
            if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // Only errCode 0 counts as success; cancellation and every other code set the flag
                // to false.
                if (baseResp.errCode == 0) {
                    Application.WechatPayRequest = true;
                    ToastHelper.show(this, "支付成功");
                } else {
                    Application.WechatPayRequest = false;
                    ToastHelper.show(this, "支付失败");
                }
            }
            // Runs on every response path, so the activity closes even for responses that are not
            // payments.
            this.finish();
        }
}
