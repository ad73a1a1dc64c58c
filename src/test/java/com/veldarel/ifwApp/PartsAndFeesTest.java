/*
 * Drives the parts-application and extra-fee screens end to end under Robolectric, against a stub
 * backend that setUp resets before each test, so every test starts from the same seeded orders and
 * an empty applies list. Screens are reached the way a user reaches them. A detail screen is
 * opened from a list row. An order is picked by launching the task list with the chooser intent
 * and handing its result back with receiveResult. Every assertion checks either what the screen
 * shows (toasts, spinners, fields) or what the backend recorded, so a rejected submission must
 * leave the backend untouched.
 */
package com.veldarel.ifwApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvilio.connections.HttpRequest;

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
public class PartsAndFeesTest {

	/**
	 * Stub backend from Backend.reset; tests read what the app sent through list and taskOf.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh reset gives each test the seeded orders and empty record lists the assertions
		// count from, for example applies starting at size 0.
		server = Backend.reset();
		App.signedIn();
		// Installed before any test attaches a picture through Gallery.add.
		Gallery.install();
	}

	@Test
	public void partsAreAppliedForFromAnOrderAndTheReceiverIsRemembered() throws Exception {
		// Row 0 of the state-5 list is order 103, whose model and categories prefill the form, as
		// the assertions below show.
		TaskDetailedActivity detail = WorkOrderTest.openDetail(5, 0, false);
		App.tap(detail.findViewById(R.id.btn_apply_part));
		PartsApplyActivity apply = Robolectric.buildActivity(PartsApplyActivity.class, App.nextStarted(detail)).setup().get();
		assertEquals("103", App.text(apply, R.id.parts_apply_taskid));
		assertEquals("XQG80-B12", App.text(apply, R.id.parts_apply_category));
		assertEquals("洗衣机", ((Spinner) apply.findViewById(R.id.parts_apply_brand)).getSelectedItem().toString());
		assertEquals("滚筒", ((Spinner) apply.findViewById(R.id.parts_apply_small_type)).getSelectedItem().toString());

		// Submitting the untouched form stops at the first missing field, the quantity, before
		// anything is sent.
		App.tap(apply.findViewById(R.id.apply_submit_btn));
		assertEquals("请输入申请数量...", ShadowToast.getTextOfLatestToast());
		App.type(apply, R.id.parts_apply_number, "2");
		App.type(apply, R.id.parts_apply_user_phone, "13900000011");
		App.type(apply, R.id.parts_apply_receive_address, "和平里东街 8 号");
		assertEquals("王强", App.text(apply, R.id.parts_apply_user_name)); // the order's engineer
		// Clearing the prefilled receiver shows the receiver is checked on its own; the applies
		// list is still empty afterwards.
		App.type(apply, R.id.parts_apply_user_name, "");
		App.tap(apply.findViewById(R.id.apply_submit_btn));
		assertEquals("请输入收货人...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.list("applies").size());

		App.type(apply, R.id.parts_apply_user_name, "王强");
		App.type(apply, R.id.parts_apply_describe, "电机轴承");
		FinishTest.pick(apply, Gallery.add("DCIM", "part.jpg"));
		App.tap(apply.findViewById(R.id.apply_submit_btn));
		// Submission is asynchronous, so the test polls for the success toast before reading the
		// backend.
		App.waitFor(() -> "申请已提交".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject sent = server.list("applies").get(0);
		assertEquals("103", sent.getString("taskid"));
		assertEquals("2", sent.getString("breedid"));
		// One picture was picked, so the request reports 1.
		assertEquals(1, sent.getIntValue("pictures"));

		// A new form opened with an empty intent shows the receiver and address kept from the last
		// submission.
		PartsApplyActivity next = Robolectric.buildActivity(PartsApplyActivity.class, new Intent()).setup().get();
		assertEquals("王强", App.text(next, R.id.parts_apply_user_name));
		assertEquals("和平里东街 8 号", App.text(next, R.id.parts_apply_receive_address));
		// The web view's page is fetched from the stub backend to check that it describes the same
		// model.
		String page = shadowOf((WebView) next.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(new HttpRequest().sendGet(page).contains("XQG80-B12"));
	}

	@Test
	public void theOrderCanBeChosenFromTheWaitingListAndOutlastsATurnOfTheScreen() throws Exception {
		// Kept as a controller so the activity can later be recreated, as a screen rotation does.
		ActivityController<PartsApplyActivity> screen = Robolectric.buildActivity(PartsApplyActivity.class, new Intent()).setup();
		PartsApplyActivity apply = screen.get();
		App.tap(apply.findViewById(R.id.part_apply_select_taskid));
		Intent choose = App.nextStarted(apply);
		assertTrue(choose.getBooleanExtra("selectTask", false));
		// The chooser list is built separately, so its result code and intent are handed back to
		// the form with receiveResult.
		Activity list = chooseRow(choose, 1);
		shadowOf(apply).receiveResult(choose, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("104", App.text(apply, R.id.parts_apply_taskid));
		assertEquals("空调", ((Spinner) apply.findViewById(R.id.parts_apply_brand)).getSelectedItem().toString());
		FinishTest.pick(apply, Gallery.add("DCIM", "part.jpg"));

		// recreate destroys and rebuilds the activity; the chosen order, spinner choice and
		// picture must survive it.
		PartsApplyActivity turned = screen.recreate().get();
		assertEquals(2, ((GridView) turned.findViewById(R.id.gridview)).getAdapter().getCount()); // the picture and the add cell
		assertEquals("空调", ((Spinner) turned.findViewById(R.id.parts_apply_brand)).getSelectedItem().toString());
		App.type(turned, R.id.parts_apply_number, "1");
		App.type(turned, R.id.parts_apply_user_phone, "13900000011");
		App.type(turned, R.id.parts_apply_receive_address, "和平里东街 8 号");
		App.tap(turned.findViewById(R.id.apply_submit_btn));
		App.waitFor(() -> "申请已提交".equals(ShadowToast.getTextOfLatestToast()));
		// The order chosen before recreation, 104, is the one submitted.
		assertEquals("104", server.list("applies").get(0).getString("taskid"));
		assertEquals(1, server.list("applies").get(0).getIntValue("pictures"));
	}

	@Test
	public void aFeeIsAddedOnceWithAReasonPickedFromTheBackend() {
		TaskDetailedActivity detail = WorkOrderTest.openDetail(5, 0, false);
		App.tap(detail.findViewById(R.id.btn_add_fee));
		AddFeeActivity fee = Robolectric.buildActivity(AddFeeActivity.class, App.nextStarted(detail)).setup().get();
		// Validation order: the amount is checked first, then the reason.
		App.tap(fee.findViewById(R.id.add_fee_submit_btn));
		assertEquals("请输入追加金额", ShadowToast.getTextOfLatestToast());
		App.type(fee, R.id.add_fee_addamout, "30");
		// The total shows the typed amount as a decimal: typing 30 shows (30.0)元.
		assertEquals("(30.0)元", App.text(fee, R.id.add_fee_total));
		App.tap(fee.findViewById(R.id.add_fee_submit_btn));
		assertEquals("请输入追加理由", ShadowToast.getTextOfLatestToast());

		App.tap(fee.findViewById(R.id.btn_add_cause));
		Dialog reasons = ShadowDialog.getLatestDialog();
		ListView list = (ListView) reasons.findViewById(R.id.lv_add_fee_cause);
		assertEquals(3, list.getAdapter().getCount());
		App.tap(list);
		// Position 1 is the second of the three reasons the backend supplied.
		list.performItemClick(null, 1, 1);
		// The reason field is filled asynchronously, so the test polls until it is non-empty.
		App.waitFor(() -> App.text(fee, R.id.add_fee_addreason).length() > 0);
		assertEquals("高空作业费", App.text(fee, R.id.add_fee_addreason));

		App.tap(fee.findViewById(R.id.add_fee_submit_btn));
		// A successful submit closes the screen; waiting for isFinishing puts the backend checks
		// after the save.
		App.waitFor(() -> fee.isFinishing());
		assertEquals("提交成功...", ShadowToast.getTextOfLatestToast());
		assertEquals(30.0, server.taskOf("103").getDoubleValue("AddMoney"), 0.001);
		assertEquals("高空作业费", server.taskOf("103").getString("AddMoneyReason"));

		// A second screen for the same order: the backend refuses a second fee, and AddMoney stays
		// at 30.
		AddFeeActivity again = Robolectric.buildActivity(AddFeeActivity.class, fee.getIntent()).setup().get();
		App.type(again, R.id.add_fee_addamout, "10");
		App.type(again, R.id.add_fee_addreason, "材料");
		App.tap(again.findViewById(R.id.add_fee_submit_btn));
		App.waitFor(() -> "该工单不能追加费用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(30.0, server.taskOf("103").getDoubleValue("AddMoney"), 0.001);
	}

	@Test
	public void theFeeListRefusesOrdersNotPaidOnline() {
		// Opened without an order, so one must be picked through add_fee_selecttask.
		AddFeeActivity fee = Robolectric.buildActivity(AddFeeActivity.class, new Intent()).setup().get();
		App.tap(fee.findViewById(R.id.add_fee_selecttask));
		Intent choose = App.nextStarted(fee);
		assertTrue(choose.getBooleanExtra("isAddFee", false));
		Activity list = chooseRow(choose, 1);
		// Row 1 is refused with a toast and the list stays open, so row 0 is tapped instead.
		assertEquals("此单不是在线支付,请选择其他工单...", ShadowToast.getTextOfLatestToast());
		ListView rows = WorkOrderTest.rows(list);
		App.tap(rows);
		rows.performItemClick(null, 0, 0);
		// Only the accepted row's result carries order 103 and its client name back to the fee
		// screen.
		shadowOf(fee).receiveResult(choose, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("103", App.text(fee, R.id.add_fee_taskid));
		assertEquals("周敏", App.text(fee, R.id.add_fee_clientname));
	}

	/** Opens the task list the intent asks for and taps one of its rows. */
	private static Activity chooseRow(Intent choose, int row) {
		// The list loads asynchronously, so the helper waits for the adapter before clicking; it
		// returns the list so callers can read its result code and intent.
		TaskActivity list = Robolectric.buildActivity(TaskActivity.class, choose).setup().get();
		App.waitFor(() -> WorkOrderTest.rows(list).getAdapter() != null);
		ListView rows = WorkOrderTest.rows(list);
		App.tap(rows);
		rows.performItemClick(null, row, row);
		return list;
	}


}
