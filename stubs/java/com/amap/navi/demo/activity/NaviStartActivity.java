/*
 * Stand-in for AMap navigation's start screen, which can't be had here: a plain screen that
 * shows the destination it was given (the "add" extra).
 */
package com.amap.navi.demo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NaviStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView destination = new TextView(this);
		destination.setText("导航到：" + getIntent().getStringExtra("add"));
		setContentView(destination);
	}
}
