/*
 * Shows the staff list for one task and sends the chosen staff member and a remark to the server
 * as that task's receiver. onCreate reads the Task from the intent and, when a user is stored,
 * starts setListView. setListView fetches the list on a worker thread and posts it to MyHandler,
 * which builds the list rows. Tapping a row opens a TaskReceiveDialog whose buttons route back to
 * onClick. Confirming with a remark sends TaskDao.receive on another thread; on success every page
 * registered in ActivityList is finished.
 */
package com.veldarel.ifwApp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.veldarel.ifwApp.inter.IDialog;
import com.jalvilio.beans.Task;
import com.jalvilio.beans.User;
import com.jalvilio.beans.Waiter;
import com.jalvilio.dao.TaskDao;
import com.jalvilio.dao.WaiterDao;
import com.jalvilio.dial.TaskReceiveDialog;
import com.jalvilio.dial.WaitDialog;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人任务接收页
 */

public class TaskReceiveActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView listView = null;
	private TaskReceiveDialog dialogReceive = null;
	/**
	 * Written by the loader thread in setListView and read by onItemClick; the rows come from this
	 * same list in the same order, so a row position indexes it directly.
	 */
	private List<Waiter> waiters;
	private IDialog iDialog;
	private Task task;
	/**
	 * Works as a pair with task_simple_id: key i of each row map is shown in view id i of
	 * waiter_list_item, and getData fills the keys in that order.
	 */
	private String[] task_simple_key = {"list_id","list_name","list_phone"};
	private int[] task_simple_id = {R.id.waiter_list_id,R.id.waiter_list_name,R.id.waiter_list_phone};
	private SimpleAdapter adapter = null;
	private MyHandler handler = new MyHandler(this);
	/**
	 * Static, so it holds the activity only through a field that onDestroy can clear; it receives
	 * the message posted by setListView.
	 */
	private static class MyHandler extends Handler {
		private TaskReceiveActivity activity;
		public MyHandler(TaskReceiveActivity activity) {
			this.activity = activity;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(activity!=null){
				// The wait dialog is closed for every outcome before the result is checked.
				activity.iDialog.delayDismiss(100);
				// 网络异常时消息里是错误提示文字
				if(msg.obj instanceof String){
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					return;
				}
				// Otherwise obj is the staff list, or null when GetList returned null, because
				// setListView then leaves obj unset.
				List<Waiter> list = (List<Waiter>) msg.obj;
				if(list!=null){
					// Only the first list builds and binds an adapter; later messages only ask the
					// existing adapter to redraw.
					if(activity.adapter==null){
						List<Map<String, Object>> adapterData = activity.getData(list);
						activity.adapter = new SimpleAdapter(activity, adapterData, R.layout.waiter_list_item, activity.task_simple_key, activity.task_simple_id);
						activity.listView.setAdapter(activity.adapter);
					}else{
						activity.adapter.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(activity, "找不到数据", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * @Description 初始化界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "选择师傅";
		setContentView(R.layout.activity_task_receive);
		super.onCreate(savedInstanceState);
		listView = (ListView) findViewById(R.id.waiter_list);
		// taskId stays 0 when the extra is missing or is not a Task, and then no list is loaded.
		Integer taskId = 0;
		// A missing extra, or one that is not a Task, leaves task null.
		Serializable serializable = getIntent().getSerializableExtra("TaskDetailed");
		if(serializable instanceof Task){
			task = ((Task)serializable);
			if(task!=null){
				taskId = task.getID();
			}
		}
		// The wait dialog must exist before setListView, which shows it.
		iDialog  = new WaitDialog();
		iDialog.create(this);	
		if(DataClass.getUser(getApplicationContext())!=null){
			if(taskId>0){
				// The list is fetched by company id only; the task id just decides whether the
				// fetch happens.
				setListView(taskId,DataClass.getUser(getApplicationContext()).getCompanyID());
			}
		}
		listView.setOnItemClickListener(this);
		ActivityList.addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A waiter list that comes later finds no screen.
		handler.activity = null;
		task = null;
		listView = null;
		iDialog = null;
		waiters = null;
		adapter = null;
		task_simple_key = null;
		task_simple_id = null;
		ViewGroup view = (ViewGroup)getWindow().getDecorView();
		view.removeAllViews();
		ActivityList.removeActivity(this);
		System.gc();
	}
	/**
	 * @Description 异步加载工作人员列表
	 * @param taskId 任务id
	 */
	public void setListView(Integer taskId,final Integer companyId) {
		iDialog.show();
		Thread thread = new Thread(){
			@Override
			public void run() {
				// The message is sent from the worker thread, and the handler runs it on the main
				// thread where it was created.
				Message message = handler.obtainMessage();
				try {
					waiters = WaiterDao.getInstance().GetList(companyId);
					if(waiters!=null)
						message.obj = waiters;
				}catch (Exception e) {
					// Any failure becomes a String, which the handler shows as a toast instead of
					// building rows.
					message.obj = "网络通讯出现异常请稍后再尝试";
				}
				handler.sendMessage(message);
			}
		};
		thread.start();
	}
	/**
	 * @Description 将数据加入集合中等用以加入SimpleAdapter
	 * @param list  数据
	 */
	private List<Map<String, Object>> getData(List<Waiter> list) {
		// Example: a staff member with ID 7 becomes the map {list_id: "7", list_name: name,
		// list_phone: phone}.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Waiter waiter : list) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(this.task_simple_key[0], waiter.getID().toString());
				map.put(this.task_simple_key[1], waiter.getName());
				map.put(this.task_simple_key[2], waiter.getPhone());
				rows.add(map);
			}
		return rows;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (!cu.isDouble()) {
			// The row position matches the list index because getData builds rows in list order.
			Waiter waiter = waiters.get(position);
			if(waiter!=null){
				// Clicking the same staff object again reuses its dialog, so a typed remark is
				// kept; any other staff member gets a new dialog.
				if(dialogReceive==null||dialogReceive.waiter!=waiter){
					dialogReceiveInit(waiter);
				}
				dialogReceive.show();
			}
		}
	}
	private void dialogReceiveInit(Waiter waiter){
		dialogReceive = new TaskReceiveDialog(this,waiter);
		TextView task_receive_waiter_name = (TextView) dialogReceive.getWindow().findViewById(R.id.task_receive_waiter_name);
		task_receive_waiter_name.setText("服务人员："+waiter.getName());
		TextView task_receive_ok_bt = (TextView) dialogReceive.getWindow().findViewById(R.id.task_receive_ok_bt);
		TextView task_receive_cancel_bt =  (TextView) dialogReceive.getWindow().findViewById(R.id.task_receive_cancel_bt);
		// Both dialog buttons are handled by this activity's onClick.
		task_receive_cancel_bt.setOnClickListener(this);
		task_receive_ok_bt.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(!cu.isDouble()){
			switch (v.getId()) {
			case R.id.task_receive_ok_bt:
				EditText task_receive_remark = (EditText) dialogReceive.getWindow().findViewById(R.id.task_receive_remark);
				String remark = task_receive_remark.getText().toString();
				// An empty remark only shows a toast, and no request is sent.
				if(remark==null||remark.equals(""))
					Toast.makeText(this, "请填写备注信息！", Toast.LENGTH_SHORT).show();
				else{				
					// task is set here because rows, and so this dialog, only appear after
					// onCreate found a Task.
					final int taskId = task.getID();
					final User user = DataClass.getUser(getApplicationContext());
					final Waiter waiter = dialogReceive.waiter;
					// The request runs off the main thread; its answer is shown on it.
					new Thread(){
						public void run() {
							try {
								// A false result shows nothing; only an IOException reports
								// failure.
								if(TaskDao.getInstance().receive(taskId,
										user.getCompanyID(), 
										user.getID(),
										waiter.getID(),
										waiter.getName(), 
										waiter.getPhone(), 
										remark)){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(TaskReceiveActivity.this, "操作成功!", Toast.LENGTH_SHORT).show();
											// Closes the pages registered in ActivityList, then
											// this one.
											ActivityList.finishAllActivity();//结束所有还未结束的页面
											finish();
										}
									});
								}
							} catch (IOException e) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(TaskReceiveActivity.this, "操作失败，请全新登录试试", Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}.start();
				}
				break;
			case R.id.task_receive_cancel_bt:
				dialogReceive.dismiss();
				break;
			default:
				break;
			}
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
}
