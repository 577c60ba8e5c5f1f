/*
 * Shows the stored user profile and refreshes it from the server. showUser only reads
 * HabitSharedPre, while getUser requests the user. Success writes the reply into HabitSharedPre
 * and calls showUser again, so the tab first shows stored values and then the server's. A rename
 * keeps the submitted name in newName and stores it when the request succeeds. The PIN lock is the
 * presence of "lock_key": LockActivity sets it and the dialog here clears it.
 */
package com.cytaro.silver.acty;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.api.ApiUpdateName;
import com.cytaro.silver.api.ApiUser;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.User;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.widget.FontTextView;

/**
 * Set tab: head, name, exp and level of the stored user, and the ways into VIP, shop, exp notes,
 * more settings and the PIN lock.
 */
public class SetFragment extends Fragment implements OnApiListener {

    /**
     * Kept across onCreateView calls, so views and listeners are built once and later calls return
     * the same view.
     */
    protected View mRootView;
    private ImageView headImage;
    private FontTextView nameText, levelText, expText, vipText, lockText;
    /**
     * Name from the last submitted rename; Success stores this value instead of reading the reply.
     */
    private String newName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_set, container, false);

            headImage = mRootView.findViewById(R.id.head);
            nameText = mRootView.findViewById(R.id.name);
            levelText = mRootView.findViewById(R.id.level);
            expText = mRootView.findViewById(R.id.exp);
            vipText = mRootView.findViewById(R.id.vip);
            lockText = mRootView.findViewById(R.id.lock);

            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PictureViewActivity.class);
                    // The viewer gets the stored head URL and type 1.
                    intent.putExtra("url", HabitSharedPre.instance().getString("head"));
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });

            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNameDialog();
                }
            });

            vipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GetVipActivity.class);
                    intent.putExtra("rechargeFrom", 1);
                    startActivity(intent);
                }
            });

            mRootView.findViewById(R.id.shop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ShopActivity.class));
                }
            });

            mRootView.findViewById(R.id.exp_notes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ExpNotesActivity.class));
                }
            });

            mRootView.findViewById(R.id.more_set).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), MoreSetActivity.class));
                }
            });

            // No "lock_key" means no lock: type 1 sets one, otherwise clearing the key removes it.
            lockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null key means no lock, so the tap opens LockActivity to set one;
                    // otherwise it asks before clearing the key.
                    if (HabitSharedPre.instance().getString("lock_key") == null) {
                        Intent intent = new Intent(getActivity(), LockActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else {
                        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon)
                                .setTitle(R.string.app_name)
                                .setMessage("确定要关闭密码锁？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Storing null for the key turns the lock off; showUser then
                                // re-reads it and flips the label.
                                HabitSharedPre.instance().setString("lock_key", null);
                                ToastHelper.show(getActivity(), "密码锁已关闭");
                                showUser();
                            }
                        }).setNegativeButton("取消", null).show();
                    }
                }
            });
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), getClass().getSimpleName());
        // HabitListFragment resumes first and takes tempNeedRefreshUser, so this tab reloads the
        // user itself whenever it shows. A new head (PictureViewActivity) is already stored.
        if (Application.tempNeedRefreshUserHead || !isHidden()) {
            // The head flag is consumed here so it triggers only once. Stored values, such as a
            // new head, are drawn before the server reply arrives.
            Application.tempNeedRefreshUserHead = false;
            showUser();
            getUser();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the tab again runs the same draw-then-refresh; hiding it does nothing.
        if (!hidden) {
            showUser();
            getUser();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), getClass().getSimpleName());
    }

    private void getUser() {
        // The reply arrives in Success as "habit/user".
        HttpRestClient.api(new ApiUser(getActivity()), this);
    }

    private void showUser() {
        String head = HabitSharedPre.instance().getString("head");
        // An empty stored head keeps the layout's image; a failed load falls back to icon_head.
        if (!TextUtils.isEmpty(head)) {
            Picasso.get().load(head).error(R.mipmap.icon_head).into(headImage);
        }
        nameText.setText(HabitSharedPre.instance().getString("userName", ""));
        // Stored level 3 with level name X shows "Lv.3 X".
        levelText.setText("Lv." + HabitSharedPre.instance().getInt("level") + " " + HabitSharedPre.instance().getString("levelName", ""));
        expText.setText("阳光：" + HabitSharedPre.instance().getInt("exp"));
        vipText.setText(HabitSharedPre.instance().getBoolean("isVip") ? "高级会员（已开通）" : "开通高级会员");
        lockText.setText(HabitSharedPre.instance().getString("lock_key") == null ? "密码锁（未开启）" : "密码锁（已开启）");
    }

    private void showNameDialog() {
        new NDialog(getActivity()).setTitle("修改昵称").setTitleColor(Color.parseColor("#0d6557")).setTitleSize(15)
                .setInputText(HabitSharedPre.instance().getString("userName", "")).setInputTextColor(Color.parseColor("#0d6557")).setInputTextSize(15)
                .setInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE).setInputLineColor(Color.parseColor("#177c6c"))
                .setPositiveButtonText("提交").setPositiveTextColor(Color.parseColor("#177c6c")).setNegativeButtonText("取消")
                .setNegativeTextColor(Color.parseColor("#239381")).setOnInputListener(new NDialog.OnInputListener() {
            @Override
            public void onClick(String inputText, int which) {
                if (which == 1) {
                    // Whitespace-only names are refused; the trimmed name is both sent and kept
                    // for Success.
                    if (inputText.trim().length() == 0) {
                        ToastHelper.show(getActivity(), "昵称不能为空");
                    } else {
                        newName = inputText.trim();
                        HttpRestClient.api(new ApiUpdateName(newName), SetFragment.this);
                    }
                }
            }
        }).create(200).show();
    }

    @Override
    public void Success(String apiUrl, Object obj) {
        if (apiUrl.equals("habit/user")) {
            User user = (User) obj;
            // A null user leaves the stored values untouched, but the tab is still redrawn from
            // them.
            if (user != null) {
                HabitSharedPre.instance().setBoolean("isVip", user.isVip());
                HabitSharedPre.instance().setString("userName", user.getUserName());
                HabitSharedPre.instance().setString("head", user.getHead());
                HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
                HabitSharedPre.instance().setInt("exp", user.getExp());
                HabitSharedPre.instance().setInt("level", user.getLevel());
                HabitSharedPre.instance().setString("levelName", user.getLevelName());
            }
            showUser();
        } else if (apiUrl.equals("habit/updateUserName")) {
            // Only the name label is updated here; the other views keep their values until the
            // next showUser.
            HabitSharedPre.instance().setString("userName", newName);
            nameText.setText(newName);
            ToastHelper.show(getActivity(), "修改成功");
        }
    }

    @Override
    public void Failed(String apiUrl, String msg) {
        // A failure only shows the message; stored values and the screen stay as they were.
        ToastHelper.show(getActivity(), msg);
    }
}
