/*
 * Tests the work-order list and detail screens: list filtering and paging, per-state buttons and
 * panels, in-place edits, feedback replies, call, SMS and map intents, and grabbing. Screens are
 * opened the way a user opens them, by tapping a list row. The helpers here (openList, both forms
 * of openDetail, rows and backToMain) are shared with the other test classes. openDetail keeps the
 * built controller in the static detailScreen so a test can later move the last detail screen
 * through its life cycle. Before each test the stub backend is reset and the user signed in; tests
 * then edit its JSON state directly to put orders into other states.
 */
package com.veldarel.ifwApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.navi.demo.activity.NaviStartActivity;
import com.jalvilio.beans.FeedBackInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.reset();
		App.signedIn();
	}

	// ---------------------------------------------------------------- lists

	@Test
	public void aListShowsItsStateAndFiltersByTheQuery() {
		// The state-5 list holds the two seeded orders; querying a buyer name narrows it to one.
		TaskActivity list = openList(5, false);
		assertEquals("查看待完成工单", App.text(list, R.id.title_name));
		assertEquals(2, rows(list).getAdapter().getCount());
		((EditText) list.findViewById(R.id.task_query_value)).setText("周敏");
		App.tap(list.findViewById(R.id.task_query_bt));
		App.waitFor(() -> rows(list).getAdapter().getCount() == 1);
		assertEquals("周敏", row(list, 0, "task_list_BuyerName_value"));
	}

	@Test
	public void scrollingToTheEndLoadsPagesUntilAShortOne() throws Exception {
		// Adding 25 copies takes the state-4 list past one page of 20.
		addOrders();
		TaskActivity list = openList(4, false);
		assertEquals(20, rows(list).getAdapter().getCount());
		Backend.offline(); // the next page fails, and is asked for again on the next scroll
		scrollToEnd(list);
		App.waitFor(() -> "网络通讯出现异常请稍后再尝试".equals(ShadowToast.getTextOfLatestToast()));
		// The reset drops the added copies, so they are added again before the retry.
		server = Backend.reset();
		addOrders();
		scrollToEnd(list);
		// 27 = the 25 copies plus the 2 seeded state-4 orders; the second page holds only 7, and a
		// further scroll leaves the count at 27.
		App.waitFor(() -> rows(list).getAdapter().getCount() == 27);
		scrollToEnd(list);
		assertEquals(27, rows(list).getAdapter().getCount());
	}

	@Test
	public void anEmptyListAndANetworkFailureAreShown() throws Exception {
		TaskActivity list = openList(5, false);
		((EditText) list.findViewById(R.id.task_query_value)).setText("无此客户");
		App.tap(list.findViewById(R.id.task_query_bt));
		// An unknown name empties the list and shows the info text.
		App.waitFor(() -> list.findViewById(R.id.info).getVisibility() == View.VISIBLE);
		assertEquals("暂无记录", App.text(list, R.id.info));

		Backend.offline();
		App.tap(list.findViewById(R.id.task_query_bt));
		App.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络通讯出现异常请稍后再尝试", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- the detail screen

	@Test
	public void anOrderShowsItsFieldsPageButtonsAndUnreadFeedback() {
		TaskDetailedActivity detail = openDetail(5, 0, false);
		assertEquals("周敏", App.text(detail, R.id.task_detailed_buyname));
		// The result detail text loads asynchronously.
		App.waitFor(() -> App.text(detail, R.id.task_Result_detail_value).length() > 0);
		assertEquals("完工需上传机身条码照片和安装效果照片，并填写用户确认码。", App.text(detail, R.id.task_Result_detail_value));
		String page = shadowOf((WebView) detail.findViewById(R.id.task_detailed_webview)).getLastLoadedUrl();
		// The page address carries order 103's id.
		assertTrue(page.endsWith("taskshow.aspx?comid=1&uid=1&id=103"));
		for (int id : new int[] { R.id.task_finishBt, R.id.task_backBt, R.id.btn_apply_part, R.id.btn_add_fee })
			assertEquals(View.VISIBLE, detail.findViewById(id).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.task_receiveBt).getVisibility());
		// The feedback button's background switches to message2 once unread feedback is found.
		App.waitFor(() -> shadowOf(detail.findViewById(R.id.task_callback).getBackground()).getCreatedFromResId() == R.drawable.message2);
	}

	@Test
	public void eachStateShowsItsButtonsAndPanels() {
		TaskDetailedActivity received = openDetail(4, 0, false);
		assertEquals(View.VISIBLE, received.findViewById(R.id.task_receiveBt).getVisibility());
		assertEquals(View.VISIBLE, received.findViewById(R.id.task_refuseBt).getVisibility());
		assertEquals(View.GONE, received.findViewById(R.id.task_finishBt).getVisibility());

		// Order 105 is moved through states 55, 10 and 7 in the backend so the same row shows each
		// state's layout.
		server.taskOf("105").put("State", 55);
		TaskDetailedActivity checking = openDetail(55, 0, false);
		assertEquals(View.VISIBLE, checking.findViewById(R.id.task_finishBt).getVisibility());
		assertEquals(View.GONE, checking.findViewById(R.id.task_backBt).getVisibility());

		server.taskOf("105").put("State", 10);
		TaskDetailedActivity finished = openDetail(10, 0, false);
		assertEquals(View.VISIBLE, finished.findViewById(R.id.task_detailed_finish_panel).getVisibility());
		assertEquals(View.VISIBLE, finished.findViewById(R.id.ll_add_pic).getVisibility());
		assertEquals("更换温控器", App.text(finished, R.id.task_detailed_WorkPostscript));

		server.taskOf("105").put("State", 7);
		server.taskOf("105").put("RefuseRemark", "价格太低了");
		TaskDetailedActivity refused = openDetail(7, 0, false);
		assertEquals(View.VISIBLE, refused.findViewById(R.id.task_RefuseReason_panel).getVisibility());
		assertEquals("价格太低了", App.text(refused, R.id.task_RefuseReason_value));
		assertEquals(View.GONE, refused.findViewById(R.id.task_lineLayoutDetailed).getVisibility());
	}

	// ---------------------------------------------------------------- edits

	@Test
	public void theAddressChangesOnlyWhenTheBackendAcceptsIt() {
		TaskDetailedActivity detail = openDetail(5, 0, false);
		App.tap(detail.findViewById(R.id.task_detailed_add));
		// The accepted address replaces the shown one and is stored on order 103.
		answerTextDialog("雍和宫大街 7 号");
		App.waitFor(() -> App.text(detail, R.id.task_detailed_add).equals("雍和宫大街 7 号"));
		assertEquals("雍和宫大街 7 号", server.taskOf("103").getString("BuyerAddress"));

		App.tap(detail.findViewById(R.id.task_detailed_ProductType));
		// The backend refuses an empty product type, so the shown type stays XQG80-B12.
		answerTextDialog("");
		App.waitFor(() -> "更新产品型号失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("XQG80-B12", App.text(detail, R.id.task_detailed_ProductType));
	}

	@Test
	public void theBuyTimeIsPickedFromACalendar() {
		TaskDetailedActivity detail = openDetail(5, 0, false);
		App.tap(detail.findViewById(R.id.task_detailed_BuyTime));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2023, picker.getDatePicker().getYear());
		// DatePicker months count from 0, so updateDate(2024, 4, 3) means 3 May and is shown as
		// 2024年5月3日.
		picker.updateDate(2024, 4, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> App.text(detail, R.id.task_detailed_BuyTime).equals("2024年5月3日"));
		assertEquals("2024年5月3日", server.taskOf("103").getString("BuyTimeStr"));
	}

	// ---------------------------------------------------------------- feedback

	@Test
	@SuppressWarnings("unchecked")
	public void feedbackListsNewestFirstAndTakesAReply() throws Exception {
		TaskDetailedActivity detail = openDetail(5, 0, false);
		App.tap(detail.findViewById(R.id.task_callback));
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.feedback_list);
		App.waitFor(() -> list.getAdapter() != null);
		// Newest first: the latest seeded feedback is at position 0.
		assertEquals("用户来电催促", ((FeedBackInfo) list.getAdapter().getItem(0)).getContent());

		App.tap(popup.getContentView().findViewById(R.id.btn_feedback));
		// An empty reply is refused with a prompt.
		assertEquals("输入回复的内容...", ShadowToast.getTextOfLatestToast());

		((EditText) popup.getContentView().findViewById(R.id.txt_feedback)).setText("今天下午上门");
		App.tap(popup.getContentView().findViewById(R.id.btn_feedback));
		App.waitFor(() -> "回复成功...".equals(ShadowToast.getTextOfLatestToast()));
		// The sent reply becomes item 0 in the list and the third feedback record in the backend,
		// at index 2.
		assertEquals("今天下午上门", ((FeedBackInfo) list.getAdapter().getItem(0)).getContent());
		assertEquals("今天下午上门", server.list("feedback").get(2).getString("Content"));

		// a reply sent after the list could not be fetched is still sent
		TaskDetailedActivity again = openDetail(5, 0, false);
		// Going offline before opening the popup makes the list fetch fail; the reset restores the
		// backend before the reply is sent.
		Backend.offline();
		App.tap(again.findViewById(R.id.task_callback));
		App.idleFor(300);
		server = Backend.reset();
		PopupWindow second = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) second.getContentView().findViewById(R.id.txt_feedback)).setText("已联系用户");
		// Reset so the earlier success toast cannot satisfy the wait.
		ShadowToast.reset();
		App.tap(second.getContentView().findViewById(R.id.btn_feedback));
		App.waitFor(() -> "回复成功...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已联系用户", server.list("feedback").get(2).getString("Content"));
	}

	// ---------------------------------------------------------------- calls, messages, map

	@Test
	public void callingTheCustomerDialsAndLogsTheCall() {
		TaskDetailedActivity detail = openDetail(5, 0, false);
		App.tap(detail.findViewById(R.id.task_callbt));
		Intent call = App.nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:13600000103"), call.getData());
		// The call is logged to the backend asynchronously.
		App.waitFor(() -> server.list("calls").size() > 0);
		assertEquals("13600000103", server.list("calls").get(0).getString("phone"));

		App.tap(detail.findViewById(R.id.task_smsbt));
		Intent sms = App.nextStarted(detail);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:13600000103"), sms.getData());
	}

	@Test
	public void theMapOpensNavigationToTheOrdersAddress() {
		TaskDetailedActivity detail = openDetail(5, 0, false);
		App.tap(detail.findViewById(R.id.task_map));
		Intent navi = App.nextStarted(detail);
		assertEquals(NaviStartActivity.class.getName(), navi.getComponent().getClassName());
		// The add extra carries the order's full address to navigation.
		assertEquals("北京市东城区雍和宫大街 5 号", navi.getStringExtra("add"));
	}

	// ---------------------------------------------------------------- grabbing

	@Test
	public void grabbingTakesTheOrderUnlessItIsGone() {
		MainActivity main = App.mainScreen();
		// Two waiting orders before the grab.
		assertEquals(2, MainScreenTest.tab(main, R.id.bottom_djs_rb).getAdapter().getCount());
		TaskDetailedActivity detail = openDetail(main, R.id.bottom_qiangdan_rb, 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_grad).getVisibility());
		App.tap(detail.findViewById(R.id.task_now_grabsign));
		App.waitFor(() -> "抢单成功...".equals(ShadowToast.getTextOfLatestToast()));
		// Grabbing sets order 107's State to 4 and its ToUserID to 1.
		assertEquals(4, server.taskOf("107").getIntValue("State"));
		assertEquals(1, server.taskOf("107").getIntValue("ToUserID"));
		backToMain(main, detail);
		detailScreen.pause().stop().destroy(); // the host ends the closed screen before the wait dialog's dismissal
		App.idleFor(700);
		ListView grab = MainScreenTest.shownList(main);
		// Once the result returns, the grab tab shrinks to 1 row and the waiting badge rises from
		// 2 to 3.
		App.waitFor(() -> grab.getAdapter().getCount() == 1 && App.text(main, R.id.bottom_djs_count).equals("3"));
		assertEquals("1", App.text(main, R.id.bottom_qiangdan_count));
		ListView waiting = MainScreenTest.tab(main, R.id.bottom_djs_rb);
		assertEquals(3, waiting.getAdapter().getCount());
		// The grabbed order appears as the third waiting row, marked 待接收.
		assertEquals("何平", MainScreenTest.rowText(waiting, 2, "task_list_BuyerName_value"));
		assertEquals("待接收", MainScreenTest.rowText(waiting, 2, "task_list_items_state"));

		// Two grabbable detail screens for state 22: one for the already-taken case and one for
		// the offline case.
		TaskDetailedActivity offline = openDetail(22, 0, true);
		TaskDetailedActivity taken = openDetail(22, 0, true);
		// Changing order 108's State in the backend before the tap makes the grab fail as already
		// taken, and the screen closes.
		server.taskOf("108").put("State", 4);
		App.tap(taken.findViewById(R.id.task_now_grabsign));
		App.waitFor(() -> "该工单已被抢走".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(taken.isFinishing());
		// The wait dialog must be dismissed in both failure paths.
		App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		Backend.offline();
		App.tap(offline.findViewById(R.id.task_now_grabsign));
		App.waitFor(() -> "网络异常，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	// ---------------------------------------------------------------- helpers

	static TaskActivity openList(int state, boolean grab) {
		// The list is opened with the state and the grab flag as extras; the helper waits until
		// the adapter is set.
		Intent intent = new Intent().putExtra("StateType", state).putExtra("isGrabSign", grab);
		TaskActivity list = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
		App.waitFor(() -> rows(list) != null && rows(list).getAdapter() != null);
		return list;
	}

	/** The last detail screen opened, to move it through its life cycle. */
	static ActivityController<TaskDetailedActivity> detailScreen;

	/** Opens the row-th order of the state's list as a user does: a tap on its row. */
	static TaskDetailedActivity openDetail(int state, int row, boolean grab) {
		TaskActivity list = openList(state, grab);
		ListView rows = rows(list);
		App.tap(rows);
		// The click is given a real row view built by the adapter, with no view to recycle.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		Intent detail = App.nextStarted(list);
		// The controller is kept in detailScreen before the activity is returned.
		return (detailScreen = Robolectric.buildActivity(TaskDetailedActivity.class, detail).setup()).get();
	}

	/** Opens the row-th order of a main-screen tab as a user does; the main screen starts the detail screen. */
	static TaskDetailedActivity openDetail(MainActivity main, int tab, int row) {
		ListView rows = MainScreenTest.tab(main, tab);
		App.tap(rows);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		return (detailScreen = Robolectric.buildActivity(TaskDetailedActivity.class, App.nextStarted(main)).setup()).get();
	}

	/** The closed detail screen's result reaches the main screen, as the host hands it back. */
	static void backToMain(MainActivity main, TaskDetailedActivity detail) {
		assertTrue(detail.isFinishing());
		// Hands the finished detail screen's result to the main screen, using the detail screen's
		// own intent as the request.
		shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}

	static ListView rows(android.app.Activity screen) {
		return (ListView) screen.findViewById(R.id.task_list);
	}

	/** 25 more orders waiting to be received, past the first page. */
	private void addOrders() {
		JSONArray tasks = server.state().getJSONArray("tasks");
		for (int i = 0; i < 25; i++) {
			// Copies the first task's fields into a new map so that changing the ID leaves the
			// original untouched; the copies get IDs 600 to 624.
			JSONObject copy = new JSONObject(new java.util.LinkedHashMap<>(tasks.getJSONObject(0)));
			copy.put("ID", 600 + i);
			tasks.add(copy);
		}
	}

	private static void scrollToEnd(TaskActivity list) {
		ListView rows = rows(list);
		// Selects the last row, lays the list out at 480 by 800 and reports an idle scroll, so the
		// list's scroll listener sees that the end was reached.
		rows.setSelection(rows.getCount() - 1);
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 800);
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void answerTextDialog(String text) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext_dialog_text)).setText(text);
		App.tap(dialog.findViewById(R.id.edittext_dialog_ok_btn));
		// A trivial wait lets the work posted by the dialog run.
		App.waitFor(() -> true);
	}

	@SuppressWarnings("unchecked")
	private static String row(android.app.Activity list, int i, String key) {
		// Adapter items are maps keyed by the row's field names.
		return String.valueOf(((java.util.Map<String, Object>) rows(list).getAdapter().getItem(i)).get(key));
	}

}
