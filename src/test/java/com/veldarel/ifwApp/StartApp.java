/*
 * Runs the app as a command rather than a set of assertions, printing each screen's visible text
 * and hints to standard output. The sign-in is treated as successful only when the login screen
 * starts another activity. A toast or a five-second deadline ends the wait instead, and the note
 * printed says why the main screen was not reached.
 */
package com.veldarel.ifwApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts the backend stand-in, opens LoginActivity as the
 * launcher does, signs in with -Dphone and -Dpassword, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.reset();
		LoginActivity login = App.openLogin(new Intent());
		print(login);
		((EditText) login.findViewById(R.id.edit_user)).setText(System.getProperty("phone", ""));
		((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", ""));
		App.tap(login.findViewById(R.id.btn_login));
		// A one-element array lets the lambda record the started intent.
		Intent[] next = new Intent[1];
		// The 5000 ms deadline ends the wait even if the login never answers.
		long end = System.currentTimeMillis() + 5000;
		App.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null
				|| System.currentTimeMillis() > end);
		if (next[0] == null) {
			// No activity was started, so the toast is printed, or a note that no login happened.
			System.out.println("[提示] " + (ShadowToast.getLatestToast() == null ? "（没有登录）" : ShadowToast.getTextOfLatestToast()));
			return;
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		// The waiting-tab badge is filled only after the lists load, so the test waits for it
		// before printing.
		App.waitFor(() -> ((TextView) main.findViewById(R.id.bottom_djs_count)).length() > 0);
		print(main);
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth-first and skips hidden subtrees. A text view prints its text, or
	 * its hint in brackets when the text is empty; any other view prints its content description.
	 */
	private static void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text and no hint give an empty string, which is not printed.
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "（" + t.getHint() + "）";
			if (!text.isEmpty())
				System.out.println(text);
		} else if (v.getContentDescription() != null) {
			System.out.println("[" + v.getContentDescription() + "]");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
