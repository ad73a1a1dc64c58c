/*
 * Test helpers that play the host's part under Robolectric. device() grants permissions, sets an
 * IMEI and turns GPS on through the shadow services. openLogin, signIn and mainScreen chain
 * together: they launch LoginActivity, submit its form and build MainActivity from the intent it
 * starts. Because the app works on its own threads, the helpers rely on waitFor, which pumps the
 * main looper in a polling loop with a 15 s limit.
 */
package com.veldarel.ifwApp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as its host does: the device (permissions granted at install, an IMEI), the
 * launcher's start of LoginActivity, and waiting for the app's own threads.
 */
public class App {

	/**
	 * The same value device() gives the telephony shadow and signedIn logs in with, so server-side
	 * IMEI checks match the device.
	 */
	public static final String IMEI = "860000000000001";

	/** Prepares the device: the manifest's permissions (granted at install for this target SDK), an IMEI, GPS on. */
	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLocationEnabled(true);
		shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
	}

	/** Runs the main looper until the condition holds (the app works on threads of its own). */
	public static void waitFor(BooleanSupplier condition) {
		// Uses the wall clock, not the looper's clock, because the app's own threads run in real
		// time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Each pass runs queued main-thread work, such as messages the app's threads have
			// posted, then sleeps 20 ms so those threads can progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle so work posted just as the condition became true also runs before the
		// caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a while: for answers that come late, or that change nothing seen. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Reuses waitFor with a time-only condition, so the looper keeps running throughout the
		// wait.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The last login screen opened, to move it through its life cycle. */
	public static ActivityController<LoginActivity> loginScreen;

	/** Taps a view as a person does: a moment after the last tap (the app ignores taps within 500 ms). */
	public static void tap(android.view.View view) {
		try {
			// 600 ms clears the app's 500 ms window with margin.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Idles first so earlier posted work, such as a dialog being shown, finishes before the
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		view.performClick();
	}

	/** The text a view of the screen shows. */
	public static String text(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types into a field of the screen. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Starts LoginActivity as the launcher does and waits for its delayed start to show the form. */
	public static LoginActivity openLogin(Intent intent) {
		device();
		// setup() moves the activity through create, start, resume and visible.
		loginScreen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		LoginActivity login = loginScreen.get();
		// The login button exists only after the delayed start, so its presence is the ready
		// signal.
		waitFor(() -> login.findViewById(R.id.btn_login) != null);
		return login;
	}

	/** Types the phone and password and taps 登录; returns the screen it opened, or null. */
	public static Intent signIn(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.edit_user)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		tap(login.findViewById(R.id.btn_login));
		// Fails with an AssertionError after 15 s when no screen starts, rather than returning
		// null.
		return nextStarted(login);
	}

	/** Waits for the next screen the activity starts. */
	public static Intent nextStarted(Activity activity) {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand back the intent it found.
		// getNextStartedActivity consumes each entry, so a later call waits for the following
		// start.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Signs the seeded outlet in as LoginActivity does, without its screen. */
	public static com.jalvilio.beans.User signedIn() throws java.io.IOException {
		device();
		com.jalvilio.beans.User user = new com.jalvilio.dao.UserDao().Login("13800000001", "123456", IMEI);
		// Stored through DataClass.setUser so screens that read the current user find this one.
		com.jalvilio.resourse.DataClass.setUser(user);
		return user;
	}

	/** The last main screen opened, to hand it an intent as the host does for its launch mode. */
	public static ActivityController<MainActivity> mainController;

	/** Signs the seeded outlet in and opens the main screen it leads to. */
	public static MainActivity mainScreen() {
		// The intent LoginActivity started, with whatever extras it set, becomes MainActivity's
		// launch intent.
		Intent main = signIn(openLogin(new Intent()), "13800000001", "123456");
		mainController = Robolectric.buildActivity(MainActivity.class, main).setup();
		return mainController.get();
	}
}
