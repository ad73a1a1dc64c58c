/*
 * Connects an IGpsLocation source to the server and reacts when the reply reports a different
 * device. The constructor registers the service with the source, and start keeps the activity in a
 * static field that later dialogs and navigation use. submit waits five seconds on a new thread,
 * posts the user id, latitude, longitude and URL-encoded description, and parses the reply as an
 * IMEI. When the reply's IMEI differs from the one passed in, message 1 goes to MyHandler, which
 * shows a dialog whose button opens LoginActivity and finishes the activity.
 */
package com.veldarel.ifwApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.branoto.tool.JsonHelper;
import com.veldarel.ifwApp.bean.IMEI;
import com.veldarel.ifwApp.inter.IGpsLocation;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.jalvilio.connections.HttpRequest;

import java.io.IOException;
import java.net.URLEncoder;

public class GpsService {
	IGpsLocation gpsLocation = null;
	private Dialog dialog;
	private boolean hasShow=false;
	/**
	 * Created in the constructor, so it is bound to that thread's Looper; the service must be
	 * built on a thread with one, such as the main thread, for the dialog to appear there.
	 */
	private MyHandler handler;
	/**
	 * Static, so every instance shares the activity from the latest start call, which MyHandler
	 * uses after submit returns.
	 */
	static Activity activity;

	public GpsService(IGpsLocation gpsLocation) {
		super();
		this.handler=new MyHandler(this);
		this.gpsLocation = gpsLocation;
		// Gives the location source a reference back to this service.
		gpsLocation.setGpsService(this);

	}

	public void start(Activity activity) {

		GpsService.activity=activity;
		gpsLocation.start(activity);
	}

	

	public void stop() {
		gpsLocation.stop();
	}
	
	public void submit(final Double lat, final Double lng, final String desc, final int userid, final String imei) {
		try {

			Log.d("定位", "位置" + lat + "," + lng + "," + desc);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						// The five-second pause comes before every post; an interrupt or an I/O
						// failure is printed and leaves result empty, which skips the check below.
						Thread.sleep(5000);
						// The description is URL-encoded as UTF-8, and a null desc is sent as the
						// text "null" through String.valueOf.
						result = com.branoto.net.HttpRequest.sendPost(HttpRequest.URL
								+ "common.ashx?action=update_user_lng_lat",
								"userid=" + userid + "&lat=" + String.valueOf(lat) + "&lng="
										+ String.valueOf(lng) + "&locus=" + URLEncoder.encode(String.valueOf(desc), "UTF-8"));
							
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (!result.equals("")) {
						IMEI im = JsonHelper.parseObject(result, IMEI.class);
						Log.i(getClass().getName(), result);
						// 账号已在其他设备登录时提示下线
						if (!im.getImei().equals(imei)) {
							if(handler==null) handler=new MyHandler(GpsService.this);
							handler.sendEmptyMessage(1);
						}

					}
				}
			}).start();
		} catch (Exception e) {
			String msgString=e.getMessage();
			Log.e("提交定位", "出错"+msgString);
		}
	}

	/**
	 * Holds the service through an explicit field. Message 1 builds the dialog the first time and
	 * marks hasShow; after that it only re-shows the same dialog when it is hidden, so repeated
	 * mismatches never stack dialogs.
	 */
	static class MyHandler extends Handler {
		private GpsService service;

		public MyHandler(GpsService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			if(service!=null){
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if(!service.hasShow){
						startDialog();
					}else{
						if(!service.dialog.isShowing())
						service.dialog.show();
					}
					break;
				}
			}
          }

		private void startDialog() {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.dialog_downline, null);
			initDialogView(view);
			service.dialog = new Dialog(activity, R.style.dialog);
			service.dialog.setContentView(view);
			// Touches outside the dialog do not close it.
			service.dialog.setCanceledOnTouchOutside(false);
			service.dialog.show();
			service.hasShow=true;
			WindowManager m = activity.getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			android.view.WindowManager.LayoutParams p = service.dialog.getWindow()
					.getAttributes(); // 获取对话框当前的参数值
			// For example, a 1080 by 1920 display gives a dialog 756 wide and 576 high.
			p.height = (int) (d.getHeight() * 0.3); // 高度设置为屏幕的0.3
			p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
			service.dialog.getWindow().setAttributes(p);
		}

		private void initDialogView(View view) {
			Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
			final ClickUtil cu = ClickUtil.getInstance();
			sureBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!cu.isDouble()) {
						// LoginActivity receives notAuto set to true, and the activity from start
						// is finished so it is no longer left behind the login screen.
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("notAuto", true);
						activity.startActivity(intent);
						activity.finish();
					}
				}
			});
		}

	}

}
