/*
 * A dialog with two spinners for picking a time of day: hours 7 through 19 and minutes 00 or 30.
 * The constructor calls initView before timeInit, because the spinners are looked up in the
 * content view that initView sets. The context must be an Activity, since initView casts it to
 * read the screen size.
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
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.veldarel.ifwApp.R;

public class TimeDial extends Dialog
{
	public int flag = -1;

	public TimeDial(Context context)
	{
		super(context);
		initView(context);
		timeInit(context);
	}

	private void timeInit(Context context)
	{

		String[] leftValue = new String[]
		{ "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
				"19" };

		String[] rightValue = new String[]
		{ "00", "30" };

		// These lookups need the content view from initView; without it findViewById returns null.
		Spinner left = (Spinner) findViewById(R.id.left_time);
		Spinner right = (Spinner) findViewById(R.id.right_time);

		// Items display exactly as given, so the first left entry reads "7" and the first right
		// entry reads "00".
		ArrayAdapter<String> leftAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, leftValue);

		// 设置样式
		leftAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		left.setAdapter(leftAdapter);

		ArrayAdapter<String> rightAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, rightValue);
		// 设置样式
		rightAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		right.setAdapter(rightAdapter);

	}

	private void initView(Context context)
	{
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.time_dial, null);
		setContentView(view);

		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// For example, a 1080 px wide screen gives a dialog 972 px wide.
		lp.width = (int) (dm.widthPixels * 0.9); // 宽度为屏幕大小的0.9

		lp.alpha = 0.9f; // 透明度
		dialogWindow.setAttributes(lp);

		setCanceledOnTouchOutside(true);
	}
}
