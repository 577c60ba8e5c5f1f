/*
 * Shows one habit and lets the user change its icon, name and daily sign window, open its diary or
 * deposit screen, and abandon or delete it. When the habit comes from Application.tempHabit it is
 * drawn at once. When only the "habitId" extra is given, nothing is drawn until the habit list
 * request returns and Success picks the matching entry. Every change goes through HttpRestClient
 * with this activity as the listener; Success routes on the api name and either redraws from the
 * returned habit or closes the screen. Each change also sets Application.tempNeedRefreshList so
 * the list reloads.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.adapter.HabitIconSelectAdapter;
import com.cytaro.silver.api.ApiAbandonHabit;
import com.cytaro.silver.api.ApiDeleteLostHabit;
import com.cytaro.silver.api.ApiHabitList;
import com.cytaro.silver.api.ApiSetHabitLimitTime;
import com.cytaro.silver.api.ApiUpdateHabitName;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.model.HabitIcon;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.FontTextView;
import com.cytaro.silver.widget.calendarview.CalendarDay;
import com.cytaro.silver.widget.calendarview.MaterialCalendarView;
import com.cytaro.silver.widget.decorator.SignDecorator;

import java.util.ArrayList;

/**
 * One habit: from the list through Application.tempHabit, or by the "habitId" extra (MainActivity,
 * widget), then loaded from the habit list.
 */
public class HabitDetailActivity extends Activity implements OnApiListener {

    /**
     * The habit on screen, replaced wholesale by each successful list load, rename, icon change or
     * limit change. In the extra path it stays null until the list request succeeds.
     */
    private Habit habit;
    /**
     * Id sent with every request and used to find the habit in the list reply; if the extra holds
     * no int, getIntExtra gives -1, which matches no habit and ends in the not-found toast.
     */
    private int habitId;

    private ImageView habitIcon;
    private FontTextView title, progressText, stateText, limitText;
    private MaterialCalendarView calendarView;
    /**
     * Horizontal icon picker: tapping the habit icon toggles it, and choosing an icon hides it
     * again.
     */
    private RecyclerView iconRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_habit_detail);
        Util.setStatusBarColor(this, R.color.dark);

        habitIcon = findViewById(R.id.habit_icon);
        title = findViewById(R.id.title);
        progressText = findViewById(R.id.progress_text);
        stateText = findViewById(R.id.state_text);
        limitText = findViewById(R.id.limit_text);
        calendarView = findViewById(R.id.habit_calendarView);

        iconRecycler = findViewById(R.id.icon_recycler);
        iconRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        HabitIconSelectAdapter iconAdapter = new HabitIconSelectAdapter(this);
        iconAdapter.setOnHabitIconListener(new HabitIconSelectAdapter.OnHabitIconListener() {
            @Override
            public void onClick(HabitIcon hi) {
                iconRecycler.setVisibility(View.GONE);
                // An icon change reuses the rename request, sending the picked icon URL with the
                // current name, so only the icon changes; the reply arrives in Success as
                // "habit/updateHabitName".
                HttpRestClient.api(new ApiUpdateHabitName(hi.getIconUrl(), habit.getName(), habitId), HabitDetailActivity.this);
            }
        });
        iconRecycler.setAdapter(iconAdapter);
        // Icons come from AddHabitActivity.loadHabitIcons, so this picker offers the same set as
        // habit creation.
        iconAdapter.addList(AddHabitActivity.loadHabitIcons(this));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        habitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iconRecycler.setVisibility(iconRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        findViewById(R.id.rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog();
            }
        });

        findViewById(R.id.limit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLimitDialog();
            }
        });

        findViewById(R.id.diary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HabitDetailActivity.this, DiaryActivity.class);
                // The diary screen receives the id and name by extras rather than the habit
                // object.
                intent.putExtra("habitId", habitId);
                intent.putExtra("habitName", habit.getName());
                startActivity(intent);
            }
        });

        findViewById(R.id.deposit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  契约金");
                // DepositActivity reads the habit from this static rather than from an intent
                // extra, so it must be set before the activity starts.
                Application.tempDepositHabit = habit;
                startActivity(new Intent(HabitDetailActivity.this, DepositActivity.class));
            }
        });

        findViewById(R.id.abandon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm("放弃目标", "放弃后该目标将结束，无法恢复，确定放弃吗？", new NDialog.OnConfirmListener() {
                    @Override
                    public void onClick(int which) {
                        // Only which == 1 sends the request; any other value closes the dialog
                        // without effect.
                        if (which == 1) {
                            HttpRestClient.api(new ApiAbandonHabit(HabitDetailActivity.this, habitId), HabitDetailActivity.this);
                        }
                    }
                });
            }
        });

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm("删除目标", "确定删除这个失败的目标吗？", new NDialog.OnConfirmListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == 1) {
                            // The delete button is shown only for failed habits, so this request
                            // is only offered for them.
                            HttpRestClient.api(new ApiDeleteLostHabit(HabitDetailActivity.this, habitId), HabitDetailActivity.this);
                        }
                    }
                });
            }
        });

        // When the extra is present it wins, and any leftover tempHabit is ignored.
        if (getIntent().hasExtra("habitId")) {
            habitId = getIntent().getIntExtra("habitId", -1);
            getHabit();
        } else {
            habit = Application.tempHabit;
            // With neither the extra nor a temp habit there is nothing to show; return keeps
            // showHabit from running on null.
            if (habit == null) {
                finish();
                return;
            }
            habitId = habit.getHabitId();
            showHabit();
        }
    }

    private void getHabit() {
        // Fetches the whole habit list; Success then picks the entry whose id equals habitId.
        HttpRestClient.api(new ApiHabitList(this), this);
    }

    /**
     * Redraws every view from habit. It runs again after each load or update, so it must reset the
     * calendar before filling it.
     */
    private void showHabit() {
        title.setText(habit.getName());
        if (!TextUtils.isEmpty(habit.getHabitIcon())) {
            Picasso.get().load(habit.getHabitIcon()).placeholder(R.mipmap.icon_add_default).error(R.mipmap.icon_add_default).into(habitIcon);
        }
        // For example, 12 signed days of a 21-day aim within 30 days gives "已打卡 12 / 21 天，计划 30
        // 天内完成".
        progressText.setText("已打卡 " + habit.getTotalDay() + " / " + habit.getAimSignDay() + " 天，计划 " + habit.getScopeSignDay() + " 天内完成");

        int state = habit.getState();
        if (state == Habit.HABIT_STATE_DONE) {
            stateText.setText("已完成");
        } else if (state == Habit.HABIT_STATE_FAIL) {
            stateText.setText("已失败");
        } else if (state == Habit.HABIT_STATE_ABANDON) {
            stateText.setText("已放弃");
        } else {
            stateText.setText("进行中");
        }
        // Abandon shows only while in progress and delete only after failure; done and abandoned
        // habits show neither.
        findViewById(R.id.abandon).setVisibility(state == Habit.HABIT_STATE_ING ? View.VISIBLE : View.GONE);
        findViewById(R.id.delete).setVisibility(state == Habit.HABIT_STATE_FAIL ? View.VISIBLE : View.GONE);

        // Both ends are milliseconds after midnight; equal ends mean no limit.
        if (habit.getLimitStartTime() == habit.getLimitEndTime()) {
            limitText.setText("打卡时段：不限");
        } else {
            limitText.setText("打卡时段：" + timeText(habit.getLimitStartTime()) + " - " + timeText(habit.getLimitEndTime()));
        }

        // Same month view as the list rows.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        calendarView.setTopbarVisible(false);
        calendarView.setPagingEnabled(false);
        // Clearing decorators and selection first keeps repeated calls from stacking decorators or
        // leaving old sign days selected.
        calendarView.removeDecorators();
        calendarView.clearSelection();
        ArrayList<CalendarDay> signList = habit.getSignList();
        for (int i = 0; i < signList.size(); i++) {
            calendarView.setDateSelected(signList.get(i), true);
        }
        // The first decorator, with decorateAll, sets every day's text to grey_4; the second,
        // limited to signList, sets the signed days to white.
        SignDecorator decorator = new SignDecorator(this);
        decorator.setDecorateAll(true);
        decorator.setTextColor(R.color.grey_4);
        decorator.setTextSize(SignDecorator.TextSize.NORMAL);
        SignDecorator signDecorator = new SignDecorator(this);
        signDecorator.setCalendarDays(signList);
        signDecorator.setTextColor(R.color.white);
        signDecorator.setTextSize(SignDecorator.TextSize.NORMAL);
        calendarView.addDecorators(decorator, signDecorator);
    }

    private String timeText(long time) {
        // Turns milliseconds after midnight into HH:mm. For example, 23400000 / 3600000 = 6, and
        // 23400000 / 60000 = 390, 390 % 60 = 30, giving "06:30".
        return String.format("%02d:%02d", time / 3600000, time / 60000 % 60);
    }

    /**
     * Shared yes/no dialog for abandon and delete; the caller's listener decides what the button
     * value means.
     */
    private void confirm(String titleText, String message, NDialog.OnConfirmListener listener) {
        new NDialog(this).setTitle(titleText).setTitleColor(Color.parseColor("#0d6557")).setTitleSize(16)
                .setMessage(message).setMessageSize(15).setMessageColor(Color.parseColor("#3b3b3b"))
                .setPositiveButtonText("确定").setPositiveTextColor(Color.parseColor("#177c6c"))
                .setNegativeButtonText("取消").setNegativeTextColor(Color.parseColor("#239381"))
                .setCancleable(true).setOnConfirmListener(listener).create(100).show();
    }

    private void showRenameDialog() {
        new NDialog(this).setTitle("修改目标名称").setTitleColor(Color.parseColor("#0d6557")).setTitleSize(15)
                .setInputText(habit.getName()).setInputTextColor(Color.parseColor("#0d6557")).setInputTextSize(15)
                .setInputType(InputType.TYPE_CLASS_TEXT).setInputLineColor(Color.parseColor("#177c6c"))
                .setPositiveButtonText("确定").setPositiveTextColor(Color.parseColor("#177c6c")).setNegativeButtonText("取消")
                .setNegativeTextColor(Color.parseColor("#239381")).setOnInputListener(new NDialog.OnInputListener() {
            @Override
            public void onClick(String inputText, int which) {
                if (which == 1) {
                    // Whitespace-only names are refused. The trimmed name is sent with the current
                    // icon URL, so the icon is kept.
                    if (inputText.trim().length() == 0) {
                        ToastHelper.show(HabitDetailActivity.this, "目标名称不能为空");
                    } else {
                        HttpRestClient.api(new ApiUpdateHabitName(habit.getHabitIcon(), inputText.trim(), habitId), HabitDetailActivity.this);
                    }
                }
            }
        }).create(200).show();
    }

    /**
     * Picks the start, then the end of the daily sign window.
     */
    private void showLimitDialog() {
        TimePickerDialog startDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Start in milliseconds after midnight, the unit showHabit reads back. For
                // example, 06:00 gives 360 minutes × 60000 = 21600000.
                final long start = (hour * 60 + minute) * 60000L;
                TimePickerDialog endDialog = new TimePickerDialog(HabitDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int endHour, int endMinute) {
                        long end = (endHour * 60 + endMinute) * 60000L;
                        // The end must be strictly later on the same day, so windows crossing
                        // midnight are refused. An end equal to the start is refused too, so this
                        // dialog never sets an unlimited window.
                        if (end <= start) {
                            ToastHelper.show(HabitDetailActivity.this, "结束时间需晚于开始时间");
                        } else {
                            HttpRestClient.api(new ApiSetHabitLimitTime(habitId, start, end), HabitDetailActivity.this);
                        }
                    }
                }, 23, 59, true);
                endDialog.setTitle("打卡结束时间");
                endDialog.show();
            }
        }, 6, 0, true);
        startDialog.setTitle("打卡开始时间");
        // The start picker opens at 06:00 in 24-hour mode.
        startDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        // Set by DepositActivity after a payment.
        if (Application.tempNeedRefreshDetail) {
            // Clearing the flag first makes the reload happen once per payment. Setting the list
            // flag lets the list pick up the same change.
            Application.tempNeedRefreshDetail = false;
            Application.tempNeedRefreshList = true;
            getHabit();
        }
    }

    @Override
    public void Success(String apiName, Object data) {
        // The api names must equal the strings the Api classes report, or the reply is ignored.
        if (apiName.equals("habit/3HabitList")) {
            ArrayList<Habit> list = (ArrayList<Habit>) data;
            Habit found = null;
            // The null check guards an empty reply. The loop does not break, so if ids repeated,
            // the last match would win.
            for (int i = 0; list != null && i < list.size(); i++) {
                if (list.get(i).getHabitId() == habitId) {
                    found = list.get(i);
                }
            }
            if (found != null) {
                habit = found;
                showHabit();
            } else if (habit == null) {
                ToastHelper.show(this, "未找到该目标");
                finish();
            }
        } else if (apiName.equals("habit/updateHabitName") || apiName.equals("habit/setHabitLimitTime")) {
            // The reply carries the updated habit, which replaces the local copy before redrawing.
            habit = (Habit) data;
            Application.tempNeedRefreshList = true;
            showHabit();
            ToastHelper.show(this, "修改成功");
        } else if (apiName.equals("habit/abandon")) {
            Application.tempNeedRefreshList = true;
            ToastHelper.show(this, "已放弃该目标");
            // The habit is gone from this screen's point of view, so it closes; the list reloads
            // through the flag.
            finish();
        } else if (apiName.equals("habit/deleteLostHabit")) {
            Application.tempNeedRefreshList = true;
            ToastHelper.show(this, "已删除该目标");
            finish();
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        // Any failed request only shows its message, except that with no habit loaded the screen
        // closes.
        ToastHelper.show(this, msg);
        // Nothing to show without the habit.
        if (habit == null) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }
}
