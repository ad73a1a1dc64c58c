/*
 * Builds and posts a status-bar notification, first registering channel notice with the given
 * importance, sound and vibration settings. It uses NotificationChannel, so it needs API level 26
 * or later.
 */
package com.jalvilio.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.veldarel.ifwApp.R;

/**
 * 状态栏通知
 */
public class MyNotification {

	private static final String CHANNEL = "notice";

	/**
	 * @param intent 点击通知打开的界面，为 null 时打开应用
	 * @param importance 通知渠道的重要程度（NotificationManager.IMPORTANCE_*）
	 */
	public Notification notifySystem(Context ctx, Intent intent, int id, String ticker, String title, String content,
			boolean sound, boolean vibrate, boolean autoCancel, int importance) {
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel(CHANNEL, ctx.getString(R.string.app_name), importance);
		channel.enableVibration(vibrate);
		if (!sound)
			channel.setSound(null, null);
		// Re-creating an existing channel does not change its sound or vibration, so those
		// arguments count only when notice is first created.
		manager.createNotificationChannel(channel);
		if (intent == null)
			intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Notification.Builder builder = new Notification.Builder(ctx, CHANNEL).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(ticker).setContentTitle(title).setContentText(content).setAutoCancel(autoCancel);
		if (intent != null)
			builder.setContentIntent(PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_IMMUTABLE));
		Notification notification = builder.build();
		// id also serves as the PendingIntent request code; posting again with the same id
		// replaces the notification already shown.
		manager.notify(id, notification);
		return notification;
	}
}
