/*
 * Lists the check-in diary entries of one habit, named by the habitId and habitName Intent extras,
 * in a vertical RecyclerView. getList sends habit/signDiaryList through HttpRestClient with this
 * activity as listener. Success puts the returned list into DiaryAdapter and shows or hides an
 * empty view. A habit/deleteSignDiary success triggers a reload. Reloads also happen on
 * pull-to-refresh and on resume whenever Application.tempNeedRefreshDiary has been set.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.adapter.DiaryAdapter;
import com.cytaro.silver.api.ApiSignDiaryList;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.FontTextView;

import java.util.ArrayList;

public class DiaryActivity extends Activity implements OnApiListener {

    private DiaryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private boolean isVip;
    private int habitId;
    private FontTextView title;
    private String habitName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_dairy);
        Util.setStatusBarColor(this, R.color.dark_tasteless);

        // -1 stands for a missing extra, and without an id there is nothing to request, so the
        // screen closes.
        habitId = getIntent().getIntExtra("habitId", -1);
        habitName = getIntent().getStringExtra("habitName");
        if (habitId == -1) {
            finish();
            return;
        }

        isVip = HabitSharedPre.instance().getBoolean("isVip");

        title = findViewById(R.id.title);

        // A null or empty name falls back to the generic title; otherwise, for example, "跑步"
        // becomes "跑步 | 打卡日记".
        if (TextUtils.isEmpty(habitName)) {
            title.setText("打卡日记");
        } else {
            title.setText(habitName + " | 打卡日记");
        }

        swipeRefreshLayout = findViewById(R.id.recycler_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });

        recyclerView = findViewById(R.id.recycler);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets the habit name and this activity. Success below also handles
        // habit/deleteSignDiary, which this class never sends itself.
        adapter = new DiaryAdapter(this, habitName, this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(DiaryActivity.this, "Diary_日记列表  日记须知");

                NDialog nDialog = new NDialog(DiaryActivity.this);
                nDialog.setTitle("打卡日记须知")
                        .setTitleColor(Color.parseColor("#0d6557"))
                        .setTitleSize(16)
                        .setMessage("1.打卡成功后才可以添加日记\n2.过往的日记删除后无法恢复\n3.为了保障您的隐私，建议设置密码锁")
                        .setMessageSize(15)
                        .setMessageColor(Color.parseColor("#3b3b3b"))
                        .setPositiveButtonText("明白了")
                        .setPositiveTextColor(Color.parseColor("#177c6c"))
                        .setCancleable(true)
                        .setOnConfirmListener(new NDialog.OnConfirmListener() {
                            @Override
                            public void onClick(int i) {
                            }
                        })
                        .create(100).show();
            }
        });

        // First load. onResume can load again if the refresh flag is already set, which gives two
        // requests on opening.
        getList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());

        // The flag is cleared before reloading, so one request from another screen causes exactly
        // one reload.
        if (Application.tempNeedRefreshDiary) {
            Application.tempNeedRefreshDiary = false;
            getList();
        }

    }


    /**
     * Asynchronous; the result arrives later in Success or Failed, which both stop the refresh
     * spinner.
     */
    private void getList() {
        HttpRestClient.api(new ApiSignDiaryList(habitId), this);
    }

    @Override
    public void Success(String apiName, Object data) {
        // Stopped before the name check, so the pull-to-refresh spinner ends for either endpoint.
        swipeRefreshLayout.setRefreshing(false);

        if (apiName.equals("habit/signDiaryList")) {
            ArrayList list = (ArrayList) data;

            // The adapter gets the list first; then a null or empty result (0 entries) shows the
            // placeholder and any other size hides it.
            adapter.addList(list);
            if (null == list || list.size() == 0) {
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.empty_view).setVisibility(View.GONE);
            }

        } else if (apiName.equals("habit/deleteSignDiary")) {
            // After a deletion the whole list is fetched again rather than the row being removed
            // locally.
            getList();
            ToastHelper.show(this, "删除成功");
        }

    }

    @Override
    public void Failed(String apiName, String msg) {
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

}
