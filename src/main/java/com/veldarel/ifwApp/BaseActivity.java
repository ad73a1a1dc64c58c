/*
 * Base for the app's plain activities. onCreate registers the activity with ActivityList and wires
 * the shared header: the title text plus the logo, phone and user-centre icons. For this to work,
 * subclasses must call setContentView and set title before calling super.onCreate. Header taps are
 * debounced through ClickUtil: the logo finishes the activity, the user-centre icon opens
 * UserCentertActivity, and the phone icon shows a TelDialog. The current User is saved with the
 * instance state and written back to DataClass on restore.
 */
package com.veldarel.ifwApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * Activity 基类
 * 
 * 
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	protected TextView title_name;
	protected ImageView title_logo, title_phone, title_usercenter;
	protected String title = "示例应用";

	protected ClickUtil cu = ClickUtil.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityList.addActivity(this);
		initBaseActivity();
	}

	private void initBaseActivity() {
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
		System.gc();
		ActivityList.removeActivity(this);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (cu.isDouble()) {
				return;
			}
			switch (v.getId()) {
			case R.id.title_logo:
				finish();
				break;
			case R.id.title_usercenter:
				Intent intent = new Intent(BaseActivity.this,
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
		IDialog iDialog = new TelDialog();
		iDialog.create(this);
		iDialog.show();
	}

	@Override
	public void onClick(View v) {


	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "user" and put back into DataClass in onRestoreInstanceState, so a
		// recreated activity still has the logged-in user.
		outState.putSerializable("user", DataClass.getUser(this));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DataClass.setUser((User) savedInstanceState.getSerializable("user"));
	}

}
