/*
 * Recharges the user's account balance through either the WeChat SDK or the Alipay SDK, and shows
 * the new balance. onCreate wires up the views, listeners and a broadcast receiver. The typed
 * amount is reformatted through the TextWatcher callbacks, and the charge button does nothing
 * until MyHandler receives ENABLE_BTN. A button click checks the amount and runs payByWei or
 * payByZhi. The Alipay result returns to MyHandler as an SDK_PAY_FLAG message and the WeChat
 * result as a Contants.weipayResult broadcast to myReceiver; both success paths add the amount to
 * money, set addMoney and redraw the balance text.
 */
package com.veldarel.ifwApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.branoto.payproduce.bean.Data;
import com.branoto.payproduce.bean.Order;
import com.branoto.payproduce.bean.OrderInfo;
import com.branoto.payproduce.bean.WeiReturn;
import com.jalvilio.dao.MoneyDao;
import com.veldarel.ifwApp.inter.IDialog;
import com.veldarel.ifwApp.utils.Contants;
import com.veldarel.ifwApp.utils.EditTextFormat;
import com.veldarel.ifwApp.utils.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.dial.WaitDialog2;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *  描述：我要充值
 */
 public class PayMoneyActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher{
	private RadioGroup group_pay_way;
	private RadioButton radio_weixin;
	private RadioButton radio_zhi;
	private TextView tv_user_money;
	private EditText et_money;
	private static final int SDK_PAY_FLAG = 1;		//调用阿里支付回调接口
	private LinearLayout ll_weixin_pay;
	private LinearLayout ll_zhi_pay;
	private String beforeString;		//存储转换前的字符串
	private int afterDot = 0;			//转换后小数输入的个数，即小数点后的位数
	private int beforeLen = 0;			//记录转换前小数点后位数个数
	private boolean startDot = false;
	private double addMoney;			//此次给账户所加的钱数

	/**
	 * Created once in payByWei with the appid loaded at that moment, then reused for later
	 * payments.
	 */
	private IWXAPI api;
	private WeiReturn weiReturn;		//微信支付返回对象
	/**
	 * appid, partnerid and appkey are filled from Config2.properties by getConfigData on every
	 * WeChat payment; appkey is used only to sign the request in genAppSign.
	 */
	private String appid;
	private String partnerid;
	private String appkey;
	private int getResultCount = 0;		//调用微信或支付宝接口获取状态的计数
	/**
	 * Starts from the "money" intent extra (0 if absent) and grows by each successful top-up.
	 */
	private double money;				//账户余额

	/**
	 * Written to the saved state in onSaveInstanceState, and reassigned by payByZhi on each Alipay
	 * payment.
	 */
	private OrderInfo orderInfo;
	/**
	 * codeURL and signURL are passed to OrderInfo.initOrderInfo to build the Alipay order;
	 * resultURL is the status query used by both payment routes.
	 */
	public final String codeURL = HttpRequest.URL + "/payment/alipay/Recharge.ashx?action=getorderid";
	public final String signURL = HttpRequest.URL + "/payment/alipay/Recharge.ashx?action=getsign";
	public final String resultURL = HttpRequest.URL + "/payment/alipay/Recharge.ashx?action=getorderstate";

	/**
	 * Queried through MoneyDao.payByServer for the WeChat prepay data.
	 */
	public final String serverURL = HttpRequest.URL + "Payment/WeiXin/Recharge.ashx?action=getwxpayment";
	private Button btn_inMoney;
	/**
	 * Wait dialog shown while the WeChat request is being sent; the user cannot cancel it.
	 */
	private IDialog dialog;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("orderInfo", orderInfo);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the saved order only while the field is still null, so an orderInfo this
		// instance already set is not overwritten.
		if(orderInfo == null){
			orderInfo = (OrderInfo) savedInstanceState.getSerializable("orderInfo");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title and layout are set before super.onCreate; initView needs the inflated layout,
		// initListener needs the views found by initView, and initData needs tv_user_money for the
		// first display.
		title="我要充值";
		setContentView(R.layout.activity_pay_money);
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		initBroadcast();
		initData();
		ActivityList.addActivity(this);
	}

	private void initData() {
		// Example: an extra of 12.5 shows as "12.5" through String.valueOf, while later balance
		// updates go through NumberFormat instead.
		money = getIntent().getDoubleExtra("money", 0);
		stringformat(String.valueOf(money));
	}

	/**
	 * 可变参数字符串格式，显示所需要的余额
	 * @param replaceStr 填充的数据
	 */
	private void stringformat(String... replaceStr) {
		// The array is passed to String.format as its varargs, so each element fills the next
		// placeholder of txt_now_money_str2; the hint text is then appended in orange through
		// Html.fromHtml.
		String format = getResources().getString(R.string.txt_now_money_str2);
		String result = String.format(format, replaceStr);
		String txt2 = getResources().getString(R.string.txt_now_money_hint);
		tv_user_money.setText(Html.fromHtml(result + "<font color='#ff8000'>"+txt2+"</font>"));
	}

	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		// The WeChat route learns its outcome only through this action; the receiver is
		// unregistered in onDestroy.
		filter.addAction(Contants.weipayResult);
		registerReceiver(myReceiver, filter);
	}

	private void initListener() {
		radio_weixin.setOnClickListener(this);
		radio_zhi.setOnClickListener(this);
		et_money.addTextChangedListener(this);
		et_money.setOnClickListener(this);
		ll_weixin_pay.setOnClickListener(this);
		ll_zhi_pay.setOnClickListener(this);
		title_logo.setOnClickListener(this);
		// The charge button starts with no listener, so clicks do nothing until MyHandler handles
		// ENABLE_BTN and attaches this activity.
		btn_inMoney.setOnClickListener(null);
	}

	private void initView() {
		group_pay_way = (RadioGroup) findViewById(R.id.group_pay_way);
		radio_weixin = (RadioButton) findViewById(R.id.radio_weixin);
		radio_zhi = (RadioButton) findViewById(R.id.radio_zhi);
		tv_user_money = (TextView) findViewById(R.id.tv_user_money);
		et_money = (EditText) findViewById(R.id.et_money);
		ll_weixin_pay = (LinearLayout) findViewById(R.id.ll_weixin_pay);
		ll_zhi_pay = (LinearLayout) findViewById(R.id.ll_zhi_pay);
		btn_inMoney = (Button) findViewById(R.id.btn_inMoney);
		// The cursor stays hidden until the amount field is clicked (see onClick).
		et_money.setCursorVisible(false);
		dialog = new WaitDialog2();
		dialog.create(this);
		dialog.canCancel(false);
	}

	/**
	 * Created while the activity is being built on the main thread, so every message, including
	 * those posted from the Alipay thread, is handled there.
	 */
	@SuppressLint("HandlerLeak")
	private MyHandler mHandler = new MyHandler(this);
	private static class MyHandler extends Handler{
		private PayMoneyActivity activity;
		public MyHandler(PayMoneyActivity activity) {
			this.activity= activity;
		}
		@Override
		public void handleMessage(Message msg) {
			if(activity != null){
				// SDK_PAY_FLAG, MUCH_MONEY, Contants.ENABLE_BTN and Contants.UNENABLE_BTN share
				// this switch, so their values must all differ.
				switch (msg.what) {
				case SDK_PAY_FLAG:
					Order order = (Order) msg.obj;
					// Only a data value of "5" counts as paid; any other value counts as one more
					// failed check.
					if (order.getData().equals("5")) {
						Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
						activity.getResultCount=0;
						// The amount is read again from the field, so the credit is whatever the
						// field holds when this message is handled.
						activity.addMoney = Double.parseDouble(activity.et_money.getText().toString());
						activity.money = activity.money + activity.addMoney;
						// Example: a money value of 100.456 with at most two fraction digits gives
						// "100.46"; grouping follows the default locale, so 1234.5 may show as
						// "1,234.5".
						NumberFormat format = NumberFormat.getNumberInstance();
						format.setMaximumFractionDigits(2);
						String s= format.format(activity.money);
						activity.stringformat(s);
					}else {
						// The payment thread has already raised the count to 1. The first failure
						// makes it 2 and posts the same Order again without a new status query.
						// The second failure makes it 3, shows the failure toast and resets the
						// count to 0.
						activity.getResultCount++;
						if(activity.getResultCount<3){
							Message message = Message.obtain();
							message.what = PayMoneyActivity.SDK_PAY_FLAG;
							message.obj = order;
							activity.mHandler.sendMessage(message);
						}else {
							Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
							activity.getResultCount=0;
						}
					}
					break;
				case MUCH_MONEY:
					Toast.makeText(activity, "输入金额不能大于99，999", Toast.LENGTH_SHORT).show();
					break;
				case Contants.ENABLE_BTN:
					// The isEnabled checks make repeated ENABLE_BTN or UNENABLE_BTN messages
					// harmless; the listener is attached and removed together with the enabled
					// state.
					if(!activity.btn_inMoney.isEnabled()){
						activity.btn_inMoney.setEnabled(true);
						activity.btn_inMoney.setOnClickListener(activity);
					}
					break;
				case Contants.UNENABLE_BTN:
					if(activity.btn_inMoney.isEnabled()){
						activity.btn_inMoney.setEnabled(false);
						activity.btn_inMoney.setOnClickListener(null);
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		private int failTime =0;
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Contants.weipayResult)){
				// "fail-1" is reported as a network error without asking the server; any other
				// value starts a status check.
				if(intent.getExtras().getString("payResult").equals("fail-1")){
					Toast.makeText(PayMoneyActivity.this, "网络异常，请稍后再试!", Toast.LENGTH_SHORT).show();
				}else {
					MoneyDao dao = MoneyDao.getInstance();
					// Uses the order id from the weiReturn kept by the last payByWei call, so this
					// step depends on that call having returned a result.
					Order order = dao.getState(resultURL, weiReturn.getData().getOrderid());
					if(order == null){
						Toast.makeText(PayMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}else if(order.getStatus().equals("ok") && order.getData().equals("5")){
						// The result is set on the received broadcast intent, with the same
						// "addMoney" extra that the back key and the title logo use.
						intent.putExtra("addMoney", "add");
						PayMoneyActivity.this.setResult(Activity.RESULT_OK, intent);
						Toast.makeText(PayMoneyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						addMoney = Double.parseDouble(et_money.getText().toString());
						money += addMoney;
						NumberFormat format = NumberFormat.getNumberInstance();
						format.setMaximumFractionDigits(2);
						String s= format.format(money);
						stringformat(s);
					}else {
						Toast.makeText(PayMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	} ;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
		ActivityList.removeActivity(this);
		System.gc();
	};
	//处理手机物理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			// addMoney stays zero until a payment succeeds. After that, the caller receives
			// RESULT_OK and the back key is consumed here; before that, normal back handling
			// applies.
			if (addMoney > 0) {
				Intent intent = new Intent();
				intent.putExtra("addMoney", "add");
				setResult(Activity.RESULT_OK, intent);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * 点击事件中的数据处理与监听
	 */
	@Override
	public void onClick(View v) {
		if(cu.isDouble()){return;}
		// Tapping a radio button or its row clears the other one, so at most one route stays
		// checked.
		if(v.getId() == radio_weixin.getId()){
			radio_zhi.setChecked(false);
		}else if (v.getId() == radio_zhi.getId()) {
			radio_weixin.setChecked(false);
		}else if (v.getId() == et_money.getId()) {
			et_money.setCursorVisible(true);
		}else if (v.getId() == ll_weixin_pay.getId()) {
			radio_zhi.setChecked(false);
			radio_weixin.setChecked(true);
		}else if (v.getId() == ll_zhi_pay.getId()) {
			radio_weixin.setChecked(false);
			radio_zhi.setChecked(true);
		}else if (v.getId() == btn_inMoney.getId()) {
			// The listener is removed first so more taps are ignored during this click; on the
			// invalid-amount paths it stays removed until ENABLE_BTN arrives.
			btn_inMoney.setOnClickListener(null);
			String moneyEnd = et_money.getText().toString();
			try {
				// "#.##" rounds to at most two decimals: 0.004 becomes "0" for the zero check, and
				// 12.3456 becomes "12.35". An empty or non-numeric field makes parseDouble throw,
				// which is handled by the catch below.
				DecimalFormat df = new DecimalFormat("#.##");
				double parseDouble = Double.parseDouble(moneyEnd);
				String moneyNow = df.format(parseDouble);
				if(EditTextFormat.checkZero(moneyNow)){
					Toast.makeText(this, "输入金额要大于0！", Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessage(Contants.UNENABLE_BTN);
					return;
				}
			} catch (Exception e) {
				Toast.makeText(this, "请输入正确金额！", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(Contants.UNENABLE_BTN);
				return;
			}
			// If neither route is checked, the Alipay route runs.
			if(radio_weixin.isChecked()){
				//##############调用微信支付#############
				btn_inMoney.setOnClickListener(null);
				payByWei();
				// payByWei makes its server request on this thread, so the listener returns only
				// after that request; payByZhi returns as soon as its background thread starts.
				btn_inMoney.setOnClickListener(this);
			}else {
				btn_inMoney.setOnClickListener(null);
				payByZhi();
				btn_inMoney.setOnClickListener(this);
			}
		}else if (v.getId() == title_logo.getId()) {
			// Same rule as the back key: RESULT_OK is set only after a successful top-up.
			if(addMoney > 0){
				Intent intent = new Intent();
				intent.putExtra("addMoney", "add");
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
		}
	}


	/**
	 * Message code for the amount-limit toast in MyHandler.
	 */
	private static final int MUCH_MONEY = 2;		//最大输入限制
	/**
	 * 微信支付，向服务端获取预支付订单后调起微信
	 */
	private void payByWei() {
		// The config is read again on every payment, but api keeps the appid it was first created
		// with.
		getConfigData();
		if(api==null){
			api = WXAPIFactory.createWXAPI(this, appid);
		}
		if(!api.isWXAppInstalled()){
			Toast.makeText(this, "没有安装微信", Toast.LENGTH_LONG).show();
		}else if(!api.isWXAppSupportAPI()){
			Toast.makeText(this, "当前微信版本不支持微信支付功能！", Toast.LENGTH_SHORT).show();
		}else {
			MoneyDao dao = MoneyDao.getInstance();
			// weiReturn is kept in a field because myReceiver later reads its order id.
			weiReturn = dao.payByServer(serverURL,DataClass.getUser(getApplicationContext()).getCompanyID(), et_money.getText().toString(), this);
			if(weiReturn==null){
				Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
			}else {
				if(weiReturn.getStatus().equals("ok")){
					Data data = weiReturn.getData();
					String prepayid=data.getPrepayid();
					String noncestr=data.getNoncestr();

					PayReq req = new PayReq();
					req.appId			= appid;
					req.partnerId		=partnerid;
					req.prepayId		=prepayid;
					req.packageValue	= "Sign=WXPay";
					req.nonceStr		= noncestr;
					req.timeStamp		= String.valueOf(genTimeStamp());
					
					// The list keeps insertion order, which is alphabetical by key here, and
					// genAppSign signs the pairs in list order.
					List<NameValuePair> signParams = new LinkedList<NameValuePair>();
					signParams.add(new BasicNameValuePair("appid", req.appId));
					signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
					signParams.add(new BasicNameValuePair("package", req.packageValue));
					signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
					signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
					signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
					
					req.sign = genAppSign(signParams);
					// The dialog is shown and dismissed on the main thread, and registerApp and
					// sendReq run in the background; the payment outcome arrives later as the
					// weipayResult broadcast, not from this task.
					new AsyncTask<PayReq, Void, Void>(){

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							dialog.show();
						}
						@Override
						protected Void doInBackground(PayReq... params) {
							api.registerApp(appid);
							api.sendReq(params[0]);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							dialog.dismiss();
						}
						
						
					}.execute(req);
				}else{
					Toast.makeText(this, "调用微信支付失败，原因是："+weiReturn.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
	/**
	 * Seconds since the epoch; for example, 12345678 ms gives 12345.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 生成应用签名
	 * @param params
	 * @return
	 */
	private String genAppSign(List<NameValuePair> params) {
		// Builds "name=value&" for each pair in list order, then appends "key=" and appkey, giving
		// for example "appid=A&noncestr=N&...&timestamp=T&key=K". It returns the upper-case MD5
		// digest of that string's bytes.
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(this.appkey);

		String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		Log.e("orion",appSign);
		return appSign;
	}

	/**
	 * 支付宝支付
	 */
	private void payByZhi(){
		// OrderInfo builds the payment string from the server through codeURL and signURL; a null
		// result means that step failed.
		orderInfo = OrderInfo.getInstance(this);
		//订单信息由账号公司ID，订单标题，订单详情，金额组成
		final String payInfo = orderInfo.initOrderInfo(codeURL, signURL, DataClass.getUser(getApplicationContext()).getCompanyID(), "账户充值", "充值到账户", et_money.getText().toString());
		if(payInfo == null){
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
		}else{
			// PayTask.pay blocks this background thread. Afterwards getPayResult queries
			// resultURL, the count is raised on this thread, and the Order goes to mHandler as
			// SDK_PAY_FLAG for checking.
			final Runnable payRunnable
 = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(PayMoneyActivity.this);
					alipay.pay(payInfo,true);
					Message msg = Message.obtain();
					msg.what = PayMoneyActivity.SDK_PAY_FLAG;
					msg.obj = orderInfo.getPayResult(resultURL);
					getResultCount++;
					mHandler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * 获取配置信息
	 */
	private void getConfigData() {
		// Read from the class path through OrderInfo's class loader. If the file is missing, the
		// stream is null and load throws; the failure is only logged and the three fields become
		// null.
		InputStream inputStream =OrderInfo.class.getClassLoader().getResourceAsStream("Config2.properties");
		Properties properties = new Properties();
		try {
			properties.load(inputStream);
			Log.v("Properties", "加载配置文件成功");
		} catch (Exception e) {
			Log.v("Properties", "加载配置文件失败");
			e.printStackTrace();
		}
		appid = properties.getProperty("APP_ID");
		partnerid = properties.getProperty("PARTNER_ID");
		appkey=properties.getProperty("APP_KEY");
		if(inputStream != null){
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Formatting is delegated along with mHandler and the text captured before the edit.
		EditTextFormat.formatEditTextMoney(s, mHandler, beforeString);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Snapshot of the text before each change, read by afterTextChanged.
		beforeString = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
