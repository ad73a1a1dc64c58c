/*
 * Records a phone call made for a task. When a broadcast other than ACTION_CALL arrives, onReceive
 * stores the contact name, number and task id from its extras and registers the call-state
 * listener. When the call goes off-hook with all three values present, the listener logs the call
 * once through TaskDao.addPhoneMessage on a new thread.
 */
package com.veldarel.ifwApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalvilio.dao.TaskDao;

import java.io.IOException;

/**
 * 自定义系统电话监听类，继承BroadcastReceiver
 * 实例化自定义类，重写方法
 */

public class PhoneReceiver extends BroadcastReceiver{

	private String masterName;   //联系人姓名
	private String phone;        //电话号码
	private int taskId;          //任务id
	//电话状态监听
	PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				System.out.println("挂断");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				System.out.println("响铃:来电号码" + incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("接听");
				// Needs a non-empty name and number and a non-zero task id; the defaults "" and 0
				// set in onReceive skip logging.
				if(!masterName.equals("")&&!phone.equals("")&&taskId!=0){
					// The call is logged off the main thread, once: the details are taken now.
					final int id = taskId;
					final String name = masterName, number = phone;
					// Clearing the fields makes later off-hook events skip logging until a new
					// broadcast supplies details.
					taskId = 0;
					masterName = "";
					phone = "";
					new Thread() {
						@Override
						public void run() {
							TaskDao dao = new TaskDao();
							try {
								dao.addPhoneMessage(id,name,number);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				break;
			default:
				break;
			}
		}
	};

	//监听
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("PhoneReceiver", "action" + intent.getAction());
		if(intent != null) {
			// ACTION_CALL broadcasts are ignored; every other action is expected to carry the
			// extras read below.
			if(!intent.getAction().equals(Intent.ACTION_CALL)) {
				//1.创建电话管理器
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				//2.读取任务信息
				masterName = intent.getExtras().getString("masterName","");
				phone = intent.getExtras().getString("phone","");
				taskId = intent.getIntExtra("taskId",0);
				//3.执行电话的监听
				tm.listen(listener,  PhoneStateListener.LISTEN_CALL_STATE);//监听电话的状态的变化
			}
		}
	}

}
