/*
 * Exposes methods to web page script: a fixed test string, a toast of a passed string, and a
 * request to open the photo picker for a result.
 */
package com.jalvilio.beans;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.image.activity.PhotoMainActivity;
import com.veldarel.ifwApp.utils.Contants;

public class JSObj {
	private Activity mActivity;

	public JSObj(Activity activity) {
		this.mActivity = activity;
	}

	@JavascriptInterface
	public String TestJS() {
		return "test";
	}

	@JavascriptInterface
	public void getJsonData(String str) {
		Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void updatePic() {
		Intent intent = new Intent(mActivity,PhotoMainActivity.class);
		intent.putExtra("num", 1);
		// The picked result comes back to mActivity with request code SELECT_IMAGE_LOVE.
		mActivity.startActivityForResult(intent, Contants.SELECT_IMAGE_LOVE);
		
	}

}
