/*
 * Stateless singleton that opens the system share chooser with a plain-text message; the app name
 * serves as the subject, the text and the chooser title.
 */
package com.jalvilio.widget;

import android.app.Activity;
import android.content.Intent;

import com.veldarel.ifwApp.R;

/**
 * 分享应用：使用系统的分享选择框
 */
public class BaiduShare {

	private static BaiduShare instance = new BaiduShare();

	public static BaiduShare getInstance() {
		return instance;
	}

	public void showButtons(Activity activity) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
		// createChooser shows the picker every time instead of reusing a remembered default app.
		activity.startActivity(Intent.createChooser(share, activity.getString(R.string.app_name)));
	}
}
