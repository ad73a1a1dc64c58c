/*
 * Builds the home screen. It shows a banner carousel whose images are downloaded on a background
 * thread, a grid of HomeIcon shortcuts, and labels for the account balance, the deposit and an
 * unread-message badge. Every shortcut goes to one onClick, which opens an activity or a
 * ChargingStandard page whose URL is built from the current user's company ID and user ID.
 * Activities are started through the host activity, so that activity receives the results.
 * setMessage, setMoney and setMoney2 are called from outside and write to views that initView
 * looks up, so they can run only after onCreateView.
 */
package com.veldarel.ifwApp.componment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldarel.ifwApp.AddFeeActivity;
import com.veldarel.ifwApp.ChangePwdActivity;
import com.veldarel.ifwApp.ChargingStandard;
import com.veldarel.ifwApp.GetMoneyActivity;
import com.veldarel.ifwApp.LoveKeepActivity;
import com.veldarel.ifwApp.PartsApplyActivity;
import com.veldarel.ifwApp.PayMoneyActivity;
import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.UserCentertActivity;
import com.veldarel.ifwApp.bean.ViewPagerLink;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.veldarel.ifwApp.utils.Contants;
import com.veldarel.ifwApp.view.HomeIcon;
import com.veldarel.ifwApp.view.MyImgScroll;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.dao.PicDao;
import com.jalvilio.dao.UserDao;
import com.jalvilio.resourse.DataClass;
import com.jalvilio.widget.BaiduShare;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener {
	HomeIcon home_share_bt, part_apply_bt, home_user_message, home_guarantee_bt, home_user_inform, home_criterion_bt, home_qrcode_bt, home_user_datacenter, home_apply_bt, btn_get_money, btn_love_keep, home_addfee_bt, send_money_btn;
	private MyImgScroll viewPager;
	int[] imageResource = { R.drawable.home_viewpage1, R.drawable.home_viewpage2, R.drawable.home_viewpage3 };
	Activity activity;
	RelativeLayout home_apply_layout;
	TextView tv_keep_value, account_balance_value, tv_message_count;
	/**
	 * Keeps the last count passed to setMessage; getBeforeMessage returns it.
	 */
	private int messageCount = 0;
	private ClickUtil cu = ClickUtil.getInstance ( );
	/**
	 * Keeps the formatted balance and deposit strings so that onResume can draw the labels again.
	 */
	String moneyString = "", moneyString2 = "";

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		activity = getActivity ( );
		RelativeLayout view = (RelativeLayout) inflater.inflate ( R.layout.fragment_main, null );
		// initView has to run before setListener, because setListener uses the view fields that
		// initView assigns.
		initView ( view );
		setListener ( );
		return view;
	}

	private void initView( RelativeLayout view ) {
		viewPager = (MyImgScroll) view.findViewById ( R.id.main_fragment_viewpager );
		final LinearLayout overLayout = (LinearLayout) view.findViewById ( R.id.overlayout );
		
		final PicDao dao = PicDao.getInstance ();
		
		// The banner list and its images are fetched off the main thread, then shown on it.
		new Thread ( ) {
			@Override
			public void run( ) {
				// 远程获取图片
				final ArrayList<ViewPagerLink> links = dao.downViewPagerUrls();
				// Each banner image is fetched from HttpRequest.PICURL plus the link's path.
				final List<Bitmap> bitmaps = new ArrayList<Bitmap> ( );
				// A null result from downViewPagerUrls leaves bitmaps empty; the loop checks for
				// null on every pass.
				for ( int i = 0; links != null && i < links.size(); i++) {
					// Each bitmap is added in the same order as its link, so index i in bitmaps
					// matches links.get(i) in the UI loop below.
					bitmaps.add ( dao.getHttpBitmap ( HttpRequest.PICURL + links.get(i).getPath ( ) ) );
				}
				// The ImageViews and the carousel are created on the main thread, because views
				// can only be touched there.
				activity.runOnUiThread ( new Runnable ( ) {
					@Override
					public void run( ) {
						List<View> lists = new ArrayList<View> ( );
						List<String> urls = new ArrayList<String>();
						List<String> names = new ArrayList<String>();
						// A null links skips the loop.
						for ( int i = 0; links != null && i < links.size(); i++) {
							ImageView imageView = new ImageView(activity);
							// bitmaps.get(i) is safe here because both loops run over the same
							// links size.
							imageView.setImageBitmap ( bitmaps.get ( i ) );
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							lists.add ( imageView );
							// 解析地址，用于点击跳转网页
							urls.add(links.get(i).getLink ( ));
							names.add ( links.get(i).getName ( ) );
						}
						if (links != null) {
							// The carousel gets three lists built in step, so the image, URL and
							// name at index i all come from links.get(i); start is skipped when
							// the download returned null.
							viewPager.start ( activity, lists, 10000, overLayout, R.layout.imagescroll_overlayout, R.id.overlayout_over, R.drawable.select_circle, R.drawable.no_select_circle, urls, names );
						}
					}
				} );
			}
		}.start ( );
		// 分享
		home_share_bt = (HomeIcon) view.findViewById ( R.id.home_share_bt );
		// 配件申请
		part_apply_bt = (HomeIcon) view.findViewById ( R.id.part_apply_bt );
		// 个人信息
		home_user_message = (HomeIcon) view.findViewById ( R.id.home_user_message );
		// 保修政策
		home_guarantee_bt = (HomeIcon) view.findViewById ( R.id.home_guarantee_bt );
		// 通知公告/活动
		home_user_inform = (HomeIcon) view.findViewById ( R.id.home_user_inform );
		// 收费标准
		home_criterion_bt = (HomeIcon) view.findViewById ( R.id.home_criterion_bt );
		// 二维码
		home_qrcode_bt = (HomeIcon) view.findViewById ( R.id.home_qrcode_bt );
		// 我的数据中心
		home_user_datacenter = (HomeIcon) view.findViewById ( R.id.home_user_datacenter );
		// 提现金额
		home_apply_bt = (HomeIcon) view.findViewById ( R.id.home_apply_bt );
		// 机上加费
		home_addfee_bt = (HomeIcon) view.findViewById ( R.id.home_addfee_bt );
		// 转账
		send_money_btn = (HomeIcon) view.findViewById ( R.id.send_money_btn );
		// 爱心保
		btn_love_keep = (HomeIcon) view.findViewById ( R.id.btn_love_keep );
		// 提现
		btn_get_money = (HomeIcon) view.findViewById ( R.id.btn_get_money );
		// 提现
		home_apply_layout = (RelativeLayout) view.findViewById ( R.id.home_apply_layout );
		// 账户余额
		account_balance_value = (TextView) view.findViewById ( R.id.account_balance_value );
		// 保证金查询
		tv_keep_value = (TextView) view.findViewById ( R.id.tv_keep_value );
		tv_message_count = (TextView) view.findViewById ( R.id.tv_message_count );
		// The badge stays hidden until setMessage receives a positive count.
		tv_message_count.setVisibility(View.GONE);
	}

	/**
	 * Each control registered here is handled by this fragment's onClick.
	 */
	private void setListener( ) {
		home_share_bt.setOnClickListener ( this );
		part_apply_bt.setOnClickListener ( this );
		home_user_message.setOnClickListener ( this );
		home_guarantee_bt.setOnClickListener ( this );
		home_user_inform.setOnClickListener ( this );
		home_criterion_bt.setOnClickListener ( this );
		home_qrcode_bt.setOnClickListener ( this );
		home_user_datacenter.setOnClickListener ( this );
		home_apply_bt.setOnClickListener ( this );
		home_addfee_bt.setOnClickListener ( this );
		send_money_btn.setOnClickListener ( this );
		home_apply_layout.setOnClickListener ( this );
		account_balance_value.setOnClickListener ( this );
		btn_love_keep.setOnClickListener ( this );
		btn_get_money.setOnClickListener ( this );
	}

	/**
	 * A positive count shows the badge with that number, so 3 displays "3". Zero or a negative
	 * count hides it, and the count is stored in either case.
	 */
	public void setMessage( int count ) {
		if ( count > 0 ) {
			tv_message_count.setVisibility(View.VISIBLE);
			tv_message_count.setText ( "" + count );
		} else {
			tv_message_count.setVisibility ( View.GONE );
		}
		messageCount = count;
	}

	public int getBeforeMessage( ) {
		return messageCount;
	}

	@Override
	public void onClick( View v ) {
		// The whole switch is skipped when cu.isDouble() returns true, so a rapid second tap opens
		// nothing.
		if ( !cu.isDouble ( ) ) {
			switch ( v.getId( ) ) {
			// 个人信息
			case R.id.home_user_message:
				Intent intent_message = new Intent( activity, UserCentertActivity.class );
				// Launched through the host activity, so the PAGE_NOMAL result goes to the activity's
				// onActivityResult, not this fragment's.
				getActivity ( ).startActivityForResult ( intent_message, Contants.PAGE_NOMAL );
				break;
			// 配件申请
			case R.id.part_apply_bt:
				Intent intent_parts = new Intent( activity, PartsApplyActivity.class );
				getActivity ( ).startActivityForResult ( intent_parts, Contants.PAGE_NOMAL );
				break;
			case R.id.home_addfee_bt:
				Intent intent_addfee = new Intent( activity, AddFeeActivity.class );
				getActivity ( ).startActivityForResult ( intent_addfee, Contants.PAGE_NOMAL );
				break;
			// 保修政策
			case R.id.home_guarantee_bt:
				Intent intent_guarantee = new Intent( activity, ChargingStandard.class );
				// Every page opened in ChargingStandard follows this pattern: HttpRequest.URL plus
				// "page.aspx?type=", a page type, "&comid=" and the company ID, then "&uid=" and
				// the user ID. The "url" extra is a two-item array holding the title first and the
				// URL second.
				String url = HttpRequest.URL + "page.aspx?type=baoxiu&comid=" + DataClass.getUser ( getActivity ( ) ).getCompanyID ( ) + "&uid=" + DataClass.getUser ( getActivity ( ) ).getID ( );
				String[] mess = { "保修政策", url };
				intent_guarantee.putExtra ( "url", mess );
				getActivity ( ).startActivityForResult ( intent_guarantee, Contants.PAGE_NOMAL );
				break;
			// 分享
			case R.id.home_share_bt:
				BaiduShare.getInstance ( ).showButtons ( activity );
				break;
			// 通知公告/活动
			case R.id.home_user_inform:
				Intent intent_inform = new Intent( activity, ChargingStandard.class );
				String nurl = HttpRequest.URL + "page.aspx?type=tongzhi&comid=" + DataClass.getUser ( getActivity ( ) ).getCompanyID ( ) + "&uid=" + DataClass.getUser ( getActivity ( ) ).getID ( );
				String[] nmess = { "通知公告", nurl };
				intent_inform.putExtra ( "url", nmess );
				getActivity ( ).startActivityForResult ( intent_inform, Contants.PAGE_NOMAL );
				break;
			// 收费标准
			case R.id.home_criterion_bt:
				Intent intent_criterion = new Intent( activity, ChargingStandard.class );
				// This case alone fetches the user through the application context instead of the
				// activity.
				String surl = HttpRequest.URL + "page.aspx?type=shoufei&comid=" + DataClass.getUser ( getActivity ( ).getApplicationContext ( ) ).getCompanyID ( ) + "&uid=" + DataClass.getUser ( getActivity ( ).getApplicationContext ( ) ).getID ( );
				String[] smess = { "收费标准", surl };
				intent_criterion.putExtra ( "url", smess );
				getActivity ( ).startActivityForResult ( intent_criterion, Contants.PAGE_NOMAL );
				break;
			// 二维码
			case R.id.home_qrcode_bt:
				Intent intent_qrcode = new Intent( activity, ChargingStandard.class );
				String qurl = HttpRequest.URL + "page.aspx?type=erweima&comid=" + DataClass.getUser ( getActivity ( ) ).getCompanyID ( ) + "&uid=" + DataClass.getUser ( getActivity ( ) ).getID ( );
				String[] qmess = { "二维码", qurl };
				intent_qrcode.putExtra ( "url", qmess );
				getActivity ( ).startActivityForResult ( intent_qrcode, Contants.PAGE_NOMAL );
				break;
			// 我的数据中心
			case R.id.home_user_datacenter:
				Intent intent_datacenter = new Intent( activity, ChargingStandard.class );
				String turl = HttpRequest.URL + "page.aspx?type=zhanghu&comid=" + DataClass.getUser ( getActivity ( ) ).getCompanyID ( ) + "&uid=" + DataClass.getUser ( getActivity ( ) ).getID ( );
				String[] tmess = { "我的账户", turl };
				intent_datacenter.putExtra ( "url", tmess );
				getActivity ( ).startActivityForResult ( intent_datacenter, Contants.PAGE_NOMAL );
				break;
			// 提现
			case R.id.btn_get_money:
				Intent intent_getmoney = new Intent( activity, GetMoneyActivity.class );
				getActivity ( ).startActivityForResult ( intent_getmoney, Contants.PAGE_NOMAL );
				break;
			// 我要提现
			case R.id.home_apply_bt:
				// The IDs are read on the main thread before the thread starts; they are final so
				// the inner classes can capture them.
				final int companyId = DataClass.getUser ( getActivity ( ) ).getCompanyID ( ), userId = DataClass.getUser ( getActivity ( ) ).getID ( );
				// The check runs off the main thread; its answer is acted on on the main thread.
				new Thread ( ) {
					@Override
					public void run( ) {
						UserDao userDao = new UserDao ( );
						// isOriginal returns a string code. "1" opens ChangePwdActivity, "0" opens
						// the withdraw page, and any other value shows a network-error toast.
						final String result = userDao.isOriginal ( companyId, userId );
						activity.runOnUiThread ( new Runnable ( ) {
							@Override
							public void run( ) {
								if ( result.equals ( "1" ) ) {
									// 本地默认的密码，提示修改密码
									Intent intent_usecenter = new Intent( activity, ChangePwdActivity.class );
									// activity is the host activity, so the result goes to the
									// same place as with getActivity() in the other cases.
									activity.startActivityForResult ( intent_usecenter, Contants.PAGE_NOMAL );
								} else if ( result.equals ( "0" ) ) {
									Intent intent_getexplain = new Intent( activity, ChargingStandard.class );
									String turlexplain = HttpRequest.URL + "page.aspx?type=withdraw&comid=" + companyId + "&uid=" + userId;
									String[] tmessexplain = { "我要提现", turlexplain };
									intent_getexplain.putExtra ( "url", tmessexplain );
									activity.startActivityForResult ( intent_getexplain, Contants.PAGE_NOMAL );
								} else {
									Toast.makeText ( activity, "网络异常，请稍后再试！", Toast.LENGTH_SHORT ).show ( );
								}
							}
						} );
					}
				}.start ( );
				break;
			// 转账
			case R.id.send_money_btn:
				Intent intent_sendmoney = new Intent( activity, PayMoneyActivity.class );
				// Sends the raw double last given to setMoney, or 0.0 if it was never called. Uses
				// request code ADD_MONEY.
				intent_sendmoney.putExtra ( "money", money );
				getActivity ( ).startActivityForResult ( intent_sendmoney, Contants.ADD_MONEY );
				break;
			// 爱心包
			case R.id.btn_love_keep:
				Intent intent_lovekeep = new Intent( activity, LoveKeepActivity.class );
				// Unlike the ChargingStandard cases, the "url" extra here is a single String, and
				// the request code is ADD_MONEY.
				intent_lovekeep.putExtra ( "url", HttpRequest.VKURL + "API/AiXinBao.aspx" );
				getActivity ( ).startActivityForResult ( intent_lovekeep, Contants.ADD_MONEY );
				break;
			case R.id.account_balance_value:
				Intent intent_wallet = new Intent( activity, ChargingStandard.class );
				// Tapping the balance label opens the same "zhanghu" page as the data-center
				// shortcut.
				String twallet = HttpRequest.URL + "page.aspx?type=zhanghu&comid=" + DataClass.getUser ( getActivity ( ) ).getCompanyID ( ) + "&uid=" + DataClass.getUser ( getActivity ( ) ).getID ( );
				String[] mmess = { "我的账户", twallet};
				intent_wallet.putExtra ( "url", mmess );
				getActivity ( ).startActivityForResult ( intent_wallet, Contants.PAGE_NOMAL );
				break;
			case R.id.home_apply_layout:
				Intent intent_withdraw = new Intent( activity, ChargingStandard.class );
				// This layout opens the withdraw page directly, without the isOriginal check that
				// home_apply_bt runs.
				String twithdraw = HttpRequest.URL + "page.aspx?type=withdraw&comid=" + DataClass.getUser ( getActivity ( ) ).getCompanyID ( ) + "&uid=" + DataClass.getUser ( getActivity ( ) ).getID ( );
				String[] wmess = { "我要提现", twithdraw };
				intent_withdraw.putExtra ( "url", wmess );
				getActivity ( ).startActivityForResult ( intent_withdraw, Contants.PAGE_NOMAL );
				break;
			}
		}
	}

	// 我的钱包---账户余额bt
	private double money;

	/**
	 * 钱包，账户余额
	 */
	public void setMoney( double money ) {
		// The "#.##" pattern keeps at most two decimals and drops trailing zeros: 12.5 gives
		// "12.5", 3.456 gives "3.46", and 10.0 gives "10". The amount is then shown in red through
		// Html.fromHtml.
		DecimalFormat decimalFormat = new DecimalFormat( "#.##" );
		moneyString = decimalFormat.format ( money );
		account_balance_value.setText ( Html.fromHtml ( "账户余额:<font color='red'>" + moneyString + "</font>元" ) );
		// The raw double is kept so that the transfer shortcut can pass it to PayMoneyActivity.
		this.money = money;
	}

	private int intMoney, intMoney2;

	/**
	 * 保证金
	 */
	public void setMoney2( double money2 ) {
		DecimalFormat decimalFormat = new DecimalFormat( "#.##" );
		// The deposit uses the same formatting: 7.0 gives "7", and 0.125 gives "0.12" under
		// DecimalFormat's default half-even rounding.
		moneyString2 = decimalFormat.format ( money2 );
		tv_keep_value.setText ( Html.fromHtml ( "保证金:<font color='red'>" + moneyString2 + "</font>元" ) );
	}

	@Override
	public void onResume( ) {
		super.onResume ( );
		// Both labels are drawn again from the stored strings each time the fragment resumes.
		account_balance_value.setText ( Html.fromHtml ( "账户余额:<font color='red'>" + moneyString + "</font>元" ) );
		tv_keep_value.setText ( Html.fromHtml ( "保证金:<font color='red'>" + moneyString2 + "</font>元" ) );
	}
}
