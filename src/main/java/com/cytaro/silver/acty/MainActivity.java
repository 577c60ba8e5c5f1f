/*
 * Hosts the three main tabs: the bottom navigation bar hides the current fragment and shows the
 * chosen one in a single container, adding each fragment the first time it is needed. On creation
 * and on each new intent, it reads extras that open the add screen, the VIP screen or a habit's
 * detail screen. At creation, a pending event combined with a stored lock key sends the user to
 * LockActivity first. Leaving takes a second Back press within two seconds.
 */
package com.cytaro.silver.acty;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

    private List<Fragment> fragmentList;
    /**
     * Index in fragmentList of the visible fragment; each tab handler passes it to switchFragment
     * as the one to hide, then updates it.
     */
    private int currentIndex = 0;//当前Fragment的index
    private long mExitTime;
    /**
     * Values of the new_main_todo extra. Only NEW_INTENT_WIDGET_DETAIL opens a screen in this
     * class, while any positive value triggers the lock check in onCreate.
     */
    public static final int NEW_INTENT_WIDGET_TOP = 11;
    public static final int NEW_INTENT_WIDGET_DETAIL = 13;

    private BottomNavigationView navigation;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Reselecting the shown tab passes the same index twice, so that fragment is
                    // hidden and shown in one transaction and stays visible.
                    switchFragment(currentIndex, 0);
                    currentIndex = 0;
                    return true;
                case R.id.navigation_dashboard:
                    switchFragment(currentIndex, 1);
                    currentIndex = 1;
                    return true;
                case R.id.navigation_notifications:
                    switchFragment(currentIndex, 2);
                    currentIndex = 2;
                    return true;
            }
            // Any other item id returns false, so the bar does not mark that item as selected.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_main);
        Util.setStatusBarColor(this, R.color.dark);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        initFragments();
        //添加行为
        if (getIntent().getBooleanExtra("toAdd", false)) {
            startActivity(new Intent(this, AddHabitActivity.class));
        }
        //开通vip
        if (getIntent().getBooleanExtra("toVip", false)) {
            Intent intent = new Intent(this, GetVipActivity.class);
            // rechargeFrom is passed to GetVipActivity as 7, the same value onNewIntent sends.
            intent.putExtra("rechargeFrom", 7);
            startActivity(intent);
        }
        int newIntentMainTodo = getIntent().getIntExtra("new_main_todo", 0);
        LogHelper.i(getClass(), "HabitList newIntentMainTodo = " + newIntentMainTodo);
        // A positive new_main_todo with a non-null lock_key starts LockActivity and finishes here,
        // returning before the detail screen below can open. Without a lock_key, it falls through.
        if (newIntentMainTodo > 0) {//有事件
            if (HabitSharedPre.instance().getString("lock_key") != null) {//有密码
                startActivity(new Intent(this, LockActivity.class));
                this.finish();
                return;
            }
        }
        if (newIntentMainTodo == NEW_INTENT_WIDGET_DETAIL) {
            // A missing habitId is passed on as -1.
            int habitId = getIntent().getIntExtra("habitId", -1);
            Intent intent = new Intent(MainActivity.this, HabitDetailActivity.class);
            intent.putExtra("habitId", habitId);
            startActivity(intent);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Handles the same extras as onCreate for an instance that is already running, but without
        // the lock check, so a detail request opens directly.
        super.onNewIntent(intent);
        LogHelper.i(getClass(), "onNewIntent");
        //添加行为
        if (intent.getBooleanExtra("toAdd", false)) {
            startActivity(new Intent(this, AddHabitActivity.class));
        }
        //开通vip
        if (intent.getBooleanExtra("toVip", false)) {
            Intent vipIntent = new Intent(this, GetVipActivity.class);
            vipIntent.putExtra("rechargeFrom", 7);
            startActivity(vipIntent);
        }
        if (intent.getIntExtra("new_main_todo", 0) == NEW_INTENT_WIDGET_DETAIL) {
            int habitId = intent.getIntExtra("habitId", -1);
            Intent detailIntent = new Intent(MainActivity.this, HabitDetailActivity.class);
            detailIntent.putExtra("habitId", habitId);
            startActivity(detailIntent);
        }
    }

    private void initFragments() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new HabitListFragment());
        fragmentList.add(new CircleFragment());
        fragmentList.add(new SetFragment());
        // Only the first fragment is added up front; the others are added the first time their tab
        // is selected. Fragments restored from a saved state are removed, so that only the new
        // ones show, and the navigation does not restore its tab, so that it starts at the first.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            restored.remove(fragment);
        }
        // commitNow removes the restored fragments at once, so the container is empty before the
        // first fragment's add is queued.
        restored.commitNow();
        navigation.setSaveEnabled(false);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_item, fragmentList.get(0)).show(fragmentList.get(0)).commit();
    }

    public void switchFragment(int last, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //隐藏之前显示的碎片
        transaction.hide(fragmentList.get(last));
        //判断是否添加过
        if (!fragmentList.get(index).isAdded()) {
            //碎片没有加载过，加载并显示
            transaction.add(R.id.fragment_item, fragmentList.get(index));

        }
        // commitAllowingStateLoss lets a tab switch go through even after state is saved, where
        // commit would throw; such a change may not be restored later.
        transaction.show(fragmentList.get(index)).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Worked case: mExitTime starts at 0, so the first Back always shows the hint and is
        // consumed. A second Back within 2000 ms reaches super.onKeyDown for the default handling,
        // and a later one shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK && (System.currentTimeMillis() - mExitTime) > 2000) {
            ToastHelper.show(MainActivity.this, "再按一次退出");
            mExitTime = System.currentTimeMillis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
