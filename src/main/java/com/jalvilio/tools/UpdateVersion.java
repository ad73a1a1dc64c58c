/*
 * Constructing an instance starts a background check at once. check fetches the version reply,
 * then a main-thread runnable compares its versionCode with the installed one and either offers a
 * download dialog or, when isTipsNotUpdate is set, shows a toast. Network or parse errors end the
 * check silently. context must be able to show a dialog and a toast, such as an Activity.
 */
package com.jalvilio.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvilio.connections.HttpRequest;

import java.io.IOException;

/**
 * 检查更新：向服务器查询最新版本，比本应用新时提示下载
 */
public class UpdateVersion {

	/** 已是最新版本时也提示 */
	public boolean isTipsNotUpdate;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateVersion(Context context) {
		this.context = context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				check();
			}
		}).start();
	}

	private void check() {
		final JSONObject latest;
		try {
			latest = JSON.parseObject(new HttpRequest().sendGet(HttpRequest.URL + "/Common.ashx?action=getversion"));
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// isTipsNotUpdate is read here on the main thread, so setting it on the main
				// thread right after construction still applies. A missing versionCode reads as 0
				// and never counts as newer; a server value of 12 against an installed 11 offers
				// the download.
				if (latest != null && latest.getIntValue("versionCode") > currentVersion())
					offer(latest.getString("versionName"), HttpRequest.PICURL + latest.getString("url"));
				else if (latest != null && isTipsNotUpdate)
					Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private int currentVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private void offer(String versionName, final String url) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + versionName).setMessage("是否下载新版本？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
