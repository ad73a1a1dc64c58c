/*
 * Hosts the home fragment and four task-list fragments in one container and switches between them
 * by hide and show, so a list keeps its state once it has been created. The bottom radio bar picks
 * the tab; the intent's "StateType" extra also picks it, both at launch and when a new intent
 * brings the activity back. Counts and the balance are fetched on a background thread and passed
 * to MainHandler, which also opens navigation when a list row asks for the map. Location reporting
 * and MessageService start at creation, and the location service stops on destroy.
 */
package com.veldarel.ifwApp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.navi.demo.activity.NaviStartActivity;
import com.jalvilio.beans.Task;
import com.jalvilio.beans.TaskCount;
import com.jalvilio.beans.User;
import com.jalvilio.dao.TaskCountDao;
import com.jalvilio.dao.UserDao;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;
import com.jalvilio.service.MessageService;
import com.veldarel.ifwApp.componment.MainFragment;
import com.veldarel.ifwApp.componment.TaskFragment2;
import com.veldarel.ifwApp.utils.AmapGpsLocation;
import com.veldarel.ifwApp.utils.Contants;

import java.util.List;
import java.util.Map;

/**
 * 主界面：首页和四个工单列表（全部、待接收、待完成、可抢），底部标签显示各自的数量
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Message code for a finished refresh; obj is a two-element array of {User, TaskCount}.
	 */
	private static final int REFRESHED = 1;
	public static final int SHOW_MAP = 3;

	/** 标签：首页，再是各工单列表 */
	private static final int[] TAB_RB = { R.id.bottom_sy_rb, R.id.bottom_all_rb, R.id.bottom_djs_rb, R.id.bottom_dwc_rb,
			R.id.bottom_qiangdan_rb };
	/**
	 * Runs in parallel with TAB_RB and holds the state each tab asks for. 0 marks the home tab and
	 * also matches a missing extra.
	 */
	private static final int[] TAB_STATE = { 0, Task.StateType.ALL, Task.StateType.DJS, Task.StateType.DWC,
			Task.StateType.KQD };

	/** 列表行的“地图”按钮：what=SHOW_MAP，arg1 为行号，obj 为行数据 */
	public Handler handler;

	/**
	 * Fragments by tab index, each created on its first visit; only index 0 exists from the start.
	 */
	private final Fragment[] tabs = new Fragment[TAB_RB.length];
	private MainFragment mainFragment;
	private TextView bottom_all_count, bottom_djs_count, bottom_dwc_count, bottom_qiangdan_count;
	/**
	 * Stays -1 until the first showTab, so that first call has nothing to hide.
	 */
	private int currentTab = -1;
	private GpsService gpsService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = getString(R.string.app_name);
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		ActivityList.homeActivity = this;
		// 主界面单独记着：拒单、退单、接单等关闭全部界面后回到它
		ActivityList.removeActivity(this);
		for (int id : TAB_RB)
			findViewById(id).setOnClickListener(this);
		bottom_all_count = (TextView) findViewById(R.id.bottom_all_count);
		bottom_djs_count = (TextView) findViewById(R.id.bottom_djs_count);
		bottom_dwc_count = (TextView) findViewById(R.id.bottom_dwc_count);
		bottom_qiangdan_count = (TextView) findViewById(R.id.bottom_qiangdan_count);
		handler = new MainHandler();

		mainFragment = new MainFragment();
		tabs[0] = mainFragment;
		manager.beginTransaction().add(R.id.main_layout, mainFragment).commit();
		// Opens on the tab the launch intent names; for example, StateType DJS selects index 2 and
		// creates that list right away.
		showTab(tabOf(getIntent()));

		gpsService = new GpsService(new AmapGpsLocation(getIntent().getStringExtra("imei")));
		gpsService.start(this);
		startService(new Intent(this, MessageService.class));
		// false means the counts use the stored user instead of logging in again.
		refresh(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads before switching, so open lists and counts are fresh when the chosen tab
		// appears.
		reload();
		showTab(tabOf(intent));
	}

	/** StateType 附加值对应的标签，没有时为首页 */
	private static int tabOf(Intent intent) {
		// A missing extra reads as 0, which the loop matches to index 0, the home tab.
		int state = intent.getIntExtra("StateType", 0);
		for (int i = 0; i < TAB_STATE.length; i++)
			if (TAB_STATE[i] == state)
				return i;
		return 0;
	}

	private void showTab(int tab) {
		// Tapping the current tab again commits nothing.
		if (tab == currentTab)
			return;
		FragmentTransaction transaction = manager.beginTransaction();
		if (currentTab >= 0)
			transaction.hide(tabs[currentTab]);
		// On the first visit to a list tab, its fragment is created with that tab's state; only
		// the KQD tab gets isGrabSign true.
		if (tabs[tab] == null) {
			TaskFragment2 list = new TaskFragment2();
			Bundle bundle = new Bundle();
			bundle.putInt("StateType", TAB_STATE[tab]);
			bundle.putBoolean("isGrabSign", TAB_STATE[tab] == Task.StateType.KQD);
			list.setArguments(bundle);
			tabs[tab] = list;
			transaction.add(R.id.main_layout, list);
		} else {
			transaction.show(tabs[tab]);
		}
		transaction.commit();
		// Checks the matching radio button and clears the others, so a switch triggered by an
		// intent also updates the bar.
		for (int i = 0; i < TAB_RB.length; i++)
			((RadioButton) findViewById(TAB_RB[i])).setChecked(i == tab);
		currentTab = tab;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_RB.length; i++)
			if (TAB_RB[i] == v.getId())
				showTab(i);
	}

	/**
	 * 取工单数量和帐户余额；reloadUser 时先以登录时的帐号重新登录，取最新的余额
	 */
	private void refresh(boolean reloadUser) {
		// Only a reload passes a phone; with no phone the thread skips login and falls back to the
		// stored user.
		final String phone = reloadUser ? getIntent().getStringExtra("phone") : null;
		final String password = getIntent().getStringExtra("password");
		final String imei = getIntent().getStringExtra("imei");
		new Thread() {
			@Override
			public void run() {
				try {
					// A null login result also falls back to the stored user, so DataClass only
					// changes on a successful login.
					User user = phone == null ? null : new UserDao().Login(phone, password, imei);
					if (user != null)
						DataClass.setUser(user);
					else
						user = DataClass.getUser(getApplicationContext());
					// User and counts go in one message so the handler updates the balance and
					// badges from the same fetch. handler must already be set, and onCreate
					// assigns it before the first refresh.
					handler.obtainMessage(REFRESHED, new Object[] { user, new TaskCountDao().getTaskCount(user) })
							.sendToTarget();
				} catch (Exception e) {
					// Any failure, network errors included, is only printed, and the screen keeps
					// its previous numbers.
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from PAGE_NOMAL or ADD_MONEY logs in again so the balance is current.
		// TASK_DETAILED only reloads counts and lists, and any other request code changes nothing.
		if (requestCode == Contants.PAGE_NOMAL || requestCode == Contants.ADD_MONEY)
			refresh(true);
		else if (requestCode == Contants.TASK_DETAILED)
			reload();
	}

	/** 工单有变动（工单明细关闭，拒单、退单后回到主界面）：重取数量和已打开的各工单列表 */
	private void reload() {
		refresh(false);
		// Index 0 is the home fragment, so lists start at 1. Each open list is asked for page 1 of
		// its state with empty search text; tabs never opened are skipped and load when first
		// shown.
		for (int i = 1; i < tabs.length; i++)
			if (tabs[i] != null)
				((TaskFragment2) tabs[i]).updateListView(1, TAB_STATE[i], "");
	}

	@Override
	protected void onDestroy() {
		gpsService.stop();
		// Clears the static reference only if it still points at this instance, so a newer
		// instance's registration survives.
		if (ActivityList.homeActivity == this)
			ActivityList.homeActivity = null;
		super.onDestroy();
	}

	private class MainHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESHED) {
				Object[] result = (Object[]) msg.obj;
				mainFragment.setMoney(((User) result[0]).getMoney());
				TaskCount count = (TaskCount) result[1];
				// A null count leaves the badges unchanged, but the balance above is still set.
				if (count != null) {
					// The all-tab badge is the sum of Count4, Count5 and Count6; for example, 2 +
					// 2 + 1 shows 5. The grab-order badge shows Count0.
					bottom_all_count.setText(String.valueOf(count.Count4 + count.Count5 + count.Count6));
					bottom_djs_count.setText(String.valueOf(count.Count4));
					bottom_dwc_count.setText(String.valueOf(count.Count5));
					bottom_qiangdan_count.setText(String.valueOf(count.Count0));
					mainFragment.setMessage(count.CountMsg);
				}
			} else if (msg.what == SHOW_MAP) {
				// arg1 indexes the row list carried in obj.
				Map<String, Object> row = ((List<Map<String, Object>>) msg.obj).get(msg.arg1);
				Intent intent = new Intent(MainActivity.this, NaviStartActivity.class);
				// Starting with "" turns each map value into text, district then address; a
				// missing value appears as "null".
				intent.putExtra("add", "" + row.get("task_list_BuyerDistrict") + row.get("task_list_buyeraddress"));
				intent.putExtra("isGetTask", false);
				// Brings an existing NaviStartActivity to the front instead of stacking another
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	}
}
