/*
 * Activity that receives WeChat SDK callbacks and finishes itself after a response. Both onCreate
 * and onNewIntent pass the incoming Intent to the shared Application.api, which calls back into
 * onReq or onResp. On a successful response the returned code is stored in the static
 * Application.WechatLoginCode for other code to read. Cancellation shows a toast, and other
 * outcomes are only logged.
 */
package com.cytaro.silver.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.ToastHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        // Exceptions from parsing the launch Intent are caught and printed, so a bad Intent leaves
        // the activity open instead of crashing it.
        try {
            Application.api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery. Unlike onCreate, this call
        // is not wrapped in a try block.
        setIntent(intent);
        Application.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Every incoming request shows its type in a toast. The two known message commands then
        // get a second, longer toast, and other types get nothing more.
        Toast.makeText(this, "baseReq.getType = " + baseReq.getType(), Toast.LENGTH_SHORT).show();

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
        switch (baseResp.errCode) {
            //发送成功
            case BaseResp.ErrCode.ERR_OK:
                // This cast assumes that any successful response reaching this activity is a
                // SendAuth.Resp.
                SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
                //获取微信传回的code
                Application.WechatLoginCode = newResp.code;
                LogHelper.i(this.getClass(), "wechat newResp.code received");
                break;
            //发送取消
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogHelper.i(this.getClass(), "wechat BaseResp.ErrCode.ERR_USER_CANCEL");
                ToastHelper.show(this, "已取消");
                break;
            //发送被拒绝
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogHelper.i(this.getClass(), "wechat BaseResp.ErrCode.ERR_AUTH_DENIED");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                LogHelper.i(this.getClass(), "wechat BaseResp.ErrCode.ERR_UNSUPPORT");
                break;
            //其他错误码
            default:
                LogHelper.i(this.getClass(), "wechat BaseResp.ErrCode = " + baseResp.errCode);
                break;
        }
        // Reached for every error code, so the activity always closes once a response is handled.
        this.finish();
    }
}
