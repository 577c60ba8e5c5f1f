/*
 * Home screen that lists the user's habits, shows a sync banner and an experience counter, and
 * reacts to sign-in, cancel, update and user responses. onCreateView builds everything once and
 * starts the habit-list, update and app-config requests. Every response comes back to Success or
 * Failed and is routed by its URL string. The static Application flags tempNeedRefreshList and
 * tempNeedRefreshUser tell the next onResume to reload, and HabitSharedPre carries state between
 * responses: the user response stores isVip and exp, and later list responses read them back.
 */
package com.cytaro.silver.acty;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.ManisManager;
import com.cytaro.silver.R;
import com.cytaro.silver.adapter.HabitListAdapter;
import com.cytaro.silver.api.ApiGetAppConfig;
import com.cytaro.silver.api.ApiGetUpdate;
import com.cytaro.silver.api.ApiHabitList;
import com.cytaro.silver.api.ApiUser;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.model.Update;
import com.cytaro.silver.model.User;
import com.cytaro.silver.tableWidget.WidgetHabitUtil;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.AgreementDialog;
import com.cytaro.silver.widget.AnimNumberText;
import com.cytaro.silver.widget.CommentGuideDialog;
import com.cytaro.silver.widget.FontTextView;
import com.cytaro.silver.widget.HabitFailedDialog;
import com.cytaro.silver.widget.HabitSuccessDialog;
import com.cytaro.silver.widget.calendarview.CalendarDay;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HabitListFragment extends Fragment implements OnApiListener{

	protected View mRootView; //缓存Fragment view
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private HabitListAdapter adapter;
	private FontTextView calendarDay;
	private FontTextView calendarMonth;
	private View syncLogView;
	private FontTextView syncLogText;
	/**
	 * Re-read from preferences on each list response, so the sign handler judges the comment
	 * prompt by the VIP state of the last list load.
	 */
	private boolean isVip;

	private AVLoadingIndicatorView loadingView;

	/**
	 * Produces year-month-day strings, which serve as the once-per-day key for the comment prompt.
	 */
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Day seen on the last resume. It is null before the first resume and is reset in onDestroy.
	 */
	private CalendarDay lastOpenDay;

	private AnimNumberText expTotalText;
	private View setIcon;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views, listeners and startup requests are set up only when nothing is cached, so they
		// run once per fragment instance even if the view is requested again.
		if(mRootView==null){
			mRootView = inflater.inflate(R.layout.fragment_habit_list,container,false);

			loadingView = mRootView.findViewById(R.id.loading);

			swipeRefreshLayout = mRootView.findViewById(R.id.recycler_refresh);
			recyclerView = mRootView.findViewById(R.id.recycler);
			calendarDay = mRootView.findViewById(R.id.today_day);
			calendarMonth = mRootView.findViewById(R.id.today_month);
			syncLogView = mRootView.findViewById(R.id.sync_log);
			syncLogText = mRootView.findViewById(R.id.sync_log_text);
			expTotalText = mRootView.findViewById(R.id.board_today_add);
			setIcon = mRootView.findViewById(R.id.set_icon);


			final LinearLayoutManager layoutManager =  new LinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(layoutManager);
			adapter = new HabitListAdapter(getActivity(),this);
			recyclerView.setAdapter(adapter);

			syncLogView.setVisibility(View.GONE);
			syncLogView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TCAgent.onEvent(getActivity(),"HabitLit_主页  底部同步提醒 - VIP引导");

					Intent intent = new Intent(getActivity(), GetVipActivity.class);
					intent.putExtra("rechargeFrom", 6);
					startActivity(intent);
				}
			});

			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					getList();
				}
			});

			mRootView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TCAgent.onEvent(getActivity(),"HabitLit_主页  添加第2/3个目标");
					Intent intent = new Intent(getActivity(), AddHabitActivity.class);
					startActivity(intent);
				}
			});

			mRootView.findViewById(R.id.chart_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					TCAgent.onEvent(getActivity(),"HabitLit_主页  图表统计");
					Intent intent = new Intent(getActivity(), ChartActivity.class);
					startActivity(intent);
				}
			});

			// These three requests all report to this fragment and may complete in any order, and
			// Success tells them apart by URL.
			getList();

			HttpRestClient.api(new ApiGetUpdate(getActivity()),this);
			HttpRestClient.api(new ApiGetAppConfig(),this);

			// The agreement dialog appears on every first view creation until the "show_agreement"
			// preference becomes true.
			if(!HabitSharedPre.instance().getBoolean("show_agreement")){
				new AgreementDialog(getActivity()).show();
			}

		}
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onPageStart(getActivity(),getClass().getSimpleName());
		// Each flag is cleared before its reload, so one raised flag causes exactly one refresh.
		if(Application.tempNeedRefreshList){
			Application.tempNeedRefreshList=false;
			getList();
		}
		if(Application.tempNeedRefreshUser){
			Application.tempNeedRefreshUser = false;
			getUser();
		}

		// The first resume only records the day. Later resumes reload the list when the day of the
		// month has changed since then.
		if(lastOpenDay==null){
			lastOpenDay = CalendarDay.today();
		}else{
			//	跨过了0点，要刷新
			if(lastOpenDay.getDay()!=CalendarDay.today().getDay()){
				lastOpenDay = CalendarDay.today();
				getList();
			}
		}


		// CalendarDay months start at zero, so one is added before the English month name is
		// looked up: 0 becomes 1.
		calendarMonth.setText(Util.getEngMon(CalendarDay.today().getMonth()+1));
		calendarDay.setText(String.valueOf(CalendarDay.today().getDay()));

	}

	private void getList(){
		loadingView.show();
		HttpRestClient.api(new ApiHabitList(getActivity()),this);
	}

	private void getUser(){
		HttpRestClient.api(new ApiUser(getActivity()),this);
	}

	@Override
	public void Success(String apiUrl, Object obj) {

		if(apiUrl.equals("habit/sign")||apiUrl.equals("habit/signYesterday")){

			// The list is reloaded at once, and the raised flags make the next onResume reload
			// both the list and the user again.
			Application.tempNeedRefreshList = true;
			Application.tempNeedRefreshUser = true;

			getList();

			Habit habit = (Habit) obj;
			String today = dayFormat.format(new Date().getTime());

			// A finished habit gets the success dialog. Any other state may get the comment prompt
			// and an interaction ad.
			if (habit.getState() == Habit.HABIT_STATE_DONE) {
				HabitSuccessDialog endDialog = new HabitSuccessDialog(getActivity(), habit);
				endDialog.show();
			} else {
				boolean commentClicked =
				HabitSharedPre.instance().getBoolean("comment_click");
				String lastCommentShowDate = HabitSharedPre.instance().getString("comment_show_date", null);
				// Example: a VIP signs with totalDay 10, has never tapped the comment prompt and
				// has no stored date for today, so today's date is saved and the dialog opens. A
				// second qualifying sign on the same day finds the stored date equal to today and
				// skips the dialog.
				if (isVip&&(habit.getTotalDay() == 5 || habit.getTotalDay() == 10 || habit.getTotalDay() == 15)&&(!commentClicked)&&(!today.equals(lastCommentShowDate))) {
					HabitSharedPre.instance().setString("comment_show_date", today);
					CommentGuideDialog dialog = new CommentGuideDialog(getActivity());
					dialog.show();
				}

                if (ManisManager.instance().shouldShowAd()) {
                    ManisManager.instance().loadInteractionExpressAd(getActivity());
                }
			}
		}else if(apiUrl.equals("habit/cancelSign")){
			Application.tempNeedRefreshList = true;
			Application.tempNeedRefreshUser = true;

			ToastHelper.show(getActivity(), "已取消今日的打卡");
			getList();
		} else if (apiUrl.equals("habit/3HabitList")) {
			// A list response ends both loading indicators before the adapter and the home-screen
			// widget receive the list.
			swipeRefreshLayout.setRefreshing(false);
			loadingView.hide();
			ArrayList<Habit> list = (ArrayList<Habit>) obj;
			adapter.addList(list);

			WidgetHabitUtil.updateHabitList(getActivity(), list);

			isVip = HabitSharedPre.instance().getBoolean("isVip");

			if(list!=null&&list.size()>0) {

				// The total is reset before summing. For example, habits with totalDay 3 and 4
				// give 7, which a non-VIP user sees in the banner. A null or empty list leaves
				// syncTotal and the banner as they were.
				Application.syncTotal = 0;

				for (int i = 0; i < list.size(); i++) {

					Application.syncTotal += list.get(i).getTotalDay();
				}

				// The banner is hidden for VIP users and whenever the summed total is zero or
				// below.
				if (isVip || Application.syncTotal <= 0) {
					syncLogView.setVisibility(View.GONE);
				} else {

					syncLogText.setText(String.valueOf(Application.syncTotal));
					syncLogView.setVisibility(View.VISIBLE);

				}
			}

			// This is the exp value saved by the last user response, which may be older than this
			// list. The pattern prints no decimals, so 12 appears as "12".
			int exp = HabitSharedPre.instance().getInt("exp");
			expTotalText.showNumberWithAnimation(exp,"%1$01.0f");



		} else if (apiUrl.equals("habit/getUpdate")) {
			final Update update = (Update) obj;
			LogHelper.i(getClass(), "update.getVersionCode() = " + update.getVersionCode() +
			" Util.getVersionCode(this) =  " + Util.getVersionCode(getActivity()));
			// The dialog appears only when the server's version code is strictly greater than the
			// installed one.
			if (update.getVersionCode() > Util.getVersionCode(getActivity())) {
				NDialog nDialog = new NDialog(getActivity());
				nDialog.setTitle("发现新版本 v" + update.getVersionName())
						.setTitleColor(Color.parseColor("#0d6557"))
						.setTitleSize(17)
						.setMessage(update.getVersionText())
						.setMessageSize(15)
						.setMessageColor(Color.parseColor("#707070"))
						.setPositiveButtonText("极速更新")
						.setPositiveTextColor(Color.parseColor("#177c6c"))
						.setNegativeButtonText("下次")
						.setNegativeTextColor(Color.parseColor("#239381"))
						.setButtonCenter(false)
						.setButtonSize(14)
						.setCancleable(true)
						.setOnConfirmListener(new NDialog.OnConfirmListener() {
							@Override
							public void onClick(int which) {
								// Only a callback with which equal to 1 opens the download URL in
								// a viewer. Any other value simply closes the dialog.
								if (which == 1) {
									TCAgent.onEvent(getActivity(), "HabitLit_主页  新版本更新");
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(update.getDownloadUrl()));
									startActivity(intent);
								}
							}
						}).create(100).show();
			}
		} else if (apiUrl.equals("habit/user")) {
			User user = (User) obj;
			// A null user leaves every stored profile value unchanged.
			if (user != null) {
				HabitSharedPre.instance().setBoolean("isVip", user.isVip());
				HabitSharedPre.instance().setLong("createTime", user.getCreateTime());
				HabitSharedPre.instance().setString("userName", user.getUserName());
				HabitSharedPre.instance().setString("head", user.getHead());
				HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
				HabitSharedPre.instance().setInt("exp",user.getExp());
			}
		} else if (apiUrl.equals("habit/noteCardShow")) {

		}
	}

	@Override
	public void Failed(String apiUrl, String msg) {
		// Indicators are reset and the message is toasted for every failure, whatever the URL.
		swipeRefreshLayout.setRefreshing(false);
		loadingView.hide();
		ToastHelper.show(getActivity(),msg);

		// An expired-token message clears the stored login and the widget, then restarts at the
		// splash screen.
		if (msg != null && msg.equals("用户登录Token过期")) {
			HabitSharedPre.instance().logout();
			WidgetHabitUtil.logout(getActivity());

			Intent intent = new Intent(getActivity(), SplashActivity.class);
			// CLEAR_TOP together with NEW_TASK starts the splash screen in a fresh task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// getActivity can be null once the fragment is detached, so it is checked before
			// finishing.
			if(getActivity()!=null){
				if(!getActivity().isFinishing()){
					getActivity().finish();
				}
			}
		} else if (apiUrl.equals("habit/sign") || apiUrl.equals("habit/signYesterday")) {
			// A failed sign still reloads the list. One specific server message, that the plan can
			// no longer be completed, also opens the failure dialog.
			getList();

			if(!TextUtils.isEmpty(msg)&&msg.equals("根据您设定的打卡计划，已无法完成，目标失败")){
				HabitFailedDialog habitFailedDialog = new HabitFailedDialog(getActivity());
				habitFailedDialog.show();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the day makes the next resume after re-creation only record the day instead of
		// reloading.
		lastOpenDay = null;

	}

}
