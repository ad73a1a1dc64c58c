/*
 * Shows a login screen only once the app is in the foreground, then signs a user in by phone and
 * password on a worker thread. onCreate starts a polling thread. When that thread sees the app in
 * front, it sends DELAY_INIT to MyHandler, which inflates the layout, loads saved values and may
 * start a silent login. loginMethod calls UserDao.Login off the main thread and reports back
 * through LOGIN_RESULT, where success opens MainActivity. The activity and MyHandler share the
 * view and credential fields, and onStop writes phone, password and the save flag back to
 * preferences.
 */
package com.veldarel.ifwApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldarel.ifwApp.inter.IDialog;
import com.veldarel.ifwApp.utils.ActivityStateUtil;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.jalvilio.beans.User;
import com.jalvilio.dao.UserDao;
import com.jalvilio.dial.WaitDialog2;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;

import java.io.IOException;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes for MyHandler: LOGIN_RESULT carries a String in obj, and DELAY_INIT carries
	 * nothing.
	 */
	private static final int LOGIN_RESULT = 0X01;
	private static final int DELAY_INIT = 0x02;
	/**
	 * Name of the private SharedPreferences file that holds phone, password and isSave.
	 */
	private static final String TABLE_NAME = "userData";
	/**
	 * Static nested handler that reaches the screen through an explicit reference, which onDestroy
	 * clears so that late messages are ignored. It is built during field initialisation, so it
	 * handles messages on the thread that creates the activity.
	 */
	private static class MyHandler extends Handler{
		private LoginActivity activity;
		public MyHandler(LoginActivity activity){
			this.activity=activity;
		}
		public void handleMessage(android.os.Message msg) {
			if (activity!=null) {
				if (msg.what==LOGIN_RESULT) {
					// obj is either the literal "true" or a text to show, and any other text
					// counts as a failure.
					String result = (String)msg.obj;
					// The wait dialog is closed on every result, before deciding what to do next.
					activity.dialog.dismiss();
					// Success opens MainActivity only while actionNow is true; success with
					// actionNow false matches neither branch and does nothing more.
					if (result.equals("true")&&activity.actionNow) {
						Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
						intent.putExtra("imei", activity.imei);
						intent.putExtra("phone", activity.phone);
						intent.putExtra("password", activity.password);
						activity.startActivity(intent);
						// finish removes the login screen, so going back from MainActivity does
						// not return to it.
						activity.finish();
					} else if(!result.equals("true")){
						Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what==DELAY_INIT) {
					// All view setup happens here, so every view field and editor stay null until
					// the polling thread first sees the app in the foreground.
					activity.setContentView(R.layout.login_activity);
					// When the notAuto extra is true, the saved password is not restored and no
					// silent login happens.
					boolean notAuto = activity.getIntent().getBooleanExtra("notAuto", false);
					activity.user_data = activity.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
					activity.editor = activity.user_data.edit();
					activity.ed_phone = (EditText) activity.findViewById(R.id.edit_user);
					activity.ed_password = (EditText) activity.findViewById(R.id.password);
					activity.btn_login = (Button) activity.findViewById(R.id.btn_login);
					activity.save_data = (CheckBox) activity.findViewById(R.id.login_chk);
					activity.txt_regist=(TextView) activity.findViewById(R.id.txt_regist);
					activity.btn_login.setOnClickListener(activity);
					activity.txt_regist.setOnClickListener(activity);
					activity.dialog = new WaitDialog2();
					activity.dialog.create(activity);
					// Device ID from TelephonyManager, passed along with every login call.
					activity.imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					activity.save_data.setChecked(activity.user_data.getBoolean("isSave",false));// 设置默认是否记住密码
					activity.ed_phone.setText(activity.user_data.getString("phone", ""));
					if (!notAuto) {
						activity.ed_password.setText(activity.user_data.getString("password", ""));	
					}else{
						// This is only staged on the editor and is written at the commit in
						// onStop, which sets the stored password from the checkbox anyway.
						activity.editor.putString("password", "");
					}
					// Runs after the text boxes are filled, because loginMethod reads the
					// credentials straight from them.
					activity.autoLogin(notAuto);
					ActivityList.addActivity(activity);
				}
			}
		};
	};
	private EditText ed_phone = null;
	private EditText ed_password = null;
	private Button btn_login = null;
	private CheckBox save_data = null;

	private SharedPreferences user_data = null;
	private SharedPreferences.Editor editor = null;
	private IDialog dialog;
	private RelativeLayout rl_login;
	private String imei;
	private TextView txt_regist;
	private String phone = null;
	private String password = null;
	/**
	 * Public, so it can be changed from outside this class; the login button resets it to true
	 * before each manual login.
	 */
	public boolean actionNow = true;
	
	/**
	 * Keeps the polling loop from onCreate alive; onDestroy sets it to false so the loop ends at
	 * its next check.
	 */
	private boolean threadFlag = true;

	private ClickUtil cu = ClickUtil.getInstance();
	private ActivityStateUtil asu = ActivityStateUtil.getInstance();
	
	private MyHandler handler = new MyHandler(this);
	
	


	// 静默登陆判断
	private void autoLogin(boolean notAuto) {
		// Needs both the ticked checkbox and no notAuto request; with notAuto true, the phone is
		// shown but the password stays empty until a click.
		if (save_data.isChecked()&&!notAuto) {
			this.loginMethod();
		}
	}
	
	
	/**
	 * Result holder for login: flag is true exactly when a User came back, and then user is set.
	 */
	private class UserCheck {
		boolean flag = false;
		User user = null;

		public boolean isFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

	}

	@Override
	public void onClick(View v) {
		// A click that ClickUtil reports as a double tap is ignored, so one gesture cannot start
		// two logins.
		if (cu.isDouble()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_login:
			actionNow=true;
			loginMethod();
			break;
		case R.id.txt_regist:
			Intent intent=new Intent(this, RegistActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void loginMethod() {
		// The trimmed values are kept in fields because MyHandler later forwards them to
		// MainActivity.
		phone = ed_phone.getText().toString().trim();
		password = ed_password.getText().toString().trim();
		// An empty phone or password does nothing at all: no dialog and no message.
		if (!phone.equals("") && !password.equals("")) {
			dialog.show();
			Thread thread = new Thread() {
				@Override
				public void run() {
					Message msg=handler.obtainMessage();
					try {
						UserCheck uc = login(phone, password, imei);
						if (uc.isFlag()) {
							// The user is stored in DataClass before the message is sent, so it is
							// already set when MainActivity starts.
							DataClass.setUser(uc.getUser());
							msg.what=LOGIN_RESULT;
							msg.obj="true";
							handler.sendMessage(msg);
							
						} else {
							msg.what=LOGIN_RESULT;
							msg.obj="帐号或密码不正确";
							handler.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
						msg.what=LOGIN_RESULT;
						msg.obj="网络通讯出现异常请稍后再尝试";
						handler.sendMessage(msg);
					}
				}
			};
			thread.start();
		}
	}

	
	private UserCheck login(String phone, String password, String imei) 
			throws IOException {
		UserCheck uc = new UserCheck();
		UserDao ud = new UserDao();
		// A null User from the DAO means the credentials were rejected, and uc then keeps flag
		// false.
		User user = ud.Login(phone, password,imei);
		if (user != null) {
			uc.setFlag(true);
			uc.setUser(user);
		}
		return uc;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	protected void onStop() {
		// editor is null until DELAY_INIT has run, so stopping before the layout appears saves
		// nothing.
		if (editor != null) {
			editor.putString("phone", ed_phone.getText().toString());
			// The phone is always kept; the password and isSave are kept only while the checkbox
			// is ticked, and otherwise both are reset.
			if (save_data.isChecked()) {
				editor.putString("password", ed_password.getText().toString());
				editor.putBoolean("isSave", save_data.isChecked());
			} else {
				editor.putString("password", "");
				editor.putBoolean("isSave", false);
			}
			editor.commit();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
		view.removeAllViews();
		phone = null;
		password = null;
		user_data = null;
		dialog = null;
		imei = null;
		cu = null;
		if (editor != null) {
			editor.clear();
		}
		editor = null;
		threadFlag = false;
		// Drops any pending DELAY_INIT or LOGIN_RESULT message, so none is handled for a destroyed
		// screen.
		handler.removeCallbacksAndMessages(null);
		// A login thread still running posts later; the handler then finds no screen.
		handler.activity = null;
		super.onDestroy();
		ActivityList.removeActivity(this);
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread (new Runnable() {
			
			@Override
			public void run() {
				// The loop sleeps first and checks after. If the app comes forward at 12 s, the
				// checks at 5 s and 10 s fail and the one at about 15 s sends DELAY_INIT.
				while (threadFlag) {
					try {
						Thread.sleep(5*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The break ensures only the first successful foreground check sends
					// DELAY_INIT, so the layout is built once.
					if(asu.isAppOnForeground(LoginActivity.this)){
						handler.sendEmptyMessage(DELAY_INIT);
						break;
					}
				}
			}
		}).start();
	}

}
