/*
 * Shows one work order passed in as the Serializable extra "TaskDetailed". A server web page for
 * the order is loaded, its fields are copied into text views, and action buttons are shown by the
 * order's state. When the screen is opened with "isGrabSign", only the grab bar is shown instead.
 * Server calls through TaskDao run on plain threads, and their results come back either through
 * runOnUiThread or as numbered messages to MyHandler, which reads fields those threads wrote
 * (feedbackLists, feedBackCount, sendingFeedBack). Accept, finish, parts and fee buttons open
 * child screens carrying the same task, and onActivityResult closes or reopens this page when they
 * report RESULT_OK.
 */
package com.veldarel.ifwApp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.navi.demo.activity.NaviStartActivity;
import com.branoto.util.DateUtils;
import com.veldarel.ifwApp.adapter.FeedBackAdapter;
import com.veldarel.ifwApp.inter.IDialog;
import com.jalvilio.beans.FeedBackInfo;
import com.jalvilio.beans.Task;
import com.jalvilio.beans.User;
import com.jalvilio.beans.VoiceRecord;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.dao.TaskDao;
import com.jalvilio.dial.EditTextDialog;
import com.jalvilio.dial.TaskBackDialog;
import com.jalvilio.dial.TaskRefuseDialog;
import com.jalvilio.dial.WaitDialog;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;
import com.jalvilio.tools.Tools;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * In normal mode the action buttons follow the task state and setListener makes some fields
 * editable; in grab mode neither happens and ll_grad is shown instead.
 */
public class TaskDetailedActivity extends BaseActivity implements View.OnClickListener {
	
	private Button task_finishBt =null;//工单完成
	private Button task_backBt =null;//回退工单
	private Button task_receiveBt=null;//接单
	private TextView task_map=null;//地图导航
	private Button task_refuseBt=null;//拒单
	private Button btn_apply_part = null;//申请配件
	private Button btn_add_fee = null;//添加费用
	
	private  LinearLayout task_lineLayoutDetailed;
	private LinearLayout ll_add_pic;
	private LinearLayout ll_grad;
	private Button  btn_add_pic;
	
	private Spinner leftsSpinner =null;
	private Spinner rightSpinner=null;
	private Button timeFinishbt =null;
	
	private Button task_now_grabsign = null;
	
	private TextView task_detailed_buyname =null;
	private TextView task_detailed_phone1=null;
	private TextView task_detailed_add=null;
	private TextView task_detailed_infofrom=null;//来源
	private TextView task_detailed_buyerphone2=null;//用户座机
	private Button task_callbt=null;//拨号
	private Button task_smsbt=null;//发送短信
	private Button task_callback=null;//反馈
	private TextView task_detailed_callphone=null;//厂商电话
	private TextView task_detailed_price =null;//价格
	private TextView task_detailed_mess=null;//产品类型
	private TextView task_detailed_ProductType=null;//产品型号
	private TextView task_detailed_xz=null;//维修类型
	private TextView task_detailed_BuyTime =null;//购买时间
	private TextView task_detailed_BarCode=null;//产品条码
	private TextView task_detailed_serviceclass =null;//服务类别
	private TextView task_detailed_ExpectantTime =null;//期望时间
	private TextView task_detailed_TaskPostscript =null;//提单备注
	private RelativeLayout task_detailed_finish_panel =null;//完成信息
	private TextView task_datailed_WaiterName =null;//完成维修工
	private TextView task_datailed_FinishTime =null;//维修时间
	private TextView task_detailed_WorkPostscript=null;//维修备注
	private RelativeLayout task_detailed_Visit_panel=null;//回访信息
	private TextView task_detailed_WorkScore=null;//客户评分
	private TextView task_detailed_Comment =null;//客户评论

	private RelativeLayout task_CancelReason_panel =null;//撤单信息
	private TextView task_detailed_problem =null;
	private TextView task_yy_time_key =null;//预约上门时间key
	private TextView task_close_time_value =null;//预约上门时间
	private RelativeLayout task_RefuseReason_panel =null;//申请拒单
	private TextView task_CancelReason_value =null;//撤单原因
	private TextView task_RefuseReason_value =null;//拒单原因
	
	private TextView task_Result_detail_value=null;
	
	private TextView task_detailed_pro_title,task_detailed_buytime_title,task_detailed_ordernumber_title,task_detailed_ordernumber;
	
	/**
	 * Both dialogs are built on first use in onClick and then reused, so each keeps the task it
	 * was built with.
	 */
	private TaskRefuseDialog dialogRefuse = null;//拒单对话框
	private TaskBackDialog dialogBack = null;//退单对话框
	
	/**
	 * Shown by grabSign while a grab request is out, and closed through the P1_DISMISS message.
	 */
	private IDialog iDialog = null;//等待对话框
	/**
	 * Configured in onCreate; MyHandler dismisses it on P1_DISMISS or P2_DISMISS.
	 */
	private android.app.ProgressDialog progressDialog2=null;
	
	/**
	 * Destroyed in onDestroy before its reference is dropped.
	 */
	WebView task_detailed_webview = null;//工单明细信息
	/**
	 * Set from the intent extra in onCreate and read by nearly every handler below, so the screen
	 * expects that extra to be a Task.
	 */
	private Task task =null;//工单实例
	private ArrayList<VoiceRecord> voiceRecords=null;
	/**
	 * Message codes for MyHandler: feedback list loaded, feedback posted, unread count loaded, and
	 * two dialog-dismiss requests.
	 */
	private static final int GET_FEEDBACK = 1;
	private static final int ADD_FEEDBACK = 2;
	private static final int GET_FEEDBACK_COUNT = 3;//用于获取反馈的总数
	private static final int P1_DISMISS = 4;
	private static final int P2_DISMISS = 5;
	
	/**
	 * Written by the count thread in initData and read by MyHandler on GET_FEEDBACK_COUNT;
	 * showFeedback resets it to 0 when the list is opened.
	 */
	int feedBackCount = 0;
	
	FeedBackAdapter feedBackAdapter;
	/**
	 * Built on the posting thread just before the server call, so MyHandler can insert it at the
	 * top of the list when ADD_FEEDBACK reports success.
	 */
	FeedBackInfo sendingFeedBack;
	/**
	 * Assigned in initData; showFeedback reuses it for fetching and posting feedback, so initData
	 * must have run before the feedback button is used.
	 */
	TaskDao taskDao;
	private MyHandler handler;
	/**
	 * Both belong to the feedback popup and are reassigned each time showFeedback inflates it;
	 * MyHandler writes into whichever popup was inflated last.
	 */
	private TextView info;
	private ListView feedBackListView;
	/**
	 * The list fetched for the popup; null means the fetch failed or has not returned yet.
	 */
	private List<FeedBackInfo> feedbackLists;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home item closes the page without setting a result; every other item goes
		// to the base class.
		boolean result = false;
	    int id = item.getItemId();
	    if (id ==android.R.id.home){
	        finish();    
	        result = true;
	    }   
	    else
	    	result = super.onOptionsItemSelected(item);
	    return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title="工单明细";
		setContentView(R.layout.activity_task_detailed);
		super.onCreate(savedInstanceState);
		
		task_detailed_webview	=(WebView)findViewById(R.id.task_detailed_webview);
		task_detailed_buyname	=(TextView)findViewById(R.id.task_detailed_buyname);
		task_detailed_phone1=(TextView)findViewById(R.id.task_detailed_phone1);
		task_detailed_add=(TextView)findViewById(R.id.task_detailed_add);
		task_detailed_infofrom=(TextView)findViewById(R.id.task_detailed_infofrom);
		task_detailed_buyerphone2 =(TextView)findViewById(R.id.task_detailed_buyerphone2);
		task_detailed_callphone=(TextView)findViewById(R.id.task_detailed_callphone);
		task_detailed_price =(TextView)findViewById(R.id.task_detailed_price);
		task_now_grabsign = (Button) findViewById(R.id.task_now_grabsign);
		task_callbt=(Button)findViewById(R.id.task_callbt);
		task_smsbt=(Button)findViewById(R.id.task_smsbt);
		task_callback=(Button)findViewById(R.id.task_callback);
		task_detailed_mess=(TextView)findViewById(R.id.task_detailed_mess);
		task_detailed_ProductType	=(TextView)findViewById(R.id.task_detailed_ProductType);
		task_detailed_xz=(TextView)findViewById(R.id.task_detailed_xz);
		task_detailed_BuyTime =(TextView)findViewById(R.id.task_detailed_BuyTime);
		task_detailed_BarCode=(TextView)findViewById(R.id.task_detailed_BarCode);
		task_detailed_serviceclass=(TextView)findViewById(R.id.task_detailed_serviceclass);
		task_detailed_ExpectantTime =(TextView)findViewById(R.id.task_detailed_ExpectantTime);
		task_detailed_TaskPostscript =(TextView)findViewById(R.id.task_detailed_TaskPostscript);
		task_detailed_finish_panel=(RelativeLayout)findViewById(R.id.task_detailed_finish_panel);
		task_datailed_WaiterName =(TextView)findViewById(R.id.task_datailed_WaiterName);
		task_datailed_FinishTime =(TextView)findViewById(R.id.task_datailed_FinishTime);
		task_detailed_WorkPostscript=(TextView)findViewById(R.id.task_detailed_WorkPostscript);
		task_detailed_Visit_panel =(RelativeLayout)findViewById(R.id.task_detailed_Visit_panel);
		task_detailed_WorkScore=(TextView)findViewById(R.id.task_detailed_WorkScore);
		task_detailed_Comment =(TextView)findViewById(R.id.task_detailed_Comment);
		task_CancelReason_panel =(RelativeLayout)findViewById(R.id.task_CancelReason_panel);
		task_RefuseReason_panel =(RelativeLayout)findViewById(R.id.task_RefuseReason_panel);
		task_CancelReason_value =(TextView)findViewById(R.id.task_CancelReason_value);
		task_RefuseReason_value =(TextView)findViewById(R.id.task_RefuseReason_value);
		task_Result_detail_value =(TextView)findViewById(R.id.task_Result_detail_value);
		task_detailed_pro_title = (TextView)findViewById(R.id.task_detailed_pro_title);
		task_detailed_buytime_title = (TextView)findViewById(R.id.task_detailed_buytime_title);
		task_detailed_ordernumber_title = (TextView)findViewById(R.id.task_detailed_ordernumber_title);
		task_detailed_ordernumber = (TextView)findViewById(R.id.task_detailed_ordernumber);
		
		task_detailed_add = (TextView)findViewById(R.id.task_detailed_add);
		task_detailed_problem = (TextView)findViewById(R.id.task_expect_title);
		task_close_time_value = (TextView)findViewById(R.id.task_close_time_value);
		task_finishBt=(Button)findViewById(R.id.task_finishBt);
		task_backBt = (Button)findViewById(R.id.task_backBt);
		task_receiveBt=(Button)findViewById(R.id.task_receiveBt);
		task_map=(TextView)findViewById(R.id.task_map);
		task_refuseBt = (Button)findViewById(R.id.task_refuseBt);
		btn_apply_part = (Button)findViewById(R.id.btn_apply_part);
		btn_add_fee = (Button)findViewById(R.id.btn_add_fee);
		ll_grad = (LinearLayout)findViewById(R.id.ll_grad);
		
		task_lineLayoutDetailed = (LinearLayout)findViewById(R.id.task_lineLayoutDetailed);
		ll_add_pic = (LinearLayout)findViewById(R.id.ll_add_pic);
		btn_add_pic = (Button)findViewById(R.id.btn_add_pic);
		
		task_now_grabsign.setOnClickListener(this);
		task_callbt.setOnClickListener(this);
		task_smsbt.setOnClickListener(this);
		task_callback.setOnClickListener(this);
		task_finishBt.setOnClickListener(this);
		task_backBt.setOnClickListener(this);
		task_receiveBt.setOnClickListener(this);
		task_refuseBt.setOnClickListener(this);
		btn_apply_part.setOnClickListener(this);
		btn_add_fee.setOnClickListener(this);
		task_map.setOnClickListener(this);
		title_logo.setOnClickListener(this);
		
		iDialog = new WaitDialog();//等待对话框
		iDialog.create(this);
		
		progressDialog2 = new android.app.ProgressDialog(this, android.app.ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog2.setTitle("提示信息");
		progressDialog2.setMessage("正在加载...");
		progressDialog2.setCanceledOnTouchOutside(false);
		
		// Created on the main thread, so its messages are handled there; the background threads
		// below only post to it.
		handler = new MyHandler(this);
		Intent intent =	getIntent();
		
		// isGrabSign defaults to false, so a plain open shows the state-driven buttons.
		Serializable	extra= intent.getSerializableExtra("TaskDetailed");
		boolean isGrabSign = intent.getBooleanExtra("isGrabSign", false);
		if(extra instanceof Task){
			task = (Task)extra;
			// The page is addressed by the logged-in user's company ID and user ID plus the task
			// ID, appended to HttpRequest.URL.
			task_detailed_webview.loadUrl(HttpRequest.URL+"taskshow.aspx?comid="+DataClass.getUser(getApplicationContext()).getCompanyID()+"&uid="+DataClass.getUser(TaskDetailedActivity.this).getID()+"&id="+task.getID());
			// All six action buttons start hidden and each state check below only turns some back
			// on; for example DTZ or DPJ shows finish, parts and fee but not back.
			task_finishBt.setVisibility(View.GONE);
			task_backBt.setVisibility(View.GONE);
			task_receiveBt.setVisibility(View.GONE);
			task_refuseBt.setVisibility(View.GONE);
			btn_apply_part.setVisibility(View.GONE);
			btn_add_fee.setVisibility(View.GONE);

			if(!isGrabSign){
				if(task.getState().equals(Task.StateType.DJS)){//已派单未接单状态，显示接单和拒单按钮
					task_receiveBt.setVisibility(View.VISIBLE);
					task_refuseBt.setVisibility(View.VISIBLE);
				}
				//已接单状态，显示完工、退单、申请配件和添加费用按钮
				if(task.getState().equals(Task.StateType.DWC)){
					task_finishBt.setVisibility(View.VISIBLE);
					task_backBt.setVisibility(View.VISIBLE);
					btn_apply_part.setVisibility(View.VISIBLE);
					btn_add_fee.setVisibility(View.VISIBLE);
				}
				if(task.getState().equals(Task.StateType.DTZ) || task.getState().equals(Task.StateType.DPJ)){
					task_finishBt.setVisibility(View.VISIBLE);
					btn_apply_part.setVisibility(View.VISIBLE);
					btn_add_fee.setVisibility(View.VISIBLE);
				}
			}
			initData(task);
		}
		// Grab mode shows the grab bar and skips setListener, so address, model and buy time stay
		// read-only. The button bar is then hidden only if every button row is gone; ll_add_pic
		// counts too, and initData shows it for states 10 and above, so a finished order keeps the
		// bar for adding pictures.
		if(isGrabSign)
			ll_grad.setVisibility(View.VISIBLE);
		else
			setListener();
		//按钮默认隐藏，如果按钮都不显示，则不显示按钮布局
		if(task_finishBt.getVisibility() == View.GONE && task_backBt.getVisibility() == View.GONE &&
				btn_apply_part.getVisibility() == View.GONE&&
				btn_add_fee.getVisibility() == View.GONE && 
				task_receiveBt.getVisibility() == View.GONE&&
				task_refuseBt.getVisibility() == View.GONE&&
				ll_grad.getVisibility() == View.GONE &&
				ll_add_pic.getVisibility() == View.GONE)
			task_lineLayoutDetailed.setVisibility(View.GONE);
		// The screen stays registered in ActivityList until onDestroy removes it.
		ActivityList.addActivity(this);
		
		//加载维修要求信息
		initFinishMessage();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back returns RESULT_OK, the same result as the title logo, before finishing;
		// super.onKeyDown still receives the key afterwards.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads task, so onCreate calls it last, after the extra has been read.
	 */
	private void initFinishMessage() {
		final TaskDao taskDao =  TaskDao.getInstance();
		final int fromUserID = task.getFromUserID();
		// The finish requirement is looked up off the main thread by the task's FromUserID, and
		// shown as returned.
		new Thread(){
			public void run() {
				final String finish = taskDao.getFinishRequire(fromUserID);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						task_Result_detail_value.setText(finish);
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Messages that come later (a grab's delayed dismiss, a feedback answer) find no screen.
		handler.activity = null;
		
		// Fields are cleared and the decor view emptied after super.onDestroy; the web view is
		// destroyed before its reference is dropped.
		task =null;
		dialogRefuse =null;
		dialogBack=null;
		if(task_detailed_webview!=null){
			task_detailed_webview.destroy();
		}
		task_detailed_webview=null;
		voiceRecords=null;
		iDialog=null;
		progressDialog2=null;
		feedbackLists = null;
		ViewGroup dView=(ViewGroup)getWindow().getDecorView(); 
		dView.removeAllViews();
		ActivityList.removeActivity(this);
		System.gc();
	}
	
	private void setListener() {
		// Editing is enabled for DJS, DWC and state 10, which the state note in initData lists as
		// finished but not yet visited; other states leave these fields display-only.
		if(task.getState()==Task.StateType.DJS  ||task.getState()==Task.StateType.DWC || task.getState()==10){
			task_detailed_add.setOnClickListener(this);
			task_detailed_ProductType.setOnClickListener(this);
			task_detailed_pro_title.setOnClickListener(this);
			task_detailed_buytime_title.setOnClickListener(this);
			task_detailed_BuyTime.setOnClickListener(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void initData(Task task){
		// A new TaskDao is kept in the field for showFeedback; the count request runs on its own
		// thread and GET_FEEDBACK_COUNT is posted only when it returns without an IOException.
		taskDao=new TaskDao();
		new Thread(){
        	public void run() {
        		try {
					feedBackCount = taskDao.getFeedbackCount(task.getID(), task.getToUserID());
					handler.sendEmptyMessage(GET_FEEDBACK_COUNT);
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }.start();
		task_detailed_buyname.setText(task.getBuyerName());
		// A null or all-space mobile number falls back to BuyerTel; the + "" turns a null value
		// into the text "null".
		if(task.getBuyerPhone()==null || task.getBuyerPhone().trim().length()==0){
			task_detailed_phone1.setText(task.getBuyerTel()+"");
		}else{
			task_detailed_phone1.setText(task.getBuyerPhone()+"");	
		}
		task_detailed_add.setText(task.getBuyerAddress());
		
		task_detailed_infofrom.setText("来源:"+task.getFromUserName());
		task_detailed_buyerphone2.setText("用户座机:"+task.getBuyerTel_Incept());
		task_detailed_buyerphone2.setText("");
		task_detailed_callphone.setText("厂商电话:"+task.getFromUserPhone());
		task_detailed_price.setText("价格:"+task.getPriceStr());
		task_detailed_mess.setText(task.getProductBreed()+task.getProductClassify());
		task_detailed_ProductType.setText(task.getProductType());
		task_detailed_xz.setText(task.getRepairType());
		task_detailed_BuyTime.setText(task.getBuyTimeStr());
		task_detailed_BarCode.setText(task.getBarCode());
		task_detailed_serviceclass.setText(task.getServiceClassify());
		task_detailed_ExpectantTime.setText(task.getExpectantTimeStr());
		task_detailed_TaskPostscript.setText(task.getPostscript());
		
		// The order number row appears only when the number is non-empty; otherwise title and
		// value are both hidden.
		if(task.getOrderNumber() != null && task.getOrderNumber().length() > 0){
			task_detailed_ordernumber.setText(task.getOrderNumber());
		}else{
			task_detailed_ordernumber_title.setVisibility(View.GONE);
			task_detailed_ordernumber.setVisibility(View.GONE);
		}
		
		// All four info panels start hidden and the state checks below show the ones that apply.
		task_detailed_finish_panel.setVisibility(View.GONE);
		task_detailed_Visit_panel.setVisibility(View.GONE);
		task_RefuseReason_panel.setVisibility(View.GONE);
		task_CancelReason_panel.setVisibility(View.GONE);
	
		// States work as thresholds: 10 and above shows the finish panel and the picture button,
		// 15 and above also shows the visit panel with a fixed "好评" score and empty comment, while
		// 6 and 7 show the cancel and refuse reasons. For example, state 15 shows both finish and
		// visit panels, and state 7 only the refuse panel. The empty catch means a null state,
		// which fails on unboxing, leaves every panel hidden.
		try{
			Integer	state =	task.getState();          	//返回工单状态  1未派定让工程师自己摇，2未派定让店长，经理摇，3已派定,4已派定未接单，5已接单,10已完工未访问，15已完工已访问  6,撤单，7工程师拒单
			
			
			if(state>=10){
				task_detailed_finish_panel.setVisibility(View.VISIBLE);
				
				task_datailed_WaiterName.setText(task.getWaiterName());
				task_detailed_WorkPostscript.setText(task.getFinishRemark());
				
				ll_add_pic.setVisibility(View.VISIBLE);
				btn_add_pic.setOnClickListener(this);
			}
			if(state>=15){
				task_detailed_Visit_panel.setVisibility(View.VISIBLE);
				task_detailed_WorkScore.setText("好评");
				task_detailed_Comment.setText("");
			}
		
			if(state ==6){
				task_CancelReason_panel.setVisibility(View.VISIBLE);

				task_CancelReason_value.setText(task.getBacktrackRemark());
			}
			if(state ==7){
				task_RefuseReason_panel.setVisibility(View.VISIBLE);
				
				task_RefuseReason_value.setText(task.getRefuseRemark());
			}

		}catch(Exception e){}
		
	}

	@Override
	public void onClick(View v) {
		// Clicks are handled only when cu.isDouble() returns false.
		if(!cu.isDouble()){
		switch (v.getId()) {
			case R.id.task_receiveBt://接单按钮
				Intent intent = new Intent(this, TaskReceiveActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("TaskDetailed", task);
				intent.putExtras(mBundle);
				startActivity(intent);
				break;
			case R.id.task_map://地图导航
				// The navigation address is city and district, each trimmed, followed by the
				// street address as stored.
				String address = task.getBuyerCity().trim() + task.getBuyerDistrict().trim() + task.getBuyerAddress();
				Intent naviStartIntent = new Intent(this, NaviStartActivity.class);
				naviStartIntent.putExtra("add", address);
				naviStartIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				naviStartIntent.putExtra("isGetTask", false);
				startActivity(naviStartIntent);
				break;
			case R.id.task_refuseBt://拒单按钮
				if(dialogRefuse==null){
					dialogRefuse= new TaskRefuseDialog(TaskDetailedActivity.this,task);
				}
				dialogRefuse.show();
				break;
			case R.id.task_backBt://退单按钮
				if(dialogBack==null){
					dialogBack= new TaskBackDialog(TaskDetailedActivity.this,task);
				}
				dialogBack.show();
				break;
			case R.id.btn_apply_part://申请配件按钮
				Intent intent_apply_parts = new Intent(this, PartsApplyActivity.class);
				Bundle mBundle_apply_parts = new Bundle();
				mBundle_apply_parts.putSerializable("TaskDetailed", task);
				intent_apply_parts.putExtras(mBundle_apply_parts);
				// Parts and fee both use TASK_REFRESH, so RESULT_OK from either reopens this page.
				startActivityForResult(intent_apply_parts, TASK_REFRESH);
				break;
			case R.id.btn_add_fee://添加费用按钮
				Intent intent_add_fee = new Intent(this, AddFeeActivity.class);
				Bundle mBundle_add_fee = new Bundle();
				mBundle_add_fee.putSerializable("TaskDetailed", task);
				intent_add_fee.putExtras(mBundle_add_fee);
				startActivityForResult(intent_add_fee, TASK_REFRESH);
				break;
			case R.id.task_finishBt://完工按钮
				// Reuses the intent and mBundle variables declared in the receive case, which
				// share the switch's scope; finishing also passes the service classification as
				// "servicetype" and waits on TASK_FINISH.
				intent = new Intent(this, TaskFinishActivity.class);
				mBundle = new Bundle();
				mBundle.putSerializable("TaskDetailed", task);
				intent.putExtras(mBundle);
				intent.putExtra("servicetype", task.getServiceClassify());
				startActivityForResult(intent, TASK_FINISH);
				break;
			case R.id.task_detailed_add://修改地址
				// The edit dialog opens with the current address, or the prompt "地址" when it is
				// empty; the model fields do the same with "型号".
				openTxtDialog(task_detailed_add,task_detailed_add.getText().toString().equals("")?"地址":task_detailed_add.getText().toString());
				break;
			case R.id.task_detailed_ProductType://产品型号按钮
				openTxtDialog(task_detailed_ProductType,(task_detailed_ProductType.getText() !=null && !task_detailed_ProductType.getText().toString().equals(""))?task_detailed_ProductType.getText().toString():"型号");
				break;
			case R.id.task_detailed_buytime_title://购买时间按钮
				// showDialog(0) leads to onCreateDialog case 0; the platform builds a managed
				// dialog once per id and reuses it afterwards, so the picker's start date is taken
				// on the first open.
				showDialog(0);
				break;
			case R.id.task_detailed_BuyTime://购买时间按钮
				showDialog(0);
				break;
			case R.id.task_detailed_pro_title://型号title
				openTxtDialog(task_detailed_ProductType,(task_detailed_ProductType.getText() !=null && !task_detailed_ProductType.getText().toString().equals(""))?task_detailed_ProductType.getText().toString():"型号");
				break;
			case R.id.task_callbt://拨号
				// The dial intent comes from Tools with the user's name and task ID; the call is
				// logged to the server on a separate thread after the dialer starts, and a failed
				// log is only printed.
				final String emp_name = DataClass.getUser(getApplicationContext()).getMasterName();
				final String phone = task_detailed_phone1.getText().toString();
				final int taskId = task.getID();
				Intent dial = Tools.getCallIntent(phone, emp_name,taskId);
				startActivity(dial);
				//添加电话记录（不在主线程）
				new Thread(){
					public void run() {
						TaskDao taskDao = new TaskDao();
						try {
							taskDao.addPhoneMessage(taskId, emp_name, phone);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			case R.id.task_smsbt://发送短信
				// The text goes to BuyerPhone_Incept, not to the number shown in
				// task_detailed_phone1.
				sendSMS(task.getBuyerPhone_Incept().trim());
				break;
			case R.id.task_callback://反馈
				showFeedback();
				break;
			case R.id.task_now_grabsign://抢单
				grabSign();
				break;
			case R.id.btn_add_pic://添加图片
				Intent addPicIntent = new Intent(this, AddPicActivity.class);
				// Unlike the other child screens, the task goes under the key "taskDetail" and no
				// result is awaited.
				addPicIntent.putExtra("taskDetail", task);
				startActivity(addPicIntent);
				break;
			case R.id.title_logo://返回按钮
				// The title logo acts like Back: RESULT_OK, then finish.
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}		
	
	/**
	 * These are the request codes for the child screens, which onActivityResult matches.
	 */
	final int TASK_FINISH=101;
	final int TASK_REFRESH=102;

	/**
	 * 反馈列表
	 */
	private void showFeedback() {
		// Opening the list counts as reading it: the count is zeroed and the icon set back to
		// message, whatever the server still holds.
		feedBackCount = 0;
		task_callback.setBackgroundResource(R.drawable.message);
		new Thread(){
        	public void run() {
        		try {
					// On an IOException no GET_FEEDBACK message is sent, so the popup's list is
					// never filled.
					feedbackLists = taskDao.getFeedbackList(task.getID());
					handler.sendEmptyMessage(GET_FEEDBACK);
				} catch (IOException e) {
					e.printStackTrace();
				}
        	};
        }.start();
		View view = LayoutInflater.from(this).inflate(R.layout.layout_feedback, null);
		final EditText	feedbackEditText =	(EditText)view.findViewById(R.id.txt_feedback);
		Button sendButton = (Button)view.findViewById(R.id.btn_feedback);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String msg =	feedbackEditText.getText().toString();
				// Empty text only shows a hint toast; otherwise the box is cleared at once, before
				// the server answers.
				if(msg ==null ||	msg.length() ==	0)
					Toast.makeText(TaskDetailedActivity.this, "输入回复的内容...", Toast.LENGTH_SHORT).show();
				else{
					feedbackEditText.setText("");
					new Thread() {
						public void run() {
							try{
								// The local entry mirrors the server call: the task's ToUser is
								// the sender and FromUser the receiver, stamped with the phone's
								// current time.
								sendingFeedBack =	new FeedBackInfo(task.getToUserID(), task.getToUserName(), msg, task.getFromUserID(), task.getFromUserName(), DateUtils.getCurrTime());
								boolean	result =	taskDao.addFeedback(task.getID(), task.getToUserID(), task.getToUserName(),task.getFromUserID(),task.getFromUserName(), msg);
								Message	message =	handler.obtainMessage();
								message.what	= ADD_FEEDBACK;
								message.obj = result;
								handler.sendMessage(message);
							}catch(IOException e){
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		});
		info = (TextView)view.findViewById(R.id.tv_info);
		feedBackListView = (ListView)view.findViewById(R.id.feedback_list);
		// The last argument makes the popup focusable, which the EditText needs to take typed
		// input.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true) ;
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false; // 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PoppuWindow的onTouchEvent不被调用，这样点击外部区域无效
			}
		});
		view.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close honours the same cu.isDouble() guard as onClick.
						if (!cu.isDouble())
							popupWindow.dismiss();
					}
				});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		
	}

	//抢单
	private void grabSign() {
		// grabSign runs off the main thread. A reply of "1" means success, and any other reply,
		// or a network failure, is shown as the message. The page then closes, and the wait
		// dialog is closed 500 ms later through P1_DISMISS.
		iDialog.show();
		final TaskDao taskDao = new TaskDao();
		final User user = DataClass.getUser(getApplicationContext());
		final int taskId = task.getID();
		new Thread(){
			public void run() {
				String reply;
				try {
					// Blank or null province, city or district IDs are sent as "00".
					reply = taskDao.grabSign(taskId, user.getCompanyID(), user.getID(),
							(user.getProvinceID() == null || user.getProvinceID().equals(""))?"00":user.getProvinceID(),
							(user.getCityID() == null || user.getCityID().equals(""))?"00":user.getCityID(),
							(user.getDistrictID() == null || user.getDistrictID().equals(""))?"00":user.getDistrictID());
				} catch (IOException e) {
					e.printStackTrace();
					reply = "网络异常，请稍后再试！";
				}
				final String result = reply;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(result.equals("1"))
							Toast.makeText(TaskDetailedActivity.this, "抢单成功...", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(TaskDetailedActivity.this, result, Toast.LENGTH_SHORT).show();
						// The 500 ms wait runs on its own thread so the main thread is not
						// blocked; finish below runs straight away, whatever the grab result.
						new	Thread(new	Runnable()	{
							@Override
							public	void	run()	{
								try	{
									Thread.sleep(500);
								}	catch	(InterruptedException	e)	{
									e.printStackTrace();
								}
								handler.sendEmptyMessage(P1_DISMISS);
							}
						}).start();
						finish();
					}
				});
			}
		}.start();
	}
	
	//自定义对话框
	private void openTxtDialog(final TextView textView,String text) {
		EditTextDialog editDialog =new EditTextDialog(this, text, new EditTextDialog.MyTextDialogListener() {
			@Override
			public void ClickBtnOk(final String txt) {
				final int taskId = task.getID();
				final User user = DataClass.getUser(getApplicationContext());
				// The update runs off the main thread; its answer is shown on it.
				new Thread(){
					public void run() {
						try{
							// Which update runs depends on the text view passed in: the address
							// goes to upDetailAddress and the product type to upProductType. An
							// IOException is only printed, so no toast appears and the text stays
							// as it was.
							if(textView.getId() == R.id.task_detailed_add){
								show(TaskDao.getInstance().upDetailAddress(taskId, 
										user.getName(),
										user.getID(), 
										txt), txt, "更新地址失败");
							}else if(textView.getId() == R.id.task_detailed_ProductType){
								show(TaskDao.getInstance().upProductType(taskId, 
										user.getName(),
										user.getID(), 
										txt), txt, "更新产品型号失败");
							}
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}.start();
			}

			/** Back on the main thread: the new text when the server took it, else the failure. */
			private void show(final boolean updated, final String txt, final String failure) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(updated)  textView.setText(txt);
						else Toast.makeText(TaskDetailedActivity.this, failure, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		editDialog.show();
	}
	
	//对话框
	@Override
	 protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
			 	Date date = null;
				 // The picker starts at the shown buy time unless that text is empty or "不详"; in
				 // those cases, or if DateUtils.StringToDate returns null, it starts at today.
				 if(task_detailed_BuyTime.getText() !=null && !task_detailed_BuyTime.getText().toString().equals("") && !task_detailed_BuyTime.getText().toString().equals("不详"))
					date = DateUtils.StringToDate(task_detailed_BuyTime.getText().toString());
				
			 	Calendar calendar = Calendar.getInstance();
			 	if(date!=null) calendar.setTime(date);
				dialog=new DatePickerDialog(
				         this,
				         new android.app.DatePickerDialog.OnDateSetListener() {
				             @Override
				             public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				            	 // monthOfYear counts from 0, so month index 8 with day 5 becomes
				            	 // "9月5日" after the year and "年", with no zero padding.
				            	 final String time = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
				            	 final int taskId = task.getID();
				            	 final User user = DataClass.getUser(getApplicationContext());
				            	 // The server is updated first, off the main thread, and the buy time
				            	 // text changes only when it returns true.
				            	 new Thread(){
				            		 public void run() {
				            			 try{
				            				 final boolean updated = TaskDao.getInstance().upBuyTime(taskId,
				            						 user.getName(),
				            						 user.getID(),
				            						 time);
				            				 runOnUiThread(new Runnable() {
				            					 @Override
				            					 public void run() {
				            						 if(updated)  task_detailed_BuyTime.setText(time);
				            						 else Toast.makeText(TaskDetailedActivity.this, "更新购买时间失败", Toast.LENGTH_SHORT).show();
				            					 }
				            				 });
				            			 } catch (IOException e) {
				            				 e.printStackTrace();
				            			 }
				            		 }
				            	 }.start();
				             }
				          },
				          calendar.get(Calendar.YEAR),
				          calendar.get(Calendar.MONTH),
				          calendar.get(Calendar.DAY_OF_MONTH)
				         );

				 break;
			 default:
				 break;
		}
		// Any id other than 0 returns null.
		return dialog;
	 }
	
	 /**
	  * Pads to two digits: 7 gives "07", while 12 stays "12".
	  */
	 private String FormatTime(int val){
	  	if (val<10) return "0"+val ;
	  	else return val+"" ;
	  }


	 /**
	 * 完工后关闭页面，配件或费用提交后重新打开页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any result but RESULT_OK from the child screens leaves this page as it is.
		if(resultCode==RESULT_OK){
			// TASK_FINISH closes this page with RESULT_OK as well. TASK_REFRESH starts a fresh
			// copy of this screen with the same task object and finishes this one, so onCreate
			// reloads the web page, feedback count and finish requirement.
			switch(requestCode){
			case TASK_FINISH:
				setResult(RESULT_OK);
				finish();
				break;
			case TASK_REFRESH:
				Intent intent = new Intent(this, TaskDetailedActivity.class);
				intent.putExtra("TaskDetailed", task);
				startActivity(intent);
				this.finish();
				break;
			}
		}
	}	
	
	//短信发送
	private void	sendSMS(String smsNumber)	{
		try	{
			// "smsto:" with an empty "sms_body" opens a messaging app on that number with no text;
			// any exception, such as no app to handle the intent, is only logged.
			Uri smsToUri	= Uri.parse("smsto:"	+	smsNumber);
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			smsIntent.putExtra("sms_body", "");
			startActivity(smsIntent);
		}	catch	(Exception	e)	{
			Log.e(e.getLocalizedMessage(),	e.getMessage());
		}
	}
	
	/**
	 * A static handler that reaches the activity through its activity field. Each case reads that activity's
	 * fields.
	 */
	private static class MyHandler extends Handler {
		/**
		 * Cleared by onDestroy; every message is ignored once it is null.
		 */
		private TaskDetailedActivity activity;
		public MyHandler(TaskDetailedActivity activity) {
			this.activity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			if(activity != null){
				switch(msg.what){
				case GET_FEEDBACK://获取反馈列表
					// A null list shows a failure toast. Otherwise the adapter is made once and
					// refilled on later loads, and an empty list swaps the list view for the
					// "暂无反馈记录" text.
					if(activity.feedbackLists != null){
						if(activity.feedBackAdapter == null)
							activity.feedBackAdapter = new FeedBackAdapter(activity, activity.feedbackLists);
						else
							activity.feedBackAdapter.setList(activity.feedbackLists);
							
						if(activity.feedbackLists == null){
							activity.feedBackListView.setVisibility(View.GONE);
							activity.info.setVisibility(View.VISIBLE);
							activity.info.setText("获取反馈失败");
						}else if(activity.feedbackLists.size() == 0){
							activity.feedBackListView.setVisibility(View.GONE);
							activity.info.setVisibility(View.VISIBLE);
							activity.info.setText("暂无反馈记录");
						}else{
							activity.feedBackListView.setVisibility(View.VISIBLE);
							activity.info.setVisibility(View.GONE);
						}
						activity.feedBackListView.setAdapter(activity.feedBackAdapter);
					}else{
						Toast.makeText(activity, "获取反馈失败...", Toast.LENGTH_SHORT).show();
					}
					break;
				case ADD_FEEDBACK://添加反馈
					// msg.obj carries the Boolean returned by addFeedback.
					boolean result = (Boolean) msg.obj;
					if(result){
						// The new entry is inserted at index 0, and this happens on the handler's
						// thread. Without a shown list (its fetch failed or is still out) there is
						// nothing to insert into.
						if(activity.feedbackLists != null && activity.feedBackAdapter != null){
							activity.feedbackLists.add(0, activity.sendingFeedBack);
							activity.feedBackAdapter.setList(activity.feedbackLists);
						}
						Toast.makeText(activity, "回复成功...", Toast.LENGTH_SHORT).show();
					}else
						Toast.makeText(activity, "回复失败...", Toast.LENGTH_SHORT).show();
					break;
				case GET_FEEDBACK_COUNT:
					// A positive count switches the feedback button to message2; zero keeps
					// message.
					if(activity.feedBackCount > 0)
						activity.task_callback.setBackgroundResource(R.drawable.message2);
					else
						activity.task_callback.setBackgroundResource(R.drawable.message);
					break;
				case P1_DISMISS:
					// P1_DISMISS has no break, so after the wait dialog's delayed dismiss it also
					// runs the P2_DISMISS step and dismisses progressDialog2.
					activity.iDialog.delayDismiss(100);
				case P2_DISMISS:
					activity.progressDialog2.dismiss();
					break;
				default:
					break;
				}
			}
		}
	}
}
