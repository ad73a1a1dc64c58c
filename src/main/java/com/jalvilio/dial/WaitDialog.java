/*
 * Wraps a ProgressDialog that has a fixed title and loading message behind the IDialog calls.
 * show, dismiss and canCancel need create to have run first. delayDismiss waits on a worker thread
 * and then dismisses through MyHandler on the thread that built this object.
 */
package com.jalvilio.dial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.veldarel.ifwApp.inter.IDialog;

/**
 * 等待进程对话框
 */
public class WaitDialog implements IDialog
{
	private static final int DISMISS_DIALOG=1;
	private ProgressDialog progressDialog;
	private MyHandler handler=new MyHandler(this);
	
	@Override
	public void create(Activity activity)
	{
		// The dialog is built only once, so later create calls keep the dialog tied to the first
		// Activity.
		if (progressDialog == null)
		{
			progressDialog=new ProgressDialog(activity,ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setTitle("提示信息");
			progressDialog.setMessage("正在加载...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}
	@Override
	public void show()
	{
		progressDialog.show();
	}
	@Override
	public void dismiss()
	{
		progressDialog.dismiss();
	}
	
	@Override
	public void canCancel(boolean canCancel)
	{
		progressDialog.setCancelable(canCancel);
	}
	
	@Override
	public void delayDismiss(final int time)
	{
		// time is in milliseconds; an interruption ends the wait early, and the dismissal is still
		// posted.
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(time);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(DISMISS_DIALOG);
			}
		}).start();
	}
	
	/**
	 * Forwards DISMISS_DIALOG to WaitDialog.dismiss and ignores every other message code.
	 */
	private  static class MyHandler extends Handler
	{
		private WaitDialog waitDialog;
		public MyHandler(WaitDialog waitDialog)
		{
			this.waitDialog=waitDialog;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			if (waitDialog!=null)
			{
				switch (msg.what)
				{
					case DISMISS_DIALOG:
						waitDialog.dismiss();
						break;
					default:
						break;
				}
			}
		}
	}
}
