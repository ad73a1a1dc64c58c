package com.veldarel.ifwApp.utils;

/**
 * 常用的常量
 * 
 */
public class Contants {
	public final static int PAGE_NOMAL = 101;
	public final static int TASK_DETAILED = 100;
	public final static int ADD_MONEY = 102;
	/**微信选择图片的返回码*/
	public final static int SELECT_IMAGE_WEI = 1001;
	/**支付宝选择图片的返回码*/
	public final static int SELECT_IMAGE_ALIPAY = 1002;
	/**微信的回调广播*/
	public final static String weipayResult = "android.intent.action.WEI_PAY_RESULT";
	
	/**支付宝还是微信图片*/
	public final static int WEI_PIC_UPLOAD = 1;
	public final static int ALIPAY_PIC_UPLOAD = 2;
	public final static int TWO_PIC_UPLOAD = 3;
	public final static int NO_PIC_UPLOAD = 0;
	public final static int SELECT_IMAGE_LOVE = 1003;
	/**
	 * Message codes that EditTextFormat posts to enable or disable a button. ENABLE_BTN equals
	 * TWO_PIC_UPLOAD, so a handler must not receive both sets.
	 */
	public static final int ENABLE_BTN = 3;
	public static final int UNENABLE_BTN = 4;
	/**
	 * The first entry is the working-hours text and the rest are phone numbers.
	 */
	public static final String[] phones = {"工作时间：\n\r8:30-12:00 13:30-18:00","000-00000001","000-00000002","000-00000003"};
}
