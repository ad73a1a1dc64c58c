package com.veldarel.ifwApp.utils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 单例模式处理 连击屏蔽
 * 
 */
public class ClickUtil implements Serializable {

	// 两次点击的最小间隔时间
	private static final int MIN_CLICK_DELAY_TIME = 500;
	// 上一次有效点击的时间
	private long lastClickTime = 0L;
	private static ClickUtil util = new ClickUtil();

	// 设置构造私有
	private ClickUtil() {
	}

	public static ClickUtil getInstance() {
		return util;
	}

	/**
	 * A click counts only when more than 500 ms have passed since the last accepted click.
	 * Rejected clicks do not move the timer. For example, clicks at t, t+400 and t+600 give false,
	 * true and false.
	 */
	public boolean isDouble() {

		long currentTime = Calendar.getInstance().getTimeInMillis();
		boolean isDoubleClick = false;
		// 判断与上一次有效点击的间隔是否超过最小间隔
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			// 记录本次点击时间
			lastClickTime = currentTime;
			// 不是连击
			isDoubleClick = false;
		}
		// 间隔内的点击算连击
		else {
			isDoubleClick = true;
		}

		return isDoubleClick;
	}

	/**
	 * Same rule with the caller's interval. Both overloads share lastClickTime.
	 */
	public boolean isDouble(int milliTime) {

		long currentTime = Calendar.getInstance().getTimeInMillis();
		boolean isDoubleClick = false;
		// 判断与上一次有效点击的间隔是否超过给定间隔
		if (currentTime - lastClickTime > milliTime) {
			// 记录本次点击时间
			lastClickTime = currentTime;
			// 不是连击
			isDoubleClick = false;
		}
		// 间隔内的点击算连击
		else {
			isDoubleClick = true;
		}

		return isDoubleClick;
	}
}
