/*
 * Two requests drive the screen, each started by a button that disables itself until its reply
 * comes. The code reply re-enables its button and relabels it for resending. The bind reply stores
 * the returned number and closes the screen. Success and Failed tell the replies apart by path, so
 * each path string here must match the one its request reports.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.api.ApiBindPhoneNumber;
import com.cytaro.silver.api.ApiSmsCodeByBind;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.FontButton;

/**
 * Binds a phone number: an SMS code by bind, then the number with the code. The bound number is
 * stored as "phone", which MoreSetActivity shows when it resumes.
 */
public class BindPhoneActivity extends Activity implements OnApiListener {

    private EditText phoneEdit, codeEdit;
    private FontButton getCodeBtn, bindBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_bind_phone);
        Util.setStatusBarColor(this);

        phoneEdit = findViewById(R.id.phone_input);
        codeEdit = findViewById(R.id.code);
        getCodeBtn = findViewById(R.id.get_code);
        bindBtn = findViewById(R.id.bind);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPhone()) {
                    getCodeBtn.setEnabled(false);
                    // The raw text is sent untrimmed, once checkPhone has passed.
                    HttpRestClient.api(new ApiSmsCodeByBind(phoneEdit.getText().toString()), BindPhoneActivity.this);
                }
            }
        });

        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkPhone()) {
                    return;
                }
                if (TextUtils.isEmpty(codeEdit.getText())) {
                    ToastHelper.show(BindPhoneActivity.this, "请填写验证码");
                } else if (codeEdit.length() < 4) {
                    ToastHelper.show(BindPhoneActivity.this, "请填写正确的验证码");
                } else {
                    bindBtn.setEnabled(false);
                    HttpRestClient.api(new ApiBindPhoneNumber(phoneEdit.getText().toString(), codeEdit.getText().toString()), BindPhoneActivity.this);
                }
            }
        });
    }

    private boolean checkPhone() {
        // Checks only emptiness and a minimum length. A 10-character entry is rejected, and any 11
        // or more characters pass.
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastHelper.show(this, "请填写手机号");
            return false;
        } else if (phoneEdit.length() < 11) {
            ToastHelper.show(this, "请填写正确的手机号");
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same simple class name, so each visit is
        // reported as one page.
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    public void Success(String path, Object object) {
        if (path.equals("habit/getSmsCodeByBind")) {
            getCodeBtn.setEnabled(true);
            // The button is usable again at once, so the user can ask for another code right away;
            // the new label marks it as a resend.
            getCodeBtn.setText("重新获取");
            ToastHelper.show(this, "验证码已发送");
        } else if (path.equals("habit/bindPhoneNumber")) {
            // The parser returns the number the server bound.
            HabitSharedPre.instance().setString("phone", (String) object);
            ToastHelper.show(this, "绑定成功");
            finish();
        }
    }

    @Override
    public void Failed(String path, String message) {
        // The message is shown for either request, but only the failed request's button is
        // re-enabled; the other keeps its state.
        ToastHelper.show(this, message);
        if (path.equals("habit/getSmsCodeByBind")) {
            getCodeBtn.setEnabled(true);
        } else if (path.equals("habit/bindPhoneNumber")) {
            bindBtn.setEnabled(true);
        }
    }
}
