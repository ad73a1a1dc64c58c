/*
 * Runs the personal centre screen: a WebView shows the user's page, built from HttpRequest.URL
 * with the company and user ids, and a wait dialog covers each page load. Its buttons check for
 * updates, open ChangePwdActivity, log out, or drive the change-password dialog. That dialog's
 * confirm runs UserDao.changePassword on a worker thread and posts the result text to MyHandler.
 * initDialog must run before initView, which finds fields inside chpwdDial's window. configWeb and
 * addListener in turn use the views that initView finds. Logging out clears the stored password
 * and returns to the login screen.
 */
package com.veldarel.ifwApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veldarel.ifwApp.inter.IDialog;
import com.jalvilio.beans.Flag;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.dao.UserDao;
import com.jalvilio.dial.UserChangepwdDial;
import com.jalvilio.dial.WaitDialog2;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;
import com.jalvilio.tools.UpdateVersion;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 个人中心页面
 */
public class UserCentertActivity extends BaseActivity implements View.OnClickListener {
	private Button userinfo_cancel = null;
    private Button userinfo_changepwd = null;
    private Button user_changepwd_bt1 = null;
    private Button user_changepwd_bt2 = null;
    private Button userinfo_checkupdate = null;
    private EditText user_changepwd_value1 = null;
    private EditText user_changepwd_value2 = null;
    WebView user_info_webview = null;
    private UserChangepwdDial chpwdDial = null;
    private ProgressDialog progressDialog = null;
    private IDialog iDialog;
    /**
     * Opened in initView from the private "userData" preferences; cleanPwd writes through its
     * editor.
     */
    private SharedPreferences user_data = null;
    private SharedPreferences.Editor editor = null;
    private static final String TABLE_NAME = "userData";
    private MyHandler handler = new MyHandler(this);
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// The action bar's home item closes the page.
    	if (item.getItemId() == android.R.id.home) {
    		finish();
            return true;
    	}
        return super.onOptionsItemSelected(item);
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	title = "个人中心";
		setContentView(R.layout.user_info);
    	super.onCreate(savedInstanceState);
		title_usercenter.setVisibility(View.GONE);
		// Runs first because initView reads views from the change-password dialog created here.
		initDialog();//初始化dialog
		// 初始化视图
    	initView();
    	//配置页面
    	configWeb();
    	//添加监听器
    	addListener();	
    	// Hands the app's WindowManager to the WebView internals; onDestroy passes null to undo
    	// this.
    	this.setConfigCallback((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
    	ActivityList.addActivity(this);
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
		    	// The back key reports RESULT_OK before closing, the same as tapping title_logo.
		    	setResult(Activity.RESULT_OK);
				finish();
	        return true;
		}else {
	        return super.onKeyDown(keyCode, event);
		}
	}
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
     * 添加监听器
     */
    private void addListener() {
    	userinfo_checkupdate.setOnClickListener(this);
    	user_changepwd_bt1.setOnClickListener(this);
    	user_changepwd_bt2.setOnClickListener(this);
    	userinfo_cancel.setOnClickListener(this);
    	userinfo_changepwd.setOnClickListener(this);
    	title_logo.setOnClickListener(this);
    }
	/**
	 * 配置webview
	 */
	private void configWeb() {
		//创建辅助类
        WebSettings webSettings = user_info_webview.getSettings();
        //设置网页支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //用于缩放的网页是否应该载入的宽度超出显示区
        webSettings.setUseWideViewPort(true); 
        //设置自适应
        webSettings.setLoadWithOverviewMode(true);
        // Example: company id 3 and user id 12 give URL + "/page.aspx?type=user&comid=3&uid=12".
        String url = HttpRequest.URL+"/page.aspx?type=user&comid="+DataClass.getUser(getApplicationContext()).getCompanyID()+"&uid="+DataClass.getUser(getApplicationContext()).getID();
        user_info_webview.loadUrl(url);
        //设置一个WebViewClient（重要）
        user_info_webview.setWebViewClient(new WebViewClient(){
        	//加载完毕
            @Override
            public void onPageFinished(WebView view,String url){
                super.onPageFinished(view, url);
                iDialog.delayDismiss(100);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// Every page load shows the wait dialog, and onPageFinished closes it through
            	// delayDismiss(100).
            	iDialog.show();
            	super.onPageStarted(view, url, favicon);
            }
    });}
	/**
	 * 初始化视图方法
	 */
	private void initView() {
		user_info_webview = (WebView) findViewById(R.id.user_info_webview);
		userinfo_cancel = (Button)findViewById(R.id.userinfo_cancel);
		userinfo_changepwd = (Button)findViewById(R.id.userinfo_changepwd);
		userinfo_checkupdate = (Button)findViewById(R.id.userinfo_checkupdate);
		// These views live in the change-password dialog's window, not in the activity layout.
		user_changepwd_value1 = (EditText) chpwdDial.getWindow().findViewById(R.id.user_changepwd_value1);
		user_changepwd_value2 = (EditText) chpwdDial.getWindow().findViewById(R.id.user_changepwd_value2);
		user_changepwd_bt1 = (Button)chpwdDial.getWindow().findViewById(R.id.user_changepwd_bt1);
		user_changepwd_bt2 = (Button)chpwdDial.getWindow().findViewById(R.id.user_changepwd_bt2);
		user_data = getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
		editor = user_data.edit();
	}
	
	/**
	 * 初始化弹出框
	 */
	private void initDialog(){
		iDialog  = new WaitDialog2();
		iDialog.create(this);		
		chpwdDial = new UserChangepwdDial(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("提示信息");
		progressDialog.setMessage("正在提交...");
	}
	//响应单击事件
	@Override
	public void onClick(View v) {
		if(!cu.isDouble()){
			switch (v.getId()) {
			case R.id.title_logo:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case R.id.userinfo_checkupdate:
				new UpdateVersion(this).isTipsNotUpdate = true;
				break;
			case R.id.userinfo_changepwd:
				Intent intent = new Intent(this, ChangePwdActivity.class);
				startActivity(intent);
				break;
			case R.id.userinfo_cancel:
				cancellation();
				break;
			case R.id.user_changepwd_bt2:
				chpwdDial.dismiss();
				break;
			case R.id.user_changepwd_bt1:
				String pwd1 = user_changepwd_value1.getText().toString().trim();
				String pwd2 = user_changepwd_value2.getText().toString().trim();
				// Both entries are trimmed before comparing, so "ab " and "ab" match; two empty
				// entries also match and are sent.
				if(!pwd1.equals(pwd2)){
					Toast.makeText(this, "两次输入的密码不一样", Toast.LENGTH_SHORT).show();
					return;
				}else{
					//修改密码
					changePwd(pwd1);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 修改密码
	 */
	private void changePwd(String pwdString){
		// Shown here and closed by MyHandler when the result arrives.
		progressDialog.show();
		new Thread(){
			public void run() {
				Message message = handler.obtainMessage();
				Bundle bundle=new Bundle();
				try {
					Flag result = new UserDao().changePassword(DataClass.getUser(getApplicationContext()), pwdString, "");
					if(result.getRet()==1){
						// Either way the server's message text is what the user sees.
						bundle.putString("mess",result.getMsg());
					}else{
						bundle.putString("mess",result.getMsg());
					}
				} catch (IOException e) {
					bundle.putString("mess","网络出现异常");
					e.printStackTrace();
				}finally{
					// Sending from finally means a reply always arrives, so the handler closes the
					// dialogs even after an IOException.
					message.setData(bundle);
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	/**
	 * 注销
	 */
	private void cancellation(){
		// Logging out only happens while the home page is alive and not finishing; otherwise the
		// tap does nothing.
		if(ActivityList.homeActivity!=null&&!ActivityList.homeActivity.isFinishing()){
			Intent intent = new Intent(this,LoginActivity.class);
			// The stored password is cleared before the login screen opens.
			cleanPwd();
			startActivity(intent);
			finish();
			ActivityList.homeActivity.finish();
		}
	}
	/**
	 * 清除密码
	 */
	private void cleanPwd(){
		// Writes an empty password; commit saves it synchronously before the login page starts.
		editor.putString("password", "");
		editor.commit();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		user_info_webview.destroy();
		this.setConfigCallback(null);
		// A password change still running posts later; the handler then finds no screen.
		handler.activity = null;
		chpwdDial = null;
		progressDialog = null;
		user_data = null;
		editor.clear();
		editor = null;
		user_info_webview = null;
		iDialog = null;
		ViewGroup view = (ViewGroup)getWindow().getDecorView();
		view.removeAllViews();
		ActivityList.removeActivity(this);
		System.gc();
	}
	/**
	 * Reaches by reflection from WebView through mWebViewCore and mBrowserFrame to the static
	 * sConfigCallback, then sets its mWindowManager. It returns early if the callback is null. A
	 * missing field throws, and the empty catch makes the call do nothing.
	 */
	public void setConfigCallback(WindowManager windowManager) {
        try {
                Field field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                Object configCallback = field.get(null);

                if (null == configCallback) {
                        return;
                }

                field = field.getType().getDeclaredField("mWindowManager");
                field.setAccessible(true);
                field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
	} 
	private static class MyHandler extends Handler {		
		private UserCentertActivity activity;
		public MyHandler(UserCentertActivity activity) {
			this.activity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			if(activity!=null){
				// Closes the progress and password dialogs, then shows the "mess" text from the
				// worker thread.
				activity.progressDialog.dismiss();
				activity.chpwdDial.dismiss();
				String message = msg.getData().getString("mess");
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
