/*
 * Opens a task-list screen: reads a state filter and three mode flags from the launching Intent,
 * picks a title for the filter, and hosts a TaskFragment that gets the same values as its
 * arguments. The activity adds itself to ActivityList on create and removes itself on destroy.
 */
package com.veldarel.ifwApp;

import android.content.Intent;
import android.os.Bundle;

import com.veldarel.ifwApp.componment.TaskFragment;
import com.jalvilio.beans.Task;
import com.jalvilio.resourse.ActivityList;

public class TaskActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		boolean isGrabSign = intent.getBooleanExtra("isGrabSign", false);
		boolean isAddFee = intent.getBooleanExtra("isAddFee", false);
		// A missing StateType falls back to ALL, which selects the all-tasks title.
		int stateType = intent.getIntExtra("StateType", Task.StateType.ALL);
		boolean selectTask = intent.getBooleanExtra("selectTask", false);
		
		// The four checks are independent, so a state outside these four leaves title as it was.
		if(stateType == Task.StateType.ALL) title = "查看全部工单";
		if(stateType == Task.StateType.DJS) title = "查看待接收全部工单";
		if(stateType == Task.StateType.DWC) title = "查看待完成工单";
		if(stateType == Task.StateType.KQD) title = "查看可抢工单";
		setContentView(R.layout.activity_task);
		// title is set before super.onCreate, so it already holds the chosen text when the base
		// class's onCreate runs.
		super.onCreate(savedInstanceState);
		ActivityList.addActivity(this);
		
		TaskFragment fragment = new TaskFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("StateType", stateType);
		if(isGrabSign) bundle.putBoolean("isGrabSign", true);
		if(isAddFee) bundle.putBoolean("isAddFee", true);
		if(selectTask) bundle.putBoolean("selectTask", true);
		fragment.setArguments(bundle);
		
		manager.beginTransaction().replace(R.id.root, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityList.removeActivity(this);
		System.gc();
	}

}
