/*
 * Screen for changing the password. submitChangePwd checks the three fields locally, then a
 * background thread calls UserDao.changePassword and sends the resulting Flag as message 1 to
 * MyHandler on the main thread. A ret of 1 closes every listed activity and the home activity and
 * opens LoginActivity with notAuto set. A ret of 0 shows the server's message, and a null or any
 * other ret shows a network error.
 */
package com.veldarel.ifwApp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvilio.beans.Flag;
import com.jalvilio.dao.UserDao;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;
import com.veldarel.ifwApp.utils.Contants;

import java.io.IOException;

public class ChangePwdActivity extends BaseActivity {
	private EditText et_oldPwd, et_newPwd, et_ensure_newPwd;
	private Button btn_submit;
	/**
	 * Created during construction on the main thread, so its messages are handled there.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// title and the layout are set before super.onCreate, which reads them.
		title = "修改初始密码";
		setContentView(R.layout.activity_change_pwd);
		super.onCreate(savedInstanceState);

		initView();
		addListener();

	}

	private void addListener() {
		btn_submit.setOnClickListener(this);
		// Replaces BaseActivity's header listener on the logo, so logo taps go through onClick
		// below.
		title_logo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.btn_submit:
			submitChangePwd();
			break;
		case R.id.title_logo:
			finish();
			break;
		default:
			break;
		}
	}

	private void initView() {
		et_oldPwd = (EditText) findViewById(R.id.et_oldPwd);
		et_newPwd = (EditText) findViewById(R.id.et_newPwd);
		et_ensure_newPwd = (EditText) findViewById(R.id.et_ensure_newPwd);
		btn_submit = (Button) findViewById(R.id.btn_submit);

	}

	/**
	 * 提交修改初始密码
	 */
	public void submitChangePwd() {

		String pwdOld = et_oldPwd.getText().toString();
		String pwdNew = et_newPwd.getText().toString();
		String pwdEnsure = et_ensure_newPwd.getText().toString();

		// Checks run in order and only the first failure shows: a new password "abc12" typed twice
		// passes the match check but fails the length check because 5 is less than 6.
		if (pwdOld == null || pwdOld.equals("")) {
			Toast.makeText(this, "原始密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (pwdNew == null || pwdNew.equals("")) {
			Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (pwdEnsure == null || pwdEnsure.equals("")) {
			Toast.makeText(this, "确认新密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (!pwdNew.equals(pwdEnsure)) {
			Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
		} else if (pwdNew.length() < 6) {
			Toast.makeText(this, "请输入不小于6位的密码！", Toast.LENGTH_SHORT).show();
		} else {
			// The server call runs off the main thread; its result returns through the handler.
			new Thread() {
				@Override
				public void run() {
					// Stays null if the call throws IOException, and the handler reports that as a
					// network error.
					Flag flag = null;
					UserDao userDao = new UserDao();
					try {
						// The new password is passed before the old one.
						flag = userDao.changePassword(
								DataClass.getUser(ChangePwdActivity.this), pwdNew,
								pwdOld);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = flag;
					handler.sendMessage(msg);
				}
			}.start();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// A RESULT_OK for request PAGE_NOMAL is passed up to the caller and closes this screen.
			case Contants.PAGE_NOMAL:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 静态的Handler类
	 * 
	 */
	public static class MyHandler extends Handler {
		private ChangePwdActivity activity;

		public MyHandler(ChangePwdActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activity != null) {
				switch (msg.what) {
				case 1:
					Flag flag = (Flag) msg.obj;
					if (flag == null) {
						Toast.makeText(activity, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
					} else if (flag.getRet() == 1) {
						Toast.makeText(activity, "修改成功！", Toast.LENGTH_SHORT).show();
						// Every listed activity and the home activity are finished, then
						// LoginActivity starts with notAuto set to true.
						ActivityList.finishAllActivity();
						if (ActivityList.homeActivity != null) {
							ActivityList.homeActivity.finish();
						}
						Intent intent = new Intent(activity,
								LoginActivity.class);
						intent.putExtra("notAuto", true);
						activity.startActivity(intent);
					} else if (flag.getRet() == 0) {
						// A ret of 0 shows the message the server returned.
						Toast.makeText(activity, flag.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
					break;

				}
			}

		}

	}
}
