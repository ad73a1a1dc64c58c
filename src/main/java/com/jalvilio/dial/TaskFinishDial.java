/*
 * Shows the activity_task_finish layout in a titleless dialog centred on screen at 90% of its
 * width and 0.9 alpha, closing on an outside touch; the given task is kept in a field.
 */
package com.jalvilio.dial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.veldarel.ifwApp.R;
import com.jalvilio.beans.Task;

public class TaskFinishDial extends Dialog
{

	Task task = null;

	public TaskFinishDial(Context context, Task task)
	{
		super(context);
		this.task = task;
		initView(context);
	}

	private void initView(Context context)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.activity_task_finish, null);
		this.setContentView(view);
		// 设置弹窗宽高
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.width = (int) (dm.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		lp.alpha = 0.9f;
		dialogWindow.setAttributes(lp);
		this.setCanceledOnTouchOutside(true);
	}

}
