/*
 * Tests the user centre, password change, the withdrawal page, the company's web pages,
 * registration and update checking. Each test starts from a reset stub backend with no stored
 * user. Some tests sign in through App.mainScreen; others use App.signedIn and build the main
 * screen directly. Backend state is changed mid-test, through the original flag, the version code
 * or going offline, to steer the app down another branch.
 */
package com.veldarel.ifwApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvilio.connections.HttpRequest;
import com.jalvilio.resourse.DataClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UserAndPagesTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.reset();
		DataClass.setUser(null);
	}

	@Test
	public void loggingOutClearsThePasswordAndReturnsToLogin() {
		MainActivity main = App.mainScreen();
		// A stored password is planted first so the test can see logout clear it to an empty
		// string.
		main.getSharedPreferences("userData", 0).edit().putString("password", "123456").commit();
		UserCentertActivity centre = openUserCentre(main);
		App.tap(centre.findViewById(R.id.userinfo_cancel));
		assertEquals(LoginActivity.class.getName(), App.nextStarted(centre).getComponent().getClassName());
		assertEquals("", main.getSharedPreferences("userData", 0).getString("password", null));
		assertTrue(centre.isFinishing());
		// Logout finishes the main screen as well as the user centre.
		assertTrue(main.isFinishing());
	}

	@Test
	public void aChangedPasswordIsCheckedAndOnlyTheNewOneSignsIn() throws Exception {
		MainActivity main = App.mainScreen();
		UserCentertActivity centre = openUserCentre(main);
		App.tap(centre.findViewById(R.id.userinfo_changepwd));
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, App.nextStarted(centre)).setup().get();
		// submit returns the toast for each attempt; the checks fire in order: empty old password,
		// mismatch, new password under 6 characters, then the backend's wrong-old-password answer.
		assertEquals("原始密码不能为空！", submit(change, "", "abcdef", "abcdef"));
		assertEquals("两次输入的密码不一致！", submit(change, "123456", "abcdef", "abcdeg"));
		assertEquals("请输入不小于6位的密码！", submit(change, "123456", "abc", "abc"));
		assertEquals("原密码不正确", submit(change, "654321", "abcdef", "abcdef"));
		// None of the rejected attempts changed user 1's stored password.
		assertEquals("123456", server.user("1").getString("password"));

		assertEquals("修改成功！", submit(change, "123456", "abcdef", "abcdef"));
		assertTrue(main.isFinishing());
		Intent login = App.nextStarted(change);
		// With notAuto set, the login screen does not sign in by itself and its password field is
		// empty.
		assertTrue(login.getBooleanExtra("notAuto", false));
		LoginActivity again = App.openLogin(login);
		assertEquals("", ((TextView) again.findViewById(R.id.password)).getText().toString());
		// Calling the login DAO directly shows that the old password now returns null.
		assertEquals(null, new com.jalvilio.dao.UserDao().Login("13800000001", "123456", App.IMEI));
		assertEquals(MainActivity.class.getName(), App.signIn(again, "13800000001", "abcdef").getComponent().getClassName());
	}

	@Test
	public void withdrawingAsksForANewPasswordFirstAndFailsOffline() throws Exception {
		App.signedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		App.tap(main.findViewById(R.id.home_apply_bt));
		Intent page = App.nextStarted(main);
		// The url extra holds the page title at index 0 and the page address at index 1.
		assertEquals("我要提现", page.getStringArrayExtra("url")[0]);
		assertTrue(new HttpRequest().sendGet(page.getStringArrayExtra("url")[1]).contains("账户余额：1250.50"));

		// With original set on user 1, the withdrawal tap opens the password screen instead of the
		// page.
		server.user("1").put("original", true);
		App.tap(main.findViewById(R.id.home_apply_bt));
		assertEquals(ChangePwdActivity.class.getName(), App.nextStarted(main).getComponent().getClassName());

		// Offline, the same tap ends in the network error toast.
		Backend.offline();
		App.tap(main.findViewById(R.id.home_apply_bt));
		App.waitFor(() -> "网络异常，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theCompanysPagesOpenWithTheirTitlesAndKeepOtherHostsOut() throws Exception {
		App.signedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		App.tap(main.findViewById(R.id.home_criterion_bt));
		Intent open = App.nextStarted(main);
		ChargingStandard page = Robolectric.buildActivity(ChargingStandard.class, open).setup().get();
		assertEquals("收费标准", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.chargingstandard_view);
		String first = shadowOf(web).getLastLoadedUrl();
		assertTrue(new HttpRequest().sendGet(first).contains("上门费 30 元"));

		String other = "http://example.org/ad.html";
		// A link to another host is not loaded in the web view; it is handed to an outside viewer
		// with the link as the intent's data.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
		assertEquals(Uri.parse(other), App.nextStarted(page).getData());

		String next = HttpRequest.URL + "page.aspx?type=baoxiu&comid=1&uid=1";
		// A link under HttpRequest.URL loads in place.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		// The first back goes to the previous page in the web view; only when there is no history
		// left does a second back finish the screen.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(first, shadowOf(web).getLastLoadedUrl());
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void registeringOpensTheRegistrationPage() {
		LoginActivity login = App.openLogin(new Intent());
		App.tap(login.findViewById(R.id.txt_regist));
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, App.nextStarted(login)).setup().get();
		String url = shadowOf((WebView) regist.findViewById(R.id.webview)).getLastLoadedUrl();
		// The registration page is loaded over https.
		assertTrue(url.startsWith("https://") && url.contains("regbymobile.aspx"));
	}

	@Test
	public void checkingForUpdatesOffersANewerVersionOrSaysItIsCurrent() throws Exception {
		App.signedIn();
		UserCentertActivity centre = Robolectric.buildActivity(UserCentertActivity.class, new Intent()).setup().get();
		App.tap(centre.findViewById(R.id.userinfo_checkupdate));
		App.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The seeded version is current, so the check only says so.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		// Raising versionCode to 2 makes the next check offer a download; accepting opens the apk
		// address with ACTION_VIEW.
		server.state().getJSONObject("version").put("versionCode", 2);
		App.tap(centre.findViewById(R.id.userinfo_checkupdate));
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = App.nextStarted(centre);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/upload/app.apk"));
	}

	static UserCentertActivity openUserCentre(MainActivity main) {
		// Shared with other test classes: opens the user centre from the main screen's title
		// button.
		App.tap(main.findViewById(R.id.title_usercenter));
		return Robolectric.buildActivity(UserCentertActivity.class, App.nextStarted(main)).setup().get();
	}

	private static String submit(ChangePwdActivity change, String old, String fresh, String repeat) {
		((EditText) change.findViewById(R.id.et_oldPwd)).setText(old);
		((EditText) change.findViewById(R.id.et_newPwd)).setText(fresh);
		((EditText) change.findViewById(R.id.et_ensure_newPwd)).setText(repeat);
		// Resetting clears the previous toast so the wait sees only the answer to this submit.
		ShadowToast.reset();
		App.tap(change.findViewById(R.id.btn_submit));
		App.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
