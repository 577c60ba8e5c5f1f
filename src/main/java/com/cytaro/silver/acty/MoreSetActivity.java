/*
 * A settings screen. onCreate gives each row its action: binding a phone, two stored on/off flags,
 * sharing, coupon and feedback dialogs, contacting support by mail, the agreement page, and
 * logout. onResume redraws the phone row from stored values each time the screen comes back.
 * Network calls go through HttpRestClient.api with this activity as the OnApiListener, so their
 * results arrive in Success or Failed keyed by an action string. Every path that ends the session
 * finishes in logoutHandle, which clears local state and restarts the app at SplashActivity in a
 * fresh task.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.kyleduo.switchbutton.SwitchButton;
import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.api.ApiExchangeCoupons;
import com.cytaro.silver.api.ApiLoginOut;
import com.cytaro.silver.api.ApiSendFeedback;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.tableWidget.WidgetHabitUtil;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.FontButton;
import com.cytaro.silver.widget.FontTextView;

public class MoreSetActivity extends Activity implements OnApiListener {

    View toCoolApkView, toCoolApk, couponsView;
    /**
     * bindPhone, bindPhoneArrow and bindPhoneText are filled in onResume rather than onCreate, so
     * a phone stored while another screen was open shows up when the user returns here.
     */
    FontButton version, bindPhone, closeExp, closeSound;
    View bindPhoneArrow;
    FontTextView bindPhoneText;
    SwitchButton closeExpSwitch, closeSoundSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before content is added, and the
        // theme must be set before the layout is inflated, so these calls must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_more_set);
        Util.setStatusBarColor(this);

        toCoolApkView = findViewById(R.id.to_coolapk_layout);
        toCoolApk = findViewById(R.id.to_coolapk);
        couponsView = findViewById(R.id.coupons);
        version = findViewById(R.id.version);
        bindPhone = findViewById(R.id.bind_phone);
        bindPhoneArrow = findViewById(R.id.bind_phone_arrow);
        bindPhoneText = findViewById(R.id.bind_phone_text);
        closeExp = findViewById(R.id.close_exp);
        closeExpSwitch = findViewById(R.id.close_exp_switch);
        closeSound = findViewById(R.id.close_sound);
        closeSoundSwitch = findViewById(R.id.close_sound_switch);

        // Joins the version name, version code and stored user id. For example, name 2.1, code 21
        // and user 5 give "当前版本：2.1-21 (5)".
        version.setText("当前版本：" + Util.getVersionName(this) + "-" + Util.getVersionCode(this) + " (" + HabitSharedPre.instance().getInt("userId") + ")");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.bind_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  绑定手机");
                Intent intent = new Intent(MoreSetActivity.this, BindPhoneActivity.class);
                startActivity(intent);
            }
        });

        // The switch is set from the stored flag before its listener is attached, so this initial
        // setChecked writes nothing back. After that, a tap on the row toggles the switch and
        // saves its state, and the listener saves any change made on the switch itself.
        boolean expState = HabitSharedPre.instance().getBooleanDefTrue("exp_open");
        closeExpSwitch.setChecked(expState);
        closeExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeExpSwitch.toggle();
                HabitSharedPre.instance().setBoolean("exp_open", closeExpSwitch.isChecked());
            }
        });
        closeExpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HabitSharedPre.instance().setBoolean("exp_open", isChecked);
            }
        });

        // Same pattern as the exp_open switch above, under the key "sound_open".
        boolean soundState = HabitSharedPre.instance().getBooleanDefTrue("sound_open");
        closeSoundSwitch.setChecked(soundState);
        closeSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSoundSwitch.toggle();
                HabitSharedPre.instance().setBoolean("sound_open", closeSoundSwitch.isChecked());
            }
        });
        closeSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HabitSharedPre.instance().setBoolean("sound_open", isChecked);
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  分享");

                // An ACTION_SEND intent of type text/plain is wrapped in a chooser so the user
                // picks the target app. The text ends with a link built from this app's package
                // name.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "【3个目标】你的未来，就在现在。" + "http://a.app.qq.com/o/simple.jsp?pkgname=" + Util.getAppPackageName(MoreSetActivity.this));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "分享3个目标"));
            }
        });

        // GONE also removes the row from the layout, so it takes no space.
        toCoolApkView.setVisibility(View.GONE);
        couponsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_优惠券兑换  弹框");
                showCouponsDialog();
            }
        });
        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  意见反馈弹框");
                showFeedbackDialog();
            }
        });
        findViewById(R.id.cooper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  合作");

                // The address reaches the clipboard only inside the confirm handler, when the user
                // presses the positive button.
                new AlertDialog.Builder(MoreSetActivity.this).setIcon(R.drawable.icon)//设置标题的图片
                        .setTitle(R.string.app_name)//设置对话框的标题
                        .setMessage("邮箱已复制到剪贴板，请将合作事宜通过邮件告知。谢谢。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("email", "service@support.example"));
                                ToastHelper.show(MoreSetActivity.this, "邮箱已复制");
                            }
                        }).show();
            }
        });
        findViewById(R.id.contact_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These stored values are placed in the mail subject as name / phone / id, so
                // support can tell which account wrote.
                String userName = HabitSharedPre.instance().getString("userName");
                int userId = HabitSharedPre.instance().getInt("userId");
                String phone = HabitSharedPre.instance().getString("phone");

                // If no app can handle the mailto intent, startActivity throws
                // ActivityNotFoundException. The catch then copies the address to the clipboard
                // and shows a dialog instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:service@support.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "[时间管理局] 客服支持  (" + userName + " / " + phone + " / " + userId + ")");
                    intent.putExtra(Intent.EXTRA_TEXT, "亲爱的时间管理局客服，您好,\n");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("service@support.example", "service@support.example"));
                    new AlertDialog.Builder(MoreSetActivity.this).setIcon(R.mipmap.logo)//设置标题的图片
                            .setTitle(R.string.app_name)//设置对话框的标题
                            .setMessage("邮箱已复制到剪贴板").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastHelper.show(MoreSetActivity.this, "邮箱已复制");
                                }
                            }).show();
                }
            }
        });
        findViewById(R.id.agreement_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebActivity is given its page through these static fields on Application, not
                // through intent extras, so both must be set before it starts.
                Application.tempSoupUrl = "file:///android_asset/user_agreement.html";
                Application.tempSoupTitle = "用户注册协议";
                Intent intent = new Intent(MoreSetActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  退出登录");

                // Only the confirm button sends the logout request; the cancel handler is empty
                // and the dialog just closes.
                new AlertDialog.Builder(MoreSetActivity.this).setIcon(R.drawable.icon)//设置标题的图片
                .setTitle(R.string.app_name)//设置对话框的标题
                .setMessage("确定要退出登录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();

            }
        });

    }


    /**
     * onPageStart here pairs with onPageEnd in onPause, using the class's simple name as the page
     * key.
     */
    @Override
    protected void onResume() {
        super.onResume();

        TCAgent.onPageStart(this, this.getClass().getSimpleName());

        // A phone counts as bound only when it is non-empty and not "0". Otherwise the row offers
        // binding, shows the arrow and clears the number text.
        String phone = HabitSharedPre.instance().getString("phone");
        if (!TextUtils.isEmpty(phone) && !phone.equals("0")) {
            bindPhone.setText("更换手机号");
            bindPhoneArrow.setVisibility(View.GONE);
            bindPhoneText.setText(phone);

        } else {
            bindPhone.setText("绑定手机号");
            bindPhoneArrow.setVisibility(View.VISIBLE);
            bindPhoneText.setText("");
        }
    }


    /**
     * Only sends the request. Local cleanup waits for Success or Failed with action
     * "habit/loginOut", and both call logoutHandle, so the user is logged out locally even when
     * the server call fails.
     */
    private void logout() {
        HttpRestClient.api(new ApiLoginOut(), MoreSetActivity.this);
    }

    /**
     * The code is trimmed both for the empty check and for the request, so "  AB12 " is sent as
     * "AB12" and all-blank input only shows a toast. The result comes back under
     * "habit/exchangeCoupons".
     */
    private void showCouponsDialog() {
        new NDialog(this).setTitle("请输入优惠券编码").setTitleColor(Color.parseColor("#0d6557")).setTitleSize(15)
                .setInputText("").setInputTextColor(Color.parseColor("#0d6557")).setInputTextSize(15)
                .setInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE).setInputLineColor(Color.parseColor("#177c6c"))
                .setPositiveButtonText("提交").setPositiveTextColor(Color.parseColor("#177c6c")).setNegativeButtonText("取消")
                .setNegativeTextColor(Color.parseColor("#239381")).setOnInputListener(new NDialog.OnInputListener() {
            @Override
            public void onClick(String inputText, int which) {
                // Only which == 1 submits; any other value is ignored here.
                if (which == 1) {
                    if (inputText.trim().length() == 0) {
                        ToastHelper.show(MoreSetActivity.this, "优惠券编码不能为空");
                    } else {
                        TCAgent.onEvent(MoreSetActivity.this, "MoreSet_优惠券兑换");

                        // 提交优惠券
                        HttpRestClient.api(new ApiExchangeCoupons(inputText.trim()), MoreSetActivity.this);
                    }
                }
            }
        }).create(200).show();
    }

    /**
     * Built the same way as the coupon dialog. Here the thanks toast appears as soon as the
     * request is handed to HttpRestClient, without waiting for the server's reply.
     */
    private void showFeedbackDialog() {
        new NDialog(this).setTitle("意见反馈（如需回复，请绑定手机号）").setTitleColor(Color.parseColor("#0d6557")).setTitleSize(15)
                .setInputText("").setInputTextColor(Color.parseColor("#0d6557")).setInputTextSize(15)
                .setInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE).setInputLineColor(Color.parseColor("#177c6c"))
                .setPositiveButtonText("提交").setPositiveTextColor(Color.parseColor("#177c6c")).setNegativeButtonText("取消")
                .setNegativeTextColor(Color.parseColor("#239381")).setOnInputListener(new NDialog.OnInputListener() {
            @Override
            public void onClick(String inputText, int which) {
                if (which == 1) {
                    if (inputText.trim().length() == 0) {
                        ToastHelper.show(MoreSetActivity.this, "反馈内容不能为空");
                    } else {

                        TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  意见反馈 - 提交");

                        // 提交反馈
                        HttpRestClient.api(new ApiSendFeedback(inputText.trim()), MoreSetActivity.this);

                        ToastHelper.show(MoreSetActivity.this, "感谢您的反馈");
                    }
                }
            }
        }).create(200).show();
    }

    /**
     * Clears stored user data, the widget state and the Application.mTencent session, then starts
     * SplashActivity. NEW_TASK together with CLEAR_TASK removes every activity in the current
     * task, so Back cannot return to any screen of the old session, and finish ends this one as
     * well.
     */
    private void logoutHandle() {
        HabitSharedPre.instance().logout();
        WidgetHabitUtil.logout(this);

        Application.mTencent.logout(MoreSetActivity.this);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Dispatches on the action string reported by HttpRestClient; any action not listed is
     * ignored. A coupon success sets Application.tempNeedRefreshUser so the user data can be
     * reloaded elsewhere.
     */
    @Override
    public void Success(String action, Object bean) {
        if (action.equals("habit/sendFeedback")) {
            ToastHelper.show(MoreSetActivity.this, "感谢您的反馈");

        } else if (action.equals("habit/exchangeCoupons")) {

            Application.tempNeedRefreshUser = true;
            ToastHelper.show(MoreSetActivity.this, "优惠券兑换成功");


        } else if (action.equals("habit/loginOut")) {
            logoutHandle();
        }
    }

    /**
     * Every failure first shows the server's message. A result equal to the token-expired text
     * forces logout whatever the action was, and a failed logout request also ends in
     * logoutHandle.
     */
    @Override
    public void Failed(String action, String result) {

        ToastHelper.show(MoreSetActivity.this, result);

        if (result.equals("用户登录Token过期")) {
            logoutHandle();

        } else if (action.equals("habit/loginOut")) {
            logoutHandle();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }
}
