/*
 * Shows a loading dialog that plays a frame animation while it is visible. Unlike WaitDialog,
 * create builds a new Dialog on each call and replaces the previous one and its animation. show
 * and dismiss start and stop the animation together with the window, and delayDismiss posts the
 * dismissal through MyHandler after sleeping on a worker thread.
 */
package com.jalvilio.dial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.inter.IDialog;

public class WaitDialog2 implements IDialog
{
	private static final int DISMISS_DIALOG=1;
	private AnimationDrawable animationDrawable;
	private Dialog dialog;
	/**
	 * Binds to the Looper of the thread that constructs this object, which is where delayed
	 * dismissals run.
	 */
	private MyHandler handler=new MyHandler(this);
	@Override
	public void create(final Activity activity)
	{
		dialog = new Dialog(activity, R.style.MyDialog);
		View v=LayoutInflater.from(activity).inflate(R.layout.loading_dialog, null);
		dialog.setContentView(v);
		ImageView animationIV=(ImageView) v.findViewById(R.id.imageView1);
		animationIV.setImageResource(R.drawable.wait_anim);
		// The cast requires wait_anim to inflate to an AnimationDrawable; any other drawable type
		// throws ClassCastException here.
		animationDrawable=(AnimationDrawable) animationIV.getDrawable();
	}
	@Override
	public void show()
	{
		// The animation is started before the window appears, so the first frame shown is already
		// animating.
		animationDrawable.start();	
		dialog.show();
	}
	@Override
	public void dismiss()
	{
		// The animation is stopped before the window is dismissed, so it does not keep running
		// while hidden.
		animationDrawable.stop();
		dialog.dismiss();
	}
	@Override
	public void canCancel(boolean canCancel)
	{
		dialog.setCancelable(canCancel);
	}
	@Override
	public void delayDismiss(final int time)
	{
		// time is in milliseconds; an interruption only shortens the wait.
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
	private  static class MyHandler extends Handler
	{
		private WaitDialog2 waitDialog;
		public MyHandler(WaitDialog2 waitDialog)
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
