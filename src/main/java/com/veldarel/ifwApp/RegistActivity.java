/*
 * Shows the account registration web page in a WebView with JavaScript enabled, keeps every link
 * inside that WebView and covers page loads with a wait dialog. onCreate must run initView before
 * configView, which uses both the WebView and the dialog. onDestroy tears the WebView down.
 */
package com.veldarel.ifwApp;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldarel.ifwApp.inter.IDialog;
import com.jalvilio.dial.WaitDialog2;
import com.jalvilio.resourse.ActivityList;

/**
 *  描述：注册账号
 */
 public class RegistActivity extends BaseActivity {

	private WebView webView;

	private IDialog iDialog;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		title="注册用户";
		setContentView(R.layout.activity_regist);
		super.onCreate(savedInstanceState);
		initView();
		configView();

		ActivityList.addActivity(this);
	}

	private void configView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl("https://m.regsite.example/passport/regbymobile.aspx?action=fromapp");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of passing links to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dialog shown in onPageStarted is dismissed 500 ms after each page finishes.
				iDialog.delayDismiss(500);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				iDialog.show();
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	private void initView() {
		iDialog = new WaitDialog2();
		iDialog.create(this);
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy; then the references are dropped and the window's
		// decor view is emptied.
		webView.removeAllViews();
		webView.destroy();
		webView=null;
		iDialog=null;
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		ActivityList.removeActivity(this);
		System.gc();
	}

}
