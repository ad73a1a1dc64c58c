/*
 * Shows a web page in a WebView for the signed-in user's company and lets that page receive an
 * uploaded picture. onCreate sets the title and layout before calling the base onCreate and builds
 * the wait dialog. It then loads the URL from the intent with device and company parameters
 * appended. Page load events show and hide the dialog, and JSObj is exposed to page script. A
 * picked picture is uploaded on a worker thread, and the result is handed to the page's getImage
 * function. Back and the title logo both return an addMoney extra to the caller.
 */
package com.veldarel.ifwApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldarel.ifwApp.inter.IDialog;
import com.veldarel.ifwApp.utils.Contants;
import com.jalvilio.beans.JSObj;
import com.jalvilio.beans.User;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.dao.PicDao;
import com.jalvilio.dial.WaitDialog2;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 爱心保详情界面
 */
public class LoveKeepActivity extends BaseActivity {
	private IDialog dialog;

	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title and layout are set before super.onCreate runs, and title_logo is used only
		// after it returns.
		this.title = "爱心保";
		this.setContentView(R.layout.activity_love_keep);
		super.onCreate(savedInstanceState);
		title_logo.setOnClickListener(this);

		String url = this.getIntent().getStringExtra("url");
		dialog = new WaitDialog2();
		dialog.create(this);
		// A url of page.html becomes page.html?device=a&comId= followed by the company ID, so the
		// incoming url is expected to have no query of its own.
		this.loadWeb(url + "?device=a&comId="
				+ DataClass.getUser(getApplicationContext()).getCompanyID());

		ActivityList.addActivity(this);

		WindowManager windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Hands the application's WindowManager to WebView internals by reflection; onDestroy
		// passes null to undo it.
		this.setConfigCallback(windowManager);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current user is saved with the instance state and put back into DataClass on
		// restore, so DataClass has a user again after the activity is restored.
		outState.putSerializable("user", DataClass.getUser(this));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DataClass.setUser((User) savedInstanceState.getSerializable("user"));
	}

	// webview设置
	private void loadWeb(final String url) {
		web = (WebView) this.findViewById(R.id.web);
		// A fully transparent background lets the layout behind show until the page paints.
		web.setBackgroundColor(Color.argb(0, 0, 0, 0));
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// 自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Page script can call into a JSObj under the name myObj.
		web.addJavascriptInterface(new JSObj(this), "myObj");
		web.loadUrl(url);
		web.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, final String url) {
				// The wait dialog hides 100 ms after each page finishes, and every page start
				// shows it again.
				dialog.delayDismiss(100);
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				dialog.show();
				super.onPageStarted(view, url, favicon);
			};

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			};
		});
	}

	@Override
	protected void onDestroy() {
		web.removeAllViews();
		web.destroy();
		this.setConfigCallback(null);
		dialog = null;
		ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
		view.removeAllViews();
		super.onDestroy();
		ActivityList.removeActivity(this);
		System.gc();
	}

	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("addMoney", "add");
			// Back returns result code 5 with the addMoney extra, while the title logo returns
			// RESULT_OK with the same extra.
			setResult(5, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 按钮监听
	public void onClick(View v) {
		// super.onClick runs before the double-tap check, so the base class sees every click.
		super.onClick(v);
		if (cu.isDouble()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_logo:
			Intent intent = new Intent();
			intent.putExtra("addMoney", "add");
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Contants.SELECT_IMAGE_LOVE:
			if (data != null) {
				List<String> picList = data.getStringArrayListExtra("imageList");
				String picPath = "";
				// Only the first picked path is used; an empty or missing list leaves picPath
				// empty, and nothing is uploaded unless the file exists.
				if (picList != null && picList.size() > 0) {
					picPath = picList.get(0);
				}
				final File file = new File(picPath);
				if (file.exists()) {
					// The user ID is read on the main thread before the worker starts.
					final int userId = DataClass.getUser(getApplicationContext()).getID();
					// The upload runs off the main thread; the page gets its answer on it.
					new Thread() {
						@Override
						public void run() {
							PicDao dao = PicDao.getInstance();
							final String base64 = dao.uploadFile(
									1,
									file,
									userId,
									HttpRequest.VKURL
											+ "forapp/uploadFile.ashx?action=uploadimages");

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The returned string is inserted between single quotes as the
									// argument of the page's getImage function.
									web.loadUrl("javascript:getImage('" + base64 + "')");
								}
							});
						}
					}.start();
				}
			}
			break;
		}
	}
	
	/**
	 * 通过反射设置WebView内部静态sConfigCallback的mWindowManager
	 * @param windowManager
	 */
	public void setConfigCallback(WindowManager windowManager) {
		// Walks mWebViewCore, mBrowserFrame and sConfigCallback by their declared types; if any is
		// absent, the exception is swallowed and nothing changes.
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object obj = field.get(null);
			// sConfigCallback is static, hence get(null); while it has not been created there is
			// nothing to set.
			if (obj == null) {
				return;
			} else {
				field = field.getType().getDeclaredField("mWindowManager");
				field.setAccessible(true);
				field.set(obj, windowManager);
			}
		} catch (Exception e) {
		}
	}
}
