/*
 * Builds a phone-contact dialog in which each of two rows places a call to a fixed number, then
 * sizes and shows that dialog on demand. create must run first, because it inflates the layout,
 * wires the row clicks and builds the Dialog that show, dismiss, canCancel and delayDismiss all
 * use. show halves the left icons of both text rows and then sizes the window to a share of the
 * screen. delayDismiss sleeps on a worker thread and posts a message that MyHandler turns into a
 * dismiss call on the handler's thread.
 */
package com.jalvilio.dial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.inter.IDialog;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.veldarel.ifwApp.utils.Contants;
import com.jalvilio.beans.User;
import com.jalvilio.resourse.DataClass;
import com.jalvilio.tools.Tools;

public class TelDialog implements IDialog
{
	/**
	 * The message code that delayDismiss posts and that MyHandler maps to dismiss.
	 */
	private static final int DISMISS_DIALOG=1;
	private Activity activity;
	private Dialog dialog;
	private TextView tv_t1;
	private TextView tv_t2;
	/**
	 * Created together with the object, so the no-argument Handler binds to the Looper of the
	 * thread that constructs this dialog, and delayed dismissals run on that thread.
	 */
	private MyHandler handler=new MyHandler(this);
	@Override
	public void create(final Activity activity)
	{
		this.activity=activity;
		View view=LayoutInflater.from(activity).inflate(R.layout.dialog_tel,
				null);
		LinearLayout tv_tel2=(LinearLayout) view.findViewById(R.id.tv_tel2);
		LinearLayout tv_tel3=(LinearLayout) view.findViewById(R.id.tv_tel3);
		
		tv_t1=(TextView) view.findViewById(R.id.tv_t1);
		tv_t2=(TextView) view.findViewById(R.id.tv_t2);
		
		
		// One shared instance guards both rows; when isDouble returns true, the click is ignored
		// and no call starts.
		final ClickUtil cu=ClickUtil.getInstance();
		tv_tel2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (!cu.isDouble())
				{
					// Contants.phones needs at least four entries, because index 2 and index 3
					// back the two rows. taskId is 0 because no task is passed. Without a user,
					// getUser has opened the login screen and no call starts.
					User user = DataClass.getUser(activity.getApplicationContext());
					if (user != null)
						activity
						.startActivity(Tools.getCallIntent(Contants.phones[2],
								user.getMasterName(), 0));				
				}
			
			}
		});
			// Same flow as the row above, but this row dials index 3.
			tv_tel3.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if (!cu.isDouble())
					{
						User user = DataClass.getUser(activity.getApplicationContext());
						if (user != null)
							activity
							.startActivity(Tools.getCallIntent(
									Contants.phones[3],
									user.getMasterName(), 0));
					}
				}
			});
		// Built after the listeners are set, so the content view it receives already has both rows
		// wired.
		dialog=new Dialog(activity, R.style.dialog);
		dialog.setContentView(view);
	}
	/**
	 * Shrinks the left compound drawable of tv_t1 and tv_t2 to half its intrinsic size and keeps
	 * the other three drawables. Both text views must have a left drawable, because index 0 is
	 * used without a check. setBounds does not change the intrinsic size, so calling this on every
	 * show keeps the icon at half size: a 48x48 icon becomes 24x24 each time, never 12x12.
	 */
	public void setCompoundDrawablesWithIntrinsicBounds()
	{
		Drawable[] t1Drawables=tv_t1.getCompoundDrawables();
		t1Drawables[0].setBounds(0, 0, t1Drawables[0].getIntrinsicWidth()/2, t1Drawables[0].getIntrinsicHeight()/2);
		// setCompoundDrawables uses the bounds set just above; the WithIntrinsicBounds variant
		// would reset them.
		tv_t1.setCompoundDrawables(t1Drawables[0],t1Drawables[1], t1Drawables[2], t1Drawables[3]);
		
		Drawable[] t2Drawables=tv_t2.getCompoundDrawables();
		t2Drawables[0].setBounds(0, 0, t2Drawables[0].getIntrinsicWidth()/2, t2Drawables[0].getIntrinsicHeight()/2);
		tv_t2.setCompoundDrawables(t2Drawables[0],t2Drawables[1], t2Drawables[2], t2Drawables[3]);
		
	}
	
	@Override
	public void show()
	{
		// The dialog is shown first; its window attributes are then read, edited and applied.
		dialog.show();
		setCompoundDrawablesWithIntrinsicBounds();
		WindowManager m=activity.getWindowManager();
		Display d=m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p=dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, a 1080x1920 screen gives a height of 672 px and a width of 756 px.
		p.height=(int) (d.getHeight()*0.35); // 高度设置为屏幕的0.35
		p.width=(int) (d.getWidth()*0.7); // 宽度设置为屏幕的0.7
		dialog.getWindow().setAttributes(p); // 设置生效
		
	}
	
	@Override
	public void dismiss()
	{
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
		// time is in milliseconds; if the sleep is interrupted, the wait ends early and the
		// dismissal is still posted.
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
	 * A static nested class holding an explicit reference to the dialog; any message other than
	 * DISMISS_DIALOG is ignored.
	 */
	private static class MyHandler extends Handler
	{
		private TelDialog dialog;
		
		public MyHandler(TelDialog dialog)
		{
			this.dialog=dialog;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			if (dialog != null)
			{
				switch (msg.what)
				{
					case DISMISS_DIALOG:
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		}
	}
}
