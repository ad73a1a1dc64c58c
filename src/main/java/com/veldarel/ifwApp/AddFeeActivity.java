/*
 * Lets the user add an extra fee to an order. An order comes either from the launching Intent or
 * from TaskActivity, and a WebView shows a server page for the current user. As the user types,
 * the total shows the order's collected amount plus the typed extra. submit validates the inputs
 * and calls PublicDao on a new thread. The result returns through MyHandler, which shows a toast
 * and finishes the screen on success. MyHandler also accepts ADD_FEE_CAUSE messages whose text it
 * inserts into the reason field at the cursor.
 */
package com.veldarel.ifwApp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoto.util.CommonUtils;
import com.veldarel.ifwApp.inter.IDialog;
import com.jalvilio.beans.Task;
import com.jalvilio.beans.User;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.dao.PublicDao;
import com.jalvilio.dial.ListDialog;
import com.jalvilio.dial.WaitDialog2;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;

import java.lang.reflect.Field;
import java.util.Map;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" }) public class AddFeeActivity extends BaseActivity implements View.OnClickListener
{

	// The msg.what value for handler messages whose obj is reason text to insert into
	// add_fee_addreason.
	public static final int ADD_FEE_CAUSE = 129;
	private EditText add_fee_taskid, add_fee_addamout, add_fee_addreason;
	private ImageView add_fee_selecttask;
	private TextView add_fee_total, add_fee_clientname, add_fee_phone, add_fee_address, add_fee_product,
			add_fee_paymonth ;
	private LinearLayout add_fee_otherinfo;
	private Button add_fee_submit_btn, btn_add_cause;
	// Both are 100, but GET_TASK is only an activity request code and SUBMIT only a handler
	// message code, so they never meet in one switch.
	private static final int GET_TASK = 100, SUBMIT = 100;

	private WebView webview;
	private User user;
	private Task task;
	private IDialog dialog;
	private ProgressDialog progressDialog = null;
	public MyHandler handler = new MyHandler(this);
	// addNumber is the typed extra amount, 0 while the field is empty. taskId stays 0 until an
	// order is set, and submit refuses 0.
	private int addNumber, taskId;
	// The order's getPayMoneyIncept amount, which is the base of the displayed total.
	private double payMoney = 0;
	
	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public Task getTask()
	{
		return task;
	}
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		title = "追加费用";
		setContentView(R.layout.activity_add_fee);
		super.onCreate(savedInstanceState);
		ActivityList.addActivity(this);
		// initView must run first, because setListener and initData dereference the views and
		// dialogs it creates.
		initView();
		setListener();
		initData();
		WindowManager windowManager = 
	        	(WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	        setConfigCallback(windowManager);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back reports RESULT_OK whether or not a fee was submitted.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_OK);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
		
	}
	@SuppressWarnings("deprecation") private void initData()
	{
		user = DataClass.getUser(getApplicationContext());
		String url = HttpRequest.URL + "page.aspx?type=addmoney&uid=" + user.getID();
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// true表示可以使用JS,false表示禁止使用JS（默认）
		webSettings.setUseWideViewPort(true);
		// true表示支持viewport元标签设置的宽度
		webSettings.setLoadWithOverviewMode(true);
		// true表示以概览模式加载页面（缩放至适应屏幕宽度）
		webview.loadUrl(url);
		// The wait dialog shows on each page start and is dismissed 500 ms after the page
		// finishes.
		webview.setWebViewClient(new WebViewClient() 
		{
			@Override public void onPageFinished(WebView view, String url) 
			{
				super.onPageFinished(view, url);
				dialog.delayDismiss(500);
			}
			@Override public void onPageStarted(WebView view, String url,
					Bitmap favicon)
			{
				dialog.show();
				super.onPageStarted(view, url, favicon);
			}
		});

		// When launched with a TaskDetailed extra, the form is prefilled the same way
		// onActivityResult does for a picked order.
		task = (Task) getIntent().getSerializableExtra("TaskDetailed");

		if (task != null)
		{
			taskId = task.getID();
			payMoney = task.getPayMoneyIncept();
			add_fee_otherinfo.setVisibility(View.VISIBLE);
			add_fee_total.setText("(" + payMoney + ")元");
			add_fee_taskid.setText(task.getID() + "");
			// 客户名
			add_fee_clientname.setText(task.getBuyerName());
			// 联系方式
			add_fee_phone.setText(task.getBuyerPhone_Incept());
			// 客户地址
			add_fee_address.setText(task.getBuyerAddress());
			// 订单产品
			add_fee_product.setText(task.getProductBreed() + " " + task.getProductClassify() + " "
					+ task.getProductType());
			// 已收金额
			add_fee_paymonth.setText(task.getPriceStr());

		}
	}

	private void setListener()
	{
		add_fee_taskid.setOnClickListener(this);
		add_fee_selecttask.setOnClickListener(this);
		add_fee_submit_btn.setOnClickListener(this);
		btn_add_cause.setOnClickListener(this);
		title_logo.setOnClickListener(this);
		add_fee_addamout.addTextChangedListener(new TextWatcher()
		{
			
			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				
			@Override public void afterTextChanged(Editable s)
			{
				// Resetting first means clearing the field brings the total back to payMoney. Only
				// integer text parses, so "12.5" would throw NumberFormatException.
				addNumber = 0;
				if(s!=null&&s.length()>0)
				addNumber = Integer.parseInt(s.toString());
				// For example, payMoney 120.0 and input 30 show "(150.0)元".
				double total_money = addNumber+payMoney;
				add_fee_total.setText("("+total_money+")元");
			}
		});
	}
	private void initView()
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("提交中");
			progressDialog.setTitle("提示信息");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		dialog = new WaitDialog2();
		dialog.create(this);

		add_fee_taskid = (EditText) findViewById(R.id.add_fee_taskid);
		add_fee_selecttask = (ImageView) findViewById(R.id.add_fee_selecttask);
		add_fee_addamout = (EditText) findViewById(R.id.add_fee_addamout);
		add_fee_addreason = (EditText) findViewById(R.id.add_fee_addreason);
		add_fee_total = (TextView) findViewById(R.id.add_fee_total);
		add_fee_clientname = (TextView) findViewById(R.id.add_fee_clientname);
		add_fee_phone = (TextView) findViewById(R.id.add_fee_phone);
		add_fee_address = (TextView) findViewById(R.id.add_fee_address);
		add_fee_product = (TextView) findViewById(R.id.add_fee_product);
		add_fee_paymonth = (TextView) findViewById(R.id.add_fee_paymonth);
		// 提交
		add_fee_submit_btn = (Button) findViewById(R.id.add_fee_submit_btn);

		// url填充任务信息
		webview = (WebView) findViewById(R.id.webview);

		// 显示需要填充的信息
		add_fee_otherinfo = (LinearLayout) findViewById(R.id.add_fee_otherinfo);
		btn_add_cause = (Button) findViewById(R.id.btn_add_cause);
	}

	@Override public void onClick(View v)
	{
		if (cu.isDouble())
			return;
		switch (v.getId())
		{
			// 选择任务单编号
			case R.id.add_fee_taskid:
			case R.id.add_fee_selecttask:
				// TaskActivity is asked for DWC-state orders in add-fee mode; the chosen order
				// arrives in onActivityResult under GET_TASK.
				Intent intent = new Intent(AddFeeActivity.this, TaskActivity.class);
				intent.putExtra("StateType", Task.StateType.DWC);
				intent.putExtra("isAddFee", true);
				startActivityForResult(intent, GET_TASK);
				break;
			// 弹出列表dialog
			case R.id.btn_add_cause:
				alertDialog();
				break;
				// 提交结果
			case R.id.add_fee_submit_btn:
				submit();
				break;
			case R.id.title_logo:
				// The title logo behaves like Back.
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	private void alertDialog()
	{
		// This local dialog hides the field of the same name, so the WebView's wait dialog is
		// untouched; each click builds a new ListDialog.
		IDialog dialog = new ListDialog();
		dialog.create(this);
		dialog.show();
	}

	private void submit()
	{
		final String addReason = add_fee_addreason.getText().toString();
		
		// An order must be chosen, the amount positive and the reason non-empty before anything is
		// sent.
		if (taskId == 0)
		{
			Toast.makeText(this, "请选择工单...", Toast.LENGTH_SHORT).show();
		}
		else if (addNumber<=0)
		{
			Toast.makeText(this, "请输入追加金额", Toast.LENGTH_SHORT).show();
		}
		else if (CommonUtils.isEmpty(addReason))
		{
			Toast.makeText(this, "请输入追加理由", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The progress dialog is closed in MyHandler after the result message arrives.
			progressDialog.show();
			new Thread()
			{
				@Override public void run()
				{
					
					PublicDao publicDao = new PublicDao();
					Message msg = handler.obtainMessage();
					msg.what = SUBMIT;
					// The map from submitAddFee travels as msg.obj; MyHandler expects an Integer
					// "state" and a String "msg" in it.
					msg.obj = publicDao.submitAddFee(taskId, addNumber, addReason);
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case GET_TASK:
					// The details area is made visible even when no task comes back, but the
					// fields are only filled when one does.
					task = (Task) data.getExtras().getSerializable("TaskDetailed");
					add_fee_otherinfo.setVisibility(View.VISIBLE);
					if (task != null)
					{
						payMoney = task.getPayMoneyIncept();
						taskId = task.getID();
						add_fee_total.setText("("+payMoney+")元");
						add_fee_taskid.setText(task.getID() + "");
						// 客户名
						add_fee_clientname.setText(task.getBuyerName());
						// 联系方式
						add_fee_phone.setText(task.getBuyerPhone_Incept());
						// 客户地址
						add_fee_address.setText(task.getBuyerAddress());
						// 订单产品
						add_fee_product.setText(task.getProductBreed()+" "+task.getProductClassify()+" "+task.getProductType());
						// 已收金额
						add_fee_paymonth.setText(task.getPriceStr());
					}

					break;

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		// setConfigCallback(null) below clears the WindowManager stored in the static WebView
		// callback, so that object no longer references this window's manager.
		webview.removeAllViews();
		webview.destroy();
		payMoney=0;
		user = null;
		progressDialog = null;
		dialog=null;
		setConfigCallback(null);
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		ActivityList.removeActivity(this);
		System.gc();
	}

	// Static, so the handler's only link to the activity is its activity field.
	public static class MyHandler extends Handler
	{
		/**
		 * Messages are ignored while this is null; it is set once in the constructor.
		 */
		private AddFeeActivity activity;
		
		public MyHandler(AddFeeActivity activity)
		{
			this.activity = activity;
		}
		
		@Override public void handleMessage(Message msg)
		{
			if(activity!=null)
			{
				switch (msg.what)
				{
					case SUBMIT:
						@SuppressWarnings("unchecked")
						Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
						// 处理返回结果
						if (resultMap.containsKey("state"))
						{
							int state = (Integer) resultMap.get("state");
							String info = (String) resultMap.get("msg");
							// A state of 1 means success and closes the screen; any other value
							// shows the server's msg text.
							if (state == 1)
							{
								Toast.makeText(activity, "提交成功...", Toast.LENGTH_SHORT).show();
								activity.finish();
							}
							else
							{
								Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(activity, "提交失败...", Toast.LENGTH_SHORT).show();
						}
						break;

					case ADD_FEE_CAUSE:
						int index = activity.add_fee_addreason.getSelectionStart();
						Editable reason = activity.add_fee_addreason.getText();
					
						// With the cursor at the start of non-empty text, the cause is inserted
						// followed by a comma. Elsewhere in non-empty text, it is inserted after a
						// comma. Into empty text, it goes alone. For example, "A" with the cursor
						// at 1 and cause "B" becomes "A,B".
						if (index == 0 && !activity.add_fee_addreason.getText().toString().equals(""))
							reason.insert(index, msg.obj + ",");
						else if (!activity.add_fee_addreason.getText().toString().equals(""))
							reason.insert(index, "," + msg.obj);
						else
							reason.insert(index, (String) msg.obj);
						break;

				}
				// Runs after every message type, including ADD_FEE_CAUSE.
				if (activity.progressDialog != null && activity.progressDialog.isShowing())
					activity.progressDialog.dismiss();
				super.handleMessage(msg);
			}
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
/***
 * 反射获取 sConfigCallback， 防止webview内存泄漏
 * @param windowManager
 */
    public void setConfigCallback(WindowManager windowManager) {
        try {
            // Follows WebView.mWebViewCore to its mBrowserFrame type, then reads that type's
            // static sConfigCallback. If any field is missing, the exception is swallowed and the
            // call does nothing.
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            
            // A null static callback means there is no instance whose mWindowManager could be set.
            if (null == configCallback) {
               return;
            }
            
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
            
        } catch (Exception e) {
        }
        
    }
}
