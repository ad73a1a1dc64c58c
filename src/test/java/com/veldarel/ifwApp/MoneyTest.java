/*
 * Robolectric tests of the money screens: the receiving-code screen, recharge through Alipay or
 * WeChat Pay, and a web page whose JavaScript bridge asks for a picture. Each test resets the
 * backend, signs in and empties the gallery. Pictures arrive as the picker's "imageList" result.
 * With no answerPaidForTests hook set, a payment ends in the failure toast; tests that want
 * success set a hook that calls server.pay on the latest order. The @After method clears both
 * hooks, so a paid answer does not carry into the next test.
 */
package com.veldarel.ifwApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.jalvilio.beans.JSObj;
import com.jalvilio.connections.HttpRequest;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.veldarel.ifwApp.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.reset();
		App.signedIn();
		Gallery.install();
	}

	@After
	public void unpaid() {
		PayTask.answerPaidForTests(null);
		WXAPIFactory.answerPaidForTests(null);
	}

	@Test
	public void receivingCodesShowAndANewOneIsUploaded() throws Exception {
		GetMoneyActivity codes = Robolectric.buildActivity(GetMoneyActivity.class, new Intent()).setup().get();
		// A new screen shows the upload placeholder for the WeChat code.
		assertFalse(shown(codes));
		App.tap(codes.findViewById(R.id.tv_pic_upload_weixin));
		Intent pick = App.nextStarted(codes);
		// The picker is asked for a single picture, with num set to 1.
		assertEquals(1, pick.getIntExtra("num", 0));
		String picture = Gallery.add("DCIM", "wx.jpg");
		shadowOf(codes).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("imageList", new ArrayList<>(Arrays.asList(picture))));
		// The chosen picture is uploaded, and the backend stores its path under /upload/user/.
		// Fetching that path gives back a non-empty file.
		App.waitFor(() -> server.user("1").getString("wechatpay").startsWith("/upload/user/"));
		String stored = server.user("1").getString("wechatpay");
		assertTrue(HttpRequest.getBytes(HttpRequest.PICURL + stored).length > 0);

		GetMoneyActivity again = Robolectric.buildActivity(GetMoneyActivity.class, new Intent()).setup().get();
		// A second screen then shows the picture.
		App.waitFor(() -> shown(again));

		// a phone without the copy fetches the image from the backend, and keeps the copy
		codes.getSharedPreferences("picPath", 0).edit().clear().commit();
		GetMoneyActivity fresh = Robolectric.buildActivity(GetMoneyActivity.class, new Intent()).setup().get();
		App.waitFor(() -> shown(fresh));
	}

	@Test
	public void theStoredAlipayCodeShowsWhenTheBackendHasNoWeChatCode() throws Exception {
		String alipay = Gallery.add("DCIM", "al.jpg");
		// The Alipay picture's path is stored in the "picPath" prefs and the backend is offline,
		// so the picture shown can only come from that stored path.
		RuntimeEnvironment.getApplication().getSharedPreferences("picPath", 0).edit().putString("alipayPath", alipay).commit();
		Backend.offline();
		GetMoneyActivity codes = Robolectric.buildActivity(GetMoneyActivity.class, new Intent()).setup().get();
		App.waitFor(() -> shown(codes, R.id.tv_pic_upload_alipay));
		assertEquals("支付宝收款二维码", App.text(codes, R.id.tv_alipay));
	}

	/** Whether the WeChat code shows a picture rather than the upload placeholder. */
	private static boolean shown(GetMoneyActivity codes) {
		return shown(codes, R.id.tv_pic_upload_weixin);
	}

	private static boolean shown(GetMoneyActivity codes, int code) {
		ImageView view = (ImageView) codes.findViewById(code);
		// A code counts as shown when the ImageView's drawable was not created from the add_pic
		// resource.
		return shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.add_pic;
	}

	@Test
	public void theAmountFieldEnablesTheButtonAndRefusesZero() {
		PayMoneyActivity pay = openRecharge();
		// The balance of 1250.5 from openRecharge is shown. With no amount typed, the button is
		// disabled.
		assertTrue(App.text(pay, R.id.tv_user_money).contains("1250.5"));
		assertFalse(pay.findViewById(R.id.btn_inMoney).isEnabled());
		// 12.349 is rounded to two decimals as 12.35, and an amount enables the button.
		type(pay, "12.349");
		assertEquals("12.35", App.text(pay, R.id.et_money));
		assertTrue(pay.findViewById(R.id.btn_inMoney).isEnabled());
		type(pay, "100000");
		assertEquals("12.35", App.text(pay, R.id.et_money)); // 100,000 and over keep the amount before
		// The field takes 0, but the tap refuses it with a toast.
		type(pay, "0");
		App.tap(pay.findViewById(R.id.btn_inMoney));
		assertEquals("输入金额要大于0！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnpaidAlipayRechargeFailsAndAPaidOneAddsToTheBalance() {
		PayMoneyActivity pay = openRecharge();
		// Alipay is chosen and 50 is asked for. With no hook the payment fails, but an order is
		// still recorded with channel alipay and state "1", and the balance stays 1250.5.
		App.tap(pay.findViewById(R.id.ll_zhi_pay));
		type(pay, "50");
		App.tap(pay.findViewById(R.id.btn_inMoney));
		App.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = server.list("orders").get(0);
		assertEquals("alipay", order.getString("channel"));
		assertEquals("1", order.getString("state"));
		assertEquals(1250.5, server.user("1").getDoubleValue("Money"), 0.001);

		// The hook marks the latest order paid, so the retry succeeds. The balance becomes 1250.5
		// + 50 = 1300.5, shown with a thousands separator as 1,300.5.
		PayTask.answerPaidForTests(() -> server.pay(latestOrder()));
		App.tap(pay.findViewById(R.id.btn_inMoney));
		App.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(App.text(pay, R.id.tv_user_money).contains("1,300.5"));
		assertEquals(1300.5, server.user("1").getDoubleValue("Money"), 0.001);
	}

	@Test
	public void anUnpaidWeChatRechargeFailsAndAPaidOneAddsToTheBalance() {
		PayMoneyActivity pay = openRecharge();
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) pay.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
		// Wi-Fi is off for the recharge and is still off afterwards, as the assert below checks.
		wifi.setWifiEnabled(false); // the phone is on mobile data
		App.tap(pay.findViewById(R.id.ll_weixin_pay));
		type(pay, "20");
		answerWeChat(pay);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(wifi.isWifiEnabled());
		assertEquals("weixin", server.list("orders").get(0).getString("channel"));
		assertEquals(1250.5, server.user("1").getDoubleValue("Money"), 0.001);

		// Paid this time: the backend holds 1250.5 + 20 = 1270.5, and the screen sets RESULT_OK.
		WXAPIFactory.answerPaidForTests(() -> server.pay(latestOrder()));
		answerWeChat(pay);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals(1270.5, server.user("1").getDoubleValue("Money"), 0.001);
	}

	@Test
	public void theLoveKeepPageGetsThePictureItsBridgeAskedFor() throws Exception {
		Intent intent = new Intent().putExtra("url", HttpRequest.VKURL + "API/AiXinBao.aspx");
		LoveKeepActivity love = Robolectric.buildActivity(LoveKeepActivity.class, intent).setup().get();
		WebView web = (WebView) love.findViewById(R.id.web);
		String page = shadowOf(web).getLastLoadedUrl();
		// The loaded page calls myObj.updatePic(). The test calls the bridge object directly,
		// which starts the picker.
		assertTrue(new HttpRequest().sendGet(page).contains("myObj.updatePic()"));
		((JSObj) shadowOf(web).getJavascriptInterface("myObj")).updatePic();
		Intent pick = App.nextStarted(love);
		shadowOf(love).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("imageList", new ArrayList<>(Arrays.asList(Gallery.add("DCIM", "l.jpg")))));
		// After the upload, the page receives the new path through a javascript:getImage call.
		App.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:getImage('/upload/user/1_"));

		// a picker that hands back no picture leaves the page as it is
		shadowOf(love).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageList", new ArrayList<>()));
		shadowOf(love).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// idleFor gives any reaction to the two empty answers time to run before the URL is
		// checked again.
		App.idleFor(300);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:getImage('/upload/user/1_"));
	}

	private PayMoneyActivity openRecharge() {
		// The "money" extra is the balance the screen shows.
		Intent intent = new Intent().putExtra("money", 1250.5);
		return Robolectric.buildActivity(PayMoneyActivity.class, intent).setup().get();
	}

	/** Taps 充值 and delivers the WeChat app's answer to the app's callback screen. */
	private void answerWeChat(PayMoneyActivity pay) {
		// Toasts are reset, so the last wait ends only on this attempt's toast.
		ShadowToast.reset();
		App.tap(pay.findViewById(R.id.btn_inMoney));
		Intent[] answer = new Intent[1];
		// The poll keeps taking started intents until one appears, and that one must target
		// WXPayEntryActivity. Building the activity from it is what leads to the outcome toast.
		App.waitFor(() -> (answer[0] = shadowOf(pay).getNextStartedActivity()) != null);
		assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
		App.waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	private String latestOrder() {
		List<JSONObject> orders = server.list("orders");
		// The hook pays whichever order is last in the backend's list.
		return orders.get(orders.size() - 1).getString("orderid");
	}

	private static void type(PayMoneyActivity pay, String amount) {
		((EditText) pay.findViewById(R.id.et_money)).setText(amount);
		// The empty wait lets work posted by the text change run, so the field shows what it kept.
		App.waitFor(() -> true);
	}

}
