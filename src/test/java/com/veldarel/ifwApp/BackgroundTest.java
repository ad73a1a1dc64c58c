/*
 * Tests the app's background work against BackendServer with a signed-in user and a MainActivity
 * launched with imei, phone and password extras. It covers GPS fixes reaching the server, the
 * downline dialog when the account's IMEI changes, MessageService turning notices into
 * notifications without repeats, and an answered order call being logged once. Fixes are fed
 * through the shadow LocationManager after the looper clock moves two minutes, and downline
 * dialogs are recognised by their sureBtn view.
 */
package com.veldarel.ifwApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.jalvilio.service.MessageService;
import com.jalvilio.tools.Tools;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	private BackendServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Reset first so the login below and the activity's fetches see seeded data.
		server = Backend.reset();
		App.signedIn();
		// The extras MainActivity reads from its launch intent for location reporting and a later
		// re-login.
		Intent intent = new Intent().putExtra("imei", App.IMEI).putExtra("phone", "13800000001").putExtra("password", "123456");
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void aLocationFixIsReportedAndALoginElsewhereShowsTheDownlineDialogOnce() {
		fix(39.95, 116.41, "北京市东城区和平里东街");
		// Waits until the server stores, as locus, the text passed in the fix's "desc" extra.
		App.waitFor(() -> "北京市东城区和平里东街".equals(server.user("1").getString("locus")));
		assertEquals("39.95", server.user("1").getString("lat"));
		// No downline dialog while the stored IMEI still matches the device's.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.sureBtn) != null));

		server.user("1").put("imei", "860000000000999"); // the account signed in on another phone
		fix(39.96, 116.42, "北京市东城区安定门");
		// The next report, made under the changed IMEI, brings up the dialog.
		App.waitFor(() -> downline() != null);
		Dialog downline = downline();
		// Another fix must still reach the server, checked by its locus, without opening a second
		// dialog.
		fix(39.97, 116.43, "北京市东城区雍和宫");
		App.waitFor(() -> "北京市东城区雍和宫".equals(server.user("1").getString("locus")));
		// A condition that is already true skips the loop, so this only runs the looper once more
		// to let any late dialog appear before counting.
		App.waitFor(() -> true);
		// getShownDialogs lists every dialog ever shown, so a count of exactly 1 rules out a
		// repeat.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.sureBtn) != null).count());

		// Confirming the dialog must start LoginActivity with notAuto true.
		App.tap(downline.findViewById(R.id.sureBtn));
		Intent login = App.nextStarted(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("notAuto", false));
	}

	@Test
	public void newNoticesBecomeNotificationsOnce() {
		// Takes the service MainActivity.onCreate started from the shadow, then creates it and
		// runs a start command by hand.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		// Two notifications; the first reports the 2 tasks waiting to be received.
		assertEquals(2, shown.size());
		assertEquals("新工单提醒", shadowOf(shown.get(0)).getContentTitle().toString());
		assertEquals("您有 2 张待接收的工单", shadowOf(shown.get(0)).getContentText().toString());

		// A fresh instance given another start id still leaves 2 notifications, so notices already
		// shown do not produce extra ones.
		Robolectric.buildService(MessageService.class, service).create().startCommand(0, 2);
		assertEquals(2, shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void anAnsweredCallForAnOrderIsLoggedOnce() {
		// Tools.getCallIntent packs phone, names and task id into an intent; its extras are handed
		// to PhoneReceiver below.
		Intent call = Tools.getCallIntent("13600000103", "张伟&李娜", 103);
		// the phone hands the call's details to the app's receiver, then the call is answered
		new PhoneReceiver().onReceive(main, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtras(call.getExtras()));
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// Off-hook, idle and off-hook again: two answered states, yet exactly one log entry is
		// expected.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		App.waitFor(() -> server.list("calls").size() > 0);
		// Leaves 300 ms for a duplicate post to arrive before counting.
		App.idleFor(300);
		assertEquals(1, server.list("calls").size());
		assertEquals("13600000103", server.list("calls").get(0).getString("phone"));
		assertEquals("张伟&李娜", server.list("calls").get(0).getString("waiterName"));
		assertEquals(103, server.list("calls").get(0).getIntValue("taskId"));
	}

	/** A fix of the device's GPS, with the place's description, two minutes after the last (the app asks for one each 2 min). */
	private void fix(double lat, double lng, String place) {
		// idleFor moves the shadow looper clock, not real time, and runs everything scheduled up
		// to that point.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		Bundle extras = new Bundle();
		// The "desc" extra is the text the server is expected to store as locus.
		extras.putString("desc", place);
		location.setExtras(extras);
		shadowOf(locations).simulateLocation(location);
	}

	/**
	 * Returns the first dialog still showing that has a sureBtn, or null. isShowing leaves out
	 * dismissed dialogs, which getShownDialogs alone would include.
	 */
	private static Dialog downline() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.sureBtn) != null)
				return d;
		return null;
	}
}
