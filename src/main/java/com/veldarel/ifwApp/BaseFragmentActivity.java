/*
 * Does the same job as BaseActivity for activities that host support fragments. onCreate registers
 * with ActivityList and caches the support FragmentManager in manager. It also wires the header's
 * title, logo, phone and user-centre icons, so subclasses must call setContentView and set title
 * before calling super.onCreate. Header taps are debounced, and the User is saved and restored
 * with the instance state.
 */
package com.veldarel.ifwApp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldarel.ifwApp.inter.IDialog;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.jalvilio.beans.User;
import com.jalvilio.dial.TelDialog;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Null until initBaseActivity runs inside onCreate.
	 */
	FragmentManager manager = null;
	protected TextView title_name;
	protected ImageView title_logo, title_phone, title_usercenter;
	protected String title = "示例应用";

	protected final int MIN_CLICK_DELAY_TIME = 1000;
	protected ClickUtil cu = ClickUtil.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityList.addActivity(this);
		initBaseActivity();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("user", DataClass.getUser(this));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DataClass.setUser((User) savedInstanceState.getSerializable("user"));
	}

	private void initBaseActivity() {
		manager = getSupportFragmentManager();
		// The action bar is hidden because the layout draws its own header.
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		title_name = (TextView) findViewById(R.id.title_name);
		title_logo = (ImageView) findViewById(R.id.title_logo);
		title_phone = (ImageView) findViewById(R.id.title_phone);
		title_usercenter = (ImageView) findViewById(R.id.title_usercenter);
		// Each header view is null-checked, so layouts without a header still work.
		if (title_name != null) {
			title_name.setText(title);
		}
		if (title_logo != null) {
			title_logo.setOnClickListener(onClickListener);
		}
		if (title_phone != null) {
			title_phone.setOnClickListener(onClickListener);
		}
		if (title_usercenter != null) {
			title_usercenter.setOnClickListener(onClickListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		title = null;
		cu = null;
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		ActivityList.removeActivity(this);
		System.gc();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// cu.isDouble() drops a tap that comes too soon after the last one.
			if (cu.isDouble()) {
				return;
			}
			switch (v.getId()) {
			case R.id.title_logo:
				finish();
				break;
			case R.id.title_usercenter:
				Intent intent = new Intent(BaseFragmentActivity.this,
						UserCentertActivity.class);
				startActivity(intent);
				break;
			case R.id.title_phone:
				createAlert();
				break;
			}

		}
	};

	protected void createAlert() {
		IDialog dialog = new TelDialog();
		dialog.create(this);
		dialog.show();

	}
}
