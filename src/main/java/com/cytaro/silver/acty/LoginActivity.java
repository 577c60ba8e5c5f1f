/*
 * Lets a user sign in with either a phone number and SMS code or an account and password, then
 * stores the returned user in HabitSharedPre and opens MainActivity. Button listeners check the
 * fields and send an Api request through HttpRestClient, with this activity as the listener. The
 * reply comes back to Success or Failed, which choose a branch by request path and reset the
 * progress of the matching button. A successful code request starts a one-second countdown on
 * mHandler. That countdown shares codeCountDown with the phone-field watcher, which keeps the code
 * button disabled while it runs. An unregistered account can be signed up from a dialog, and it
 * then lands in the same success branch as an account login.
 */
package com.cytaro.silver.acty;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.api.ApiAccountLogin;
import com.cytaro.silver.api.ApiAccountSignUp;
import com.cytaro.silver.api.ApiPhoneLogin;
import com.cytaro.silver.api.ApiSmsCode;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.User;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.util.ViewUtil;
import com.cytaro.silver.widget.FastSignUpDialog;
import com.cytaro.silver.widget.loadingButton.CircularProgressButton;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity implements OnApiListener {

    private EditText phoneEdit, codeEdit, accountEdit, passwordEdit;
    private CircularProgressButton getCodeBtn, loginPhoneBtn, loginAccountBtn;
    /**
     * Length of the SMS code countdown in one-second ticks; codeCountDown equal to CD means no
     * countdown is running, and the phone-field watcher relies on that.
     */
    private final int CD = 60;
    private int codeCountDown = CD;
    /**
     * Runs the countdown: each message 0 is one tick that lowers codeCountDown and posts the next
     * tick one second later. The Handler is built on the main thread, so ticks run on the UI
     * thread and may touch getCodeBtn directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                // Worked trace: Success sends the first tick with the count at 60. Ticks lower it
                // through 59, 58 and so on, showing "59s" down to "0s". The tick after "0s" finds
                // 0 here, re-enables the button with the retry text and puts the count back to 60,
                // so the watcher can enable it again.
                if (codeCountDown <= 0) {
                    getCodeBtn.setEnabled(true);
                    getCodeBtn.setIdleText("重新获取");
                    codeCountDown = CD;
                } else {
                    codeCountDown--;
                    // The first tick disables the button for the countdown.
                    if (getCodeBtn.isEnabled()) {
                        getCodeBtn.setEnabled(false);
                    }
                    getCodeBtn.setIdleText(codeCountDown + "s");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_login);
        Util.setStatusBarColor(this, R.color.dark);
        phoneEdit = findViewById(R.id.phone_input);
        codeEdit = findViewById(R.id.code);
        accountEdit = findViewById(R.id.account);
        passwordEdit = findViewById(R.id.password);
        getCodeBtn = findViewById(R.id.get_code);
        loginPhoneBtn = findViewById(R.id.login_phone);
        loginAccountBtn = findViewById(R.id.login_account);

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone checks run in order: empty text, then fewer than 11 characters. Longer
                // input is not rejected here and is sent as typed.
                if (phoneEdit.getText() == null || phoneEdit.getText().toString().equals("")) {
                    ToastHelper.show(LoginActivity.this, "请填写手机号");
                } else {
                    if (phoneEdit.length() < 11) {
                        ToastHelper.show(LoginActivity.this, "请填写正确的手机号");
                    } else {
                        // The button spins until Success or Failed for the getSmsCode path sets
                        // its progress back to 0; the countdown starts only in Success.
                        getCodeBtn.setIndeterminateProgressMode(true);
                        getCodeBtn.setProgress(1);
                        //获取验证码
                        HttpRestClient.api(new ApiSmsCode(phoneEdit.getText().toString()), LoginActivity.this);
                        TCAgent.onEvent(LoginActivity.this, "Login_登录  获取验证码");
                    }
                }
            }
        });

        loginPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read from phoneEdit at click time, not kept from the code
                // request, so editing the number after getting a code sends the new one.
                if (codeEdit.getText() == null || codeEdit.getText().toString().equals("")) {
                    ToastHelper.show(LoginActivity.this, "请填写验证码");
                } else {
                    if (codeEdit.length() < 4) {
                        ToastHelper.show(LoginActivity.this, "请填写正确的验证码");
                    } else {
                        loginPhoneBtn.setIndeterminateProgressMode(true);
                        loginPhoneBtn.setProgress(1);
                        //登录
                        HttpRestClient.api(new ApiPhoneLogin(LoginActivity.this, phoneEdit.getText().toString(), codeEdit.getText().toString()), LoginActivity.this);
                        TCAgent.onEvent(LoginActivity.this, "Login_登录  手机登录");
                    }
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while the phone field has text and no countdown runs.
                getCodeBtn.setEnabled(s.length() > 0 && codeCountDown == CD);
            }
        });

        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the code field, such as the keyboard's done key, acts like
                // a click on the phone login button and runs the same checks. Returning false lets
                // the system's default handling run as well.
                loginPhoneBtn.callOnClick();
                return false;
            }
        });

        loginAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: empty account, empty
                // password, account under 3 characters, password under 4.
                if (TextUtils.isEmpty(accountEdit.getText())) {
                    ToastHelper.show(LoginActivity.this, "账号不能为空");
                } else if (TextUtils.isEmpty(passwordEdit.getText())) {
                    ToastHelper.show(LoginActivity.this, "密码不能为空");
                } else if (accountEdit.length() < 3) {
                    ToastHelper.show(LoginActivity.this, "账号过短");
                } else if (passwordEdit.length() < 4) {
                    ToastHelper.show(LoginActivity.this, "密码过短");
                } else {
                    // The spinner stays on through a possible sign-up dialog and is reset only in
                    // Success, Failed or the dialog's cancel.
                    loginAccountBtn.setIndeterminateProgressMode(true);
                    loginAccountBtn.setProgress(1);
                    HttpRestClient.api(new ApiAccountLogin(LoginActivity.this, accountEdit.getText().toString(), passwordEdit.getText().toString()), LoginActivity.this);
                    TCAgent.onEvent(LoginActivity.this, "Login_登录  账号密码登录");
                }
            }
        });

        findViewById(R.id.phone_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two views swap with each other: clicking one hides itself and shows the
                // other, so only one of them is visible after any click.
                findViewById(R.id.account_login).setVisibility(View.VISIBLE);
                findViewById(R.id.phone_login).setVisibility(View.GONE);
                ViewUtil.openSoftKeyBoard(LoginActivity.this);
            }
        });

        findViewById(R.id.account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.phone_login).setVisibility(View.VISIBLE);
                findViewById(R.id.account_login).setVisibility(View.GONE);
                ViewUtil.openSoftKeyBoard(LoginActivity.this);
            }
        });

        findViewById(R.id.user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page to show is handed to WebActivity through static fields on Application
                // rather than Intent extras, so the fields must be set before startActivity.
                Application.tempSoupUrl = "file:///android_asset/user_agreement.html";
                Application.tempSoupTitle = "用户注册协议";
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.privacy_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.tempSoupUrl = "file:///android_asset/privacy_agreement.html";
                Application.tempSoupTitle = "用户隐私协议";
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });

        // Prefills the account saved by the last account login or sign-up; the check also skips
        // the stored text "null".
        String account = HabitSharedPre.instance().getString("userAccount");
        if (!TextUtils.isEmpty(account) && !account.equals("null")) {
            accountEdit.setText(account);
        }

        getPermission();

        accountEdit.setFocusable(true);
        accountEdit.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens a TCAgent page record under the class name; onPause closes it under the same name,
        // so the two calls must stay paired.
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    /**
     * Requests READ_PHONE_STATE with request code 0 only when it is not yet granted, so once
     * granted this does nothing.
     */
    private void getPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE
            }, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        // The SMS countdown stops once the screen is left for good; a pause alone keeps it running.
        if (mHandler != null && isFinishing()) {
            mHandler.removeMessages(0);
        }
    }

    /**
     * Dispatches on the request path that HttpRestClient passes back with the parsed result; a
     * path not listed here is ignored.
     */
    @Override
    public void Success(String path, Object object) {
        if (path.equals("habit/getSmsCode")) {
            getCodeBtn.setIndeterminateProgressMode(false);
            getCodeBtn.setProgress(0);
            // Sends the first countdown tick at once; the handler disables the button and keeps
            // ticking from there.
            mHandler.sendEmptyMessage(0);
        } else if (path.equals("habit/loginByPhoneNumber")) {
            loginPhoneBtn.setIndeterminateProgressMode(false);
            loginPhoneBtn.setProgress(0);
            // For the login paths the result object is a User, and its fields are written one by
            // one into HabitSharedPre before MainActivity starts.
            User user = (User) object;
            HabitSharedPre.instance().setInt("userId", user.getUserId());
            HabitSharedPre.instance().setLong("createTime", user.getCreateTime());
            HabitSharedPre.instance().setString("userName", user.getUserName());
            HabitSharedPre.instance().setString("head", user.getHead());
            HabitSharedPre.instance().setString("token", user.getToken());
            HabitSharedPre.instance().setBoolean("isVip", user.isVip());
            HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
            HabitSharedPre.instance().setString("phone", user.getPhoneNumber());
            HabitSharedPre.instance().setInt("exp", user.getExp());
            HabitSharedPre.instance().setInt("todayTotalAdd", user.getTodayTotalAdd());
            HabitSharedPre.instance().setLong("todayTotalAddTime", user.getTodayTotalAddTime());
            HabitSharedPre.instance().setInt("level", user.getLevel());
            HabitSharedPre.instance().setString("levelName", user.getLevelName());
            LogHelper.i(getClass(), "save to sharedPre :" + user.getUserName());
            ToastHelper.show(LoginActivity.this, "登录成功");
            // Any exception from reading the channel metadata or from the profile sign-in is
            // printed and swallowed, so analytics cannot block the move to MainActivity.
            try {
                MobclickAgent.onProfileSignIn(Util.getAppMetaData(Application.sContext, "UMENG_CHANNEL"), user.getUserId() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(new Intent(this, MainActivity.class));
            // finish takes the login screen out of the back stack, so Back from MainActivity does
            // not return here.
            finish();
        } else if (path.equals("habit/loginAccount") || path.equals("habit/signUpAccount")) {
            loginAccountBtn.setIndeterminateProgressMode(false);
            loginAccountBtn.setProgress(0);
            User user = (User) object;
            HabitSharedPre.instance().setInt("userId", user.getUserId());
            HabitSharedPre.instance().setLong("createTime", user.getCreateTime());
            HabitSharedPre.instance().setString("userName", user.getUserName());
            HabitSharedPre.instance().setString("head", user.getHead());
            HabitSharedPre.instance().setString("token", user.getToken());
            HabitSharedPre.instance().setBoolean("isVip", user.isVip());
            HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
            HabitSharedPre.instance().setString("phone", user.getPhoneNumber());
            HabitSharedPre.instance().setInt("exp", user.getExp());
            HabitSharedPre.instance().setInt("todayTotalAdd", user.getTodayTotalAdd());
            HabitSharedPre.instance().setLong("todayTotalAddTime", user.getTodayTotalAddTime());
            HabitSharedPre.instance().setInt("level", user.getLevel());
            HabitSharedPre.instance().setString("levelName", user.getLevelName());
            HabitSharedPre.instance().setString("userAccount", user.getUserAccount());
            LogHelper.i(getClass(), "save to sharedPre :" + user.getUserName());
            ToastHelper.show(LoginActivity.this, "登录成功");
            try {
                MobclickAgent.onProfileSignIn(Util.getAppMetaData(Application.sContext, "UMENG_CHANNEL"), user.getUserId() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void Failed(String path, String message) {
        // Every failure shows the server message once, here, whatever the path.
        ToastHelper.show(LoginActivity.this, message);
        // Each branch resets the spinner of the button that made the request. The exception is an
        // unregistered account, which keeps the spinner on while the dialog is open.
        if (path.equals("habit/getSmsCode")) {
            getCodeBtn.setIndeterminateProgressMode(false);
            getCodeBtn.setProgress(0);
        } else if (path.equals("habit/loginByPhoneNumber")) {
            TCAgent.onEvent(LoginActivity.this, "Login_登录  手机登录失败");
            loginPhoneBtn.setIndeterminateProgressMode(false);
            loginPhoneBtn.setProgress(0);
        } else if (path.equals("habit/loginAccount")) {
            // Only this exact server message opens the sign-up dialog; any other text counts as a
            // normal account login failure.
            if (message.equals("该账号尚未注册")) {
                new FastSignUpDialog(this, new FastSignUpDialog.OnFastSignupListener() {
                    @Override
                    public void onSignLogin() {
                        TCAgent.onEvent(LoginActivity.this, "Login_登录  自动注册并登录");
                        // Signs up with the account and password as they stand in the fields now.
                        // The reply arrives under the signUpAccount path: in Success it logs in,
                        // and in Failed it only resets the button.
                        HttpRestClient.api(new ApiAccountSignUp(LoginActivity.this, accountEdit.getText().toString(), passwordEdit.getText().toString()), LoginActivity.this);
                    }

                    @Override
                    public void onCancel() {
                        loginAccountBtn.setIndeterminateProgressMode(false);
                        loginAccountBtn.setProgress(0);
                    }
                }).show();
            } else {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  账号密码登录失败");
                loginAccountBtn.setIndeterminateProgressMode(false);
                loginAccountBtn.setProgress(0);
            }
        } else if (path.equals("habit/signUpAccount")) {
            loginAccountBtn.setIndeterminateProgressMode(false);
            loginAccountBtn.setProgress(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
