/*
 * Shows a web page in a WebView whose title and start address arrive in the two-entry "url" string
 * array extra, with JavaScript on and a JSObj exposed to the page as myObj. Links to the start
 * page's host load in place and are remembered in beforeUrl, and links to other hosts are handed
 * to another app. The back key and the title logo share one rule: away from the start page they
 * reload it, and on it they finish with RESULT_OK. A wait dialog shows while each page loads. On
 * create, reflection points a static WebView field at the window manager, and on destroy it clears
 * that field.
 */
package com.veldarel.ifwApp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldarel.ifwApp.inter.IDialog;
import com.jalvilio.beans.JSObj;
import com.jalvilio.dial.WaitDialog2;
import com.jalvilio.resourse.ActivityList;

import java.lang.reflect.Field;

/**
 * 设置收费标准
 */
@SuppressLint("SetJavaScriptEnabled")
public class ChargingStandard extends BaseActivity {
    /**
     * Found in initView, which must run before configWeb reads its settings.
     */
    WebView chargingstandard_view = null;
    /**
     * Last same-host link followed through shouldOverrideUrlLoading; it starts equal to startUrl
     * and is reset to it whenever the start page is reloaded. Only this field, not the WebView's
     * own history, decides what back and the logo do.
     */
    private String beforeUrl;
    private String startUrl;
    private IDialog iDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The array must hold at least two entries: [0] becomes the title and [1] the first page,
        // and a missing extra or a shorter array throws here.
        String[] urls = getIntent().getStringArrayExtra("url");
        title = urls[0];
        startUrl = urls[1];
        setContentView(R.layout.home_chargingstandard);
        super.onCreate(savedInstanceState);

        // initView creates the dialog and finds the WebView, so it has to come before configWeb,
        // whose page callbacks use both.
        initView();
        configWeb();
        addListener();
        // Paired with setConfigCallback(null) in onDestroy.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        ActivityList.addActivity(this);
    }

    private void addListener() {
        title_logo.setOnClickListener(this);
    }

    private void configWeb() {
        WebSettings webSettings = chargingstandard_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        // Seeding beforeUrl here makes back finish the screen until a link has been followed.
        beforeUrl = startUrl;
        chargingstandard_view.setWebChromeClient(new WebChromeClient());
        // Page scripts can reach the JavaScript-interface methods of JSObj through the global name
        // myObj.
        chargingstandard_view.addJavascriptInterface(new JSObj(this), "myObj");
        chargingstandard_view.loadUrl(startUrl);
        chargingstandard_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog opened in onPageStarted is closed through delayDismiss with 500
                // rather than at once.
                iDialog.delayDismiss(500);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                iDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading a foreign-host link; the link goes
                // to whichever app handles ACTION_VIEW, and when none exists the exception is
                // dropped and the tap does nothing.
                if (!isSameHost(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }
                // Same-host links are loaded here and recorded, so the back key and the title logo
                // know the user has left the start page.
                view.loadUrl(url);
                beforeUrl = url;
                return false;
            }
        });
    }

    /**
     * Compares only the hosts of startUrl and url, ignoring case, so "Host.A" and "host.a" match
     * whatever their schemes and paths. If startUrl has no host, only URLs that also lack one
     * count as the same host.
     */
    private boolean isSameHost(String url) {
        String host = Uri.parse(startUrl).getHost();
        String target = Uri.parse(url).getHost();
        return host == null ? target == null : host.equalsIgnoreCase(target);
    }

    private void initView() {
        iDialog = new WaitDialog2();
        iDialog.create(this);
        chargingstandard_view = (WebView) findViewById(R.id.chargingstandard_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // One back press jumps straight to startUrl from any followed link instead of stepping
            // back through WebView history; removeAllViews runs on the WebView first.
            if (!beforeUrl.equals(startUrl)) {
                chargingstandard_view.removeAllViews();
                chargingstandard_view.loadUrl(startUrl);
                beforeUrl = startUrl;
            } else {
                // On the start page the key finishes the screen with RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is emptied and destroyed after super.onDestroy, and nothing may use it
        // afterwards.
        chargingstandard_view.removeAllViews();
        chargingstandard_view.destroy();
        setConfigCallback(null);
        iDialog = null;
        ActivityList.removeActivity(this);
        System.gc();
    }

    /**
     * Walks private fields by reflection: WebView's mWebViewCore, then the mBrowserFrame of that
     * field's type, then that type's static sConfigCallback. If sConfigCallback is set, its
     * mWindowManager is replaced by the argument. Any missing field or access failure lands in the
     * empty catch, so on WebView builds without these fields the call does nothing.
     */
    public void setConfigCallback(WindowManager windowManager) {

        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");

            field = field.getType().getDeclaredField("mBrowserFrame");

            field = field.getType().getDeclaredField("sConfigCallback");

            field.setAccessible(true);

            Object configCallback = field.get(null);

            // With no static callback yet there is nothing to rewire.
            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");

            field.setAccessible(true);

            field.set(configCallback, windowManager);

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_logo:
                // Same rule as the back key in onKeyDown, so the logo and the hardware key behave
                // alike.
                if (!beforeUrl.equals(startUrl)) {
                    chargingstandard_view.removeAllViews();
                    chargingstandard_view.loadUrl(startUrl);
                    beforeUrl = startUrl;
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
