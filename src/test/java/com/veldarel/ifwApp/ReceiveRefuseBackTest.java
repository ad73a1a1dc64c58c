/*
 * Tests the three ways an engineer answers an order from its detail screen: handing it to an
 * engineer on the receive screen, refusing it through TaskRefuseDialog, and sending it back
 * through TaskBackDialog. Each test drives the UI, then checks the order's State, names and
 * remarks in the stub backend, which is reset before each test. While the test holds the server's
 * monitor the backend cannot answer, so a screen can be torn down before its request completes.
 */
package com.veldarel.ifwApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvilio.dial.TaskBackDialog;
import com.jalvilio.dial.TaskRefuseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiveRefuseBackTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.reset();
		App.signedIn();
	}

	@Test
	public void receivingGivesTheOrderToTheChosenEngineer() {
		TaskDetailedActivity detail = WorkOrderTest.openDetail(4, 0, false);
		App.tap(detail.findViewById(R.id.task_receiveBt));
		Intent receive = App.nextStarted(detail);
		synchronized (server) { // the backend answers nothing while the test holds it: the screen closes first
			// This first receive screen is destroyed before its request is answered; a second
			// screen built from the same intent must still load the two engineers.
			Robolectric.buildActivity(TaskReceiveActivity.class, receive).setup().pause().stop().destroy();
		}
		// Gives the blocked request time to finish once the monitor is released.
		App.idleFor(1000);
		TaskReceiveActivity choose = Robolectric.buildActivity(TaskReceiveActivity.class, receive).setup().get();
		ListView waiters = (ListView) choose.findViewById(R.id.waiter_list);
		App.waitFor(() -> waiters.getAdapter() != null);
		assertEquals(2, waiters.getAdapter().getCount());
		App.tap(waiters);
		waiters.performItemClick(null, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("服务人员：赵磊", ((TextView) dialog.findViewById(R.id.task_receive_waiter_name)).getText().toString());

		// Confirming without a remark is refused, and State stays 4.
		App.tap(dialog.findViewById(R.id.task_receive_ok_bt));
		assertEquals("请填写备注信息！", ShadowToast.getTextOfLatestToast());
		assertEquals(4, server.taskOf("101").getIntValue("State"));

		((EditText) dialog.findViewById(R.id.task_receive_remark)).setText("明早九点上门");
		App.tap(dialog.findViewById(R.id.task_receive_ok_bt));
		App.waitFor(choose::isFinishing);
		// State moves from 4 to 5, and WaiterName is the engineer picked at row 1; both the
		// receive screen and the detail screen behind it finish.
		assertEquals(5, server.taskOf("101").getIntValue("State"));
		assertEquals("赵磊", server.taskOf("101").getString("WaiterName"));
		assertTrue(choose.isFinishing());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void refusingKeepsTheReasonAndOpensTheWaitingTab() throws Exception {
		MainActivity main = App.mainScreen();
		TaskDetailedActivity detail = WorkOrderTest.openDetail(main, R.id.bottom_all_rb, 0);
		App.tap(detail.findViewById(R.id.task_refuseBt));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TaskRefuseDialog);
		((Spinner) dialog.findViewById(R.id.task_refuse_reason)).setSelection(2);
		((EditText) dialog.findViewById(R.id.task_refuse_remark)).setText("超出服务范围");
		// Both the reason at spinner position 2 and the typed remark end up in RefuseRemark, as
		// the two contains checks show.
		App.tap(dialog.findViewById(R.id.task_refuse_ok_bt));
		App.waitFor(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, server.taskOf("101").getIntValue("State"));
		assertTrue(server.taskOf("101").getString("RefuseRemark").contains("价格太低了"));
		assertTrue(server.taskOf("101").getString("RefuseRemark").contains("超出服务范围"));

		Intent home = App.nextStarted(detail);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// StateType 4 selects the bottom_djs tab, as the checked radio button below confirms.
		assertEquals(4, home.getIntExtra("StateType", 0));
		// The one main screen is singleTask: the host hands it the intent instead of opening another
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(home.getComponent(), 0).launchMode);
		// Because the main screen is singleTask, the intent is delivered to the existing activity
		// through newIntent rather than to a new one.
		App.mainController.newIntent(home);
		assertTrue(detail.isFinishing());
		assertFalse(main.isFinishing());
		ListView waiting = MainScreenTest.shownList(main);
		assertTrue(((RadioButton) main.findViewById(R.id.bottom_djs_rb)).isChecked());
		// The badge refreshes asynchronously, so the test polls for it.
		App.waitFor(() -> App.text(main, R.id.bottom_djs_count).equals("1"));
		assertEquals(1, waiting.getAdapter().getCount());
		assertEquals("刘洋", MainScreenTest.rowText(waiting, 0, "task_list_BuyerName_value"));

		// Refusing the tab's last order too empties it: no old rows, only 暂无记录, badge 0
		detail = WorkOrderTest.openDetail(main, R.id.bottom_djs_rb, 0);
		App.tap(detail.findViewById(R.id.task_refuseBt));
		App.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_refuse_ok_bt));
		App.mainController.newIntent(App.nextStarted(detail));
		App.waitFor(() -> App.text(main, R.id.bottom_djs_count).equals("0"));
		// The empty-state text view sits in the list's parent, not in the list itself.
		TextView empty = ((View) waiting.getParent()).findViewById(R.id.info);
		App.waitFor(empty::isShown);
		assertEquals("暂无记录", empty.getText().toString());
		assertEquals(0, waiting.getAdapter().getCount());

		UserCentertActivity centre = UserAndPagesTest.openUserCentre(main);
		App.tap(centre.findViewById(R.id.userinfo_cancel));
		// Logging out from the user centre also finishes the main screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void sendingBackShowsTheCancelReasonAfterwards() {
		TaskDetailedActivity detail = WorkOrderTest.openDetail(5, 0, false);
		App.tap(detail.findViewById(R.id.task_backBt));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TaskBackDialog);
		((Spinner) dialog.findViewById(R.id.task_back_reason)).setSelection(1);
		App.tap(dialog.findViewById(R.id.task_back_ok_bt));
		// Sending back returns to the main screen and sets order 103's State to 6.
		assertEquals(MainActivity.class.getName(), App.nextStarted(detail).getComponent().getClassName());
		assertEquals(6, server.taskOf("103").getIntValue("State"));

		// Row 2 of the state -1 list shows the cancel-reason panel, filled with the reason picked
		// at position 1, and the screen stays open.
		TaskDetailedActivity after = WorkOrderTest.openDetail(-1, 2, false);
		assertEquals(View.VISIBLE, after.findViewById(R.id.task_CancelReason_panel).getVisibility());
		assertEquals("用户主动取消", App.text(after, R.id.task_CancelReason_value).trim());
		assertFalse(after.isFinishing());
	}
}
