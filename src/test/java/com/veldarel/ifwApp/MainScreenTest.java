/*
 * Robolectric tests of the main screen: the order tabs, the StateType extra, a row's map button,
 * the phone dialog, the user centre page and sharing. setUp resets the backend and clears the
 * stored user before building the main screen. tab, shownList and rowText are package-level
 * helpers; FinishTest uses shownList and rowText too, to find the list on show and read a row's
 * fields.
 */
package com.veldarel.ifwApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.navi.demo.activity.NaviStartActivity;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.resourse.DataClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Backend.reset();
		DataClass.setUser(null);
		main = App.mainScreen();
	}

	@Test
	public void theTaskTabsOpenTheirLists() {
		ListView list = tab(main, R.id.bottom_dwc_rb);
		// The to-do tab lists two orders, and both show the same state text.
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++)
			assertEquals("待完成", rowText(list, i, "task_list_items_state"));
	}

	@Test
	public void theStateTypeExtraOpensItsTab() {
		// The extra is put as an Integer, 4. The screen opened with it shows a list whose first
		// row has that tab's state.
		Intent intent = new Intent(main, MainActivity.class).putExtra("StateType", Integer.valueOf(4));
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ListView list = shownList(opened);
		assertEquals("待接收", rowText(list, 0, "task_list_items_state"));
	}

	@Test
	public void aRowsMapButtonOpensNavigationToItsAddress() {
		ListView list = tab(main, R.id.bottom_qiangdan_rb);
		// The row is built from the adapter rather than found on screen. Its map button starts
		// NaviStartActivity with the order's address in the "add" extra.
		android.view.View row = list.getAdapter().getView(0, null, list);
		App.tap(row.findViewById(R.id.btn_getTask));
		Intent navi = App.nextStarted(main);
		assertEquals(NaviStartActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals("东城区东直门内大街 101 号", navi.getStringExtra("add"));
	}

	@Test
	public void thePhoneIconOffersNumbersThatStartACall() {
		App.tap(main.findViewById(R.id.title_phone));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's second number starts ACTION_CALL with its tel: URI.
		App.tap(dialog.findViewById(R.id.tv_tel2));
		Intent call = App.nextStarted(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:000-00000002"), call.getData());

		DataClass.setUser(null); // the session was cleared: the other row asks for a login, not a call
		App.tap(dialog.findViewById(R.id.tv_tel3));
		assertEquals(LoginActivity.class.getName(), App.nextStarted(main).getComponent().getClassName());
		// Only the login screen was started; no call intent follows it.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theUserIconOpensTheUserCentreWithItsPage() throws Exception {
		App.tap(main.findViewById(R.id.title_usercenter));
		Intent centre = App.nextStarted(main);
		assertEquals(UserCentertActivity.class.getName(), centre.getComponent().getClassName());
		UserCentertActivity page = Robolectric.buildActivity(UserCentertActivity.class, centre).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.user_info_webview)).getLastLoadedUrl();
		// The page URL carries type, comid and uid. Fetching it from the backend returns the
		// expected user page.
		assertTrue(url.contains("page.aspx?type=user&comid=1&uid=1"));
		assertTrue(new HttpRequest().sendGet(url).contains("张伟"));
	}

	@Test
	public void shareOpensTheSystemChooserWithTheAppsName() {
		App.tap(main.findViewById(R.id.home_share_bt));
		Intent chooser = App.nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent as EXTRA_INTENT, and that intent's text is the app
		// name.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Taps a tab of the main screen and waits for its list. */
	static ListView tab(MainActivity main, int button) {
		App.tap(main.findViewById(button));
		return shownList(main);
	}

	/** The order list that the main screen shows, once it has rows. */
	static ListView shownList(MainActivity main) {
		App.waitFor(() -> true); // the tab's fragment transaction runs first
		// A one-slot array holds the result because the lambda cannot assign a local. Each poll
		// rescans the whole view tree and keeps the last list in depth-first order that is shown
		// and has rows.
		ListView[] shown = new ListView[1];
		App.waitFor(() -> {
			for (ListView l : lists(main.getWindow().getDecorView()))
				if (l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() > 0)
					shown[0] = l;
			return shown[0] != null;
		});
		return shown[0];
	}

	private static java.util.List<ListView> lists(android.view.View v) {
		java.util.List<ListView> out = new java.util.ArrayList<>();
		// A ListView is collected without looking inside it, so lists nested in another list's
		// rows are never found.
		if (v instanceof ListView)
			out.add((ListView) v);
		else if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				out.addAll(lists(((android.view.ViewGroup) v).getChildAt(i)));
		return out;
	}

	@SuppressWarnings("unchecked")
	static String rowText(ListView list, int row, String key) {
		// Adapter items are maps. String.valueOf turns a missing key into the text "null" rather
		// than throwing.
		return String.valueOf(((java.util.Map<String, Object>) list.getAdapter().getItem(row)).get(key));
	}
}
