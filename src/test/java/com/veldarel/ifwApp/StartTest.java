/*
 * Tests signing in and the main screen's first load against the stub backend, with the stored user
 * cleared before each test so the login screen decides everything. Covers a good login, a wrong
 * password, a missing field, leaving the screen mid-request, remembered credentials, and the
 * balances and counts shown once signed in.
 */
package com.veldarel.ifwApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvilio.resourse.DataClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private stubs.backend.BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.reset();
		// Clearing the user makes each test start signed out.
		DataClass.setUser(null);
	}

	@Test
	public void signingInOpensTheMainScreen() {
		Intent main = App.signIn(App.openLogin(new Intent()), "13800000001", "123456");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The main intent carries the device id App.IMEI that the login sent.
		assertEquals(App.IMEI, main.getStringExtra("imei"));
		assertEquals("张伟", DataClass.getUser(null).getName());
	}

	@Test
	public void aWrongPasswordStaysOnTheLoginScreen() {
		LoginActivity login = App.openLogin(new Intent());
		((EditText) login.findViewById(R.id.edit_user)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("bad");
		App.tap(login.findViewById(R.id.btn_login));
		App.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("帐号或密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anEmptyFieldSendsNothing() throws Exception {
		LoginActivity login = App.openLogin(new Intent());
		((EditText) login.findViewById(R.id.edit_user)).setText("13800000001");
		App.tap(login.findViewById(R.id.btn_login));
		// The sleep followed by a trivial wait gives any background request a chance to run before
		// the check.
		Thread.sleep(300);
		App.waitFor(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
		// no login reached the backend, which keeps the device of the last login
		assertEquals("", server.state().getJSONArray("users").getJSONObject(0).getString("imei"));
	}

	@Test
	public void leavingTheLoginScreenBeforeTheAnswerDropsTheAnswer() {
		LoginActivity login = App.openLogin(new Intent());
		((EditText) login.findViewById(R.id.edit_user)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		synchronized (server) { // the backend answers nothing while the test holds it
			App.tap(login.findViewById(R.id.btn_login));
			// The login screen is destroyed while its request is blocked, so the answer arrives
			// afterwards and must start nothing.
			App.loginScreen.pause().stop().destroy();
		}
		// Gives the released request time to complete.
		App.idleFor(1000);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aRememberedLoginIsFilledInAndSignsInByItself() {
		LoginActivity first = App.openLogin(new Intent());
		((CheckBox) first.findViewById(R.id.login_chk)).setChecked(true);
		App.signIn(first, "13800000001", "123456");
		// The first screen is paused and stopped but not destroyed; the next login screen reads
		// back the remembered phone and password.
		App.loginScreen.pause().stop();

		LoginActivity again = App.openLogin(new Intent());
		assertEquals("13800000001", ((TextView) again.findViewById(R.id.edit_user)).getText().toString());
		assertEquals("123456", ((TextView) again.findViewById(R.id.password)).getText().toString());
		// With both fields filled in, the new login screen signs in by itself and starts the main
		// screen.
		assertEquals(MainActivity.class.getName(), App.nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void theMainScreenShowsBalanceMessagesBannerAndCounts() {
		MainActivity main = App.mainScreen();
		// Both the badge and the banner pager load asynchronously, and each must be waited for
		// before reading.
		App.waitFor(() -> ((TextView) main.findViewById(R.id.bottom_djs_count)).length() > 0);
		App.waitFor(() -> ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_fragment_viewpager)).getAdapter() != null);
		assertTrue(App.text(main, R.id.account_balance_value).contains("1250.5"));
		assertEquals("1", App.text(main, R.id.tv_message_count));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_message_count).getVisibility());
		assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_fragment_viewpager)).getAdapter().getCount());
		assertEquals("2", App.text(main, R.id.bottom_djs_count));
		assertEquals("2", App.text(main, R.id.bottom_dwc_count));
		assertEquals("2", App.text(main, R.id.bottom_qiangdan_count));
		// The seeded orders give 2 in each of the three state tabs and 5 in the all tab.
		assertEquals("5", App.text(main, R.id.bottom_all_count));
	}

}
