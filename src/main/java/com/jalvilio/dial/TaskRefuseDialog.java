/*
 * A titleless dialog for refusing a task: a spinner of reasons with a blank first entry, a remark
 * field, and OK and Cancel buttons. On OK, submit joins reason and remark, sends them with the
 * task id and the current user's company and user ids to TaskDao.refuse on a worker thread, and
 * shows the outcome by toast; success also opens MainActivity with StateType DJS and calls
 * ActivityList.finishAllActivity. Because the context is cast to Activity for the screen width and
 * for runOnUiThread, it has to be an Activity.
 */
package com.jalvilio.dial;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veldarel.ifwApp.MainActivity;
import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.jalvilio.beans.Task;
import com.jalvilio.dao.TaskDao;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;

import java.io.IOException;

public class TaskRefuseDialog extends Dialog implements View.OnClickListener{
	Task task = null;
	Context context;
	private Spinner task_refuse_reason;
	private EditText task_refuse_remark;
	private TextView task_refuse_ok_bt;
	private TextView task_refuse_cancel_bt;
	private static final String[] arrayReason = {"", " 联系不上用户 ", " 价格太低了 "};
	
	private ProgressDialog progressDialog = null;
	private ClickUtil cu = ClickUtil.getInstance();
	
	public TaskRefuseDialog(Context context,Task task) {
		super(context);
		this.context = context;
	    this.task = task;
		// initView has already set the content view, so findViewById below can find the spinner,
		// remark field and buttons.
		initView(context);
		
		task_refuse_reason = (Spinner) findViewById(R.id.task_refuse_reason);
		task_refuse_remark = (EditText) findViewById(R.id.task_refuse_remark);
		
		task_refuse_ok_bt = (TextView) findViewById(R.id.task_refuse_ok_bt);
		task_refuse_ok_bt.setOnClickListener(this);
		task_refuse_cancel_bt = (TextView) findViewById(R.id.task_refuse_cancel_bt);
		task_refuse_cancel_bt.setOnClickListener(this);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,arrayReason);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		task_refuse_reason.setAdapter(adapter);
		
		// One progress dialog serves every submit; it ignores outside touches, so it stays up
		// until the worker thread's result arrives on the main thread.
		progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
	    progressDialog.setTitle("正在提交");
	    progressDialog.setMessage("请稍候...");
	    progressDialog.setCanceledOnTouchOutside(false);
	}
	
	private void initView(Context context){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.dialog_task_refuse, null);
		this.setContentView(view);
		//设置弹窗宽高
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.width = (int)(dm.widthPixels* 0.9); // 宽度设置为屏幕的0.9  
		lp.alpha = 0.9f;
		dialogWindow.setAttributes(lp);
		this.setCanceledOnTouchOutside(true); 
	}

	@Override
	public void onClick(View v)
	{
		// Clicks for which cu.isDouble() reports true are ignored.
		if(!cu.isDouble())
		{
			switch(v.getId())
			{
			case R.id.task_refuse_cancel_bt:
				dismiss();
				break;
		
			case R.id.task_refuse_ok_bt:
				submit();
				break;
			}
		}
	}
	
	private void submit()
	{
		String reason=task_refuse_reason.getSelectedItem().toString();
		String remark=task_refuse_remark.getText().toString();
		// Entries other than the blank first one are longer than two characters, so a full-width
		// comma separates reason and remark only when both are present; for example R plus remark
		// xyz gives R，xyz, blank plus xyz gives xyz, and R alone stays R.
		if(reason.length()>2&&remark.length()>0)
		{
			reason=reason+"，";
		}
		reason=reason+remark;
		final String sent=reason;
		// refuse runs off the main thread between showing and dismissing the progress dialog; its
		// answer is shown on the main thread.
		progressDialog.show();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The company and user ids both come from DataClass.getUser on the application
					// context; an IOException here is caught below, and both branches dismiss the
					// progress dialog on the main thread.
					final Boolean result=TaskDao.getInstance().refuse(task.getID(),DataClass.getUser(
							context.getApplicationContext()).getCompanyID(),DataClass.getUser(
									context.getApplicationContext()).getID(), sent);
					((Activity)context).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							progressDialog.dismiss();
							if(result)
							{
								Toast.makeText(context, "操作成功!", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(context,MainActivity.class);
								intent.putExtra("StateType", Task.StateType.DJS);
								context.startActivity(intent);
								ActivityList.finishAllActivity();
							}
							else
							{
								Toast.makeText(context, "操作失败!", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				catch (final IOException e)
				{
					((Activity)context).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							progressDialog.dismiss();
							Log.e("IOException", e.getMessage());
							Toast.makeText(context, "网络通讯异常，提交失败!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
		
	}
	
}
