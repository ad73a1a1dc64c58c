/*
 * A ViewPager that pages through the given views on a timer and keeps a row of dot indicators in
 * step. start builds one dot per page and makes each page open ChargingStandard with its title and
 * url. It then installs the adapter and a listener that highlights the selected dot, and schedules
 * a main-thread runnable that advances one page per interval and wraps to the first. Calling start
 * again replaces the earlier timer, and detaching from the window cancels it.
 */
package com.veldarel.ifwApp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.image.adapter.ImagePagerAdapter;
import com.veldarel.ifwApp.ChargingStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页自动轮播的图片，下方的圆点标出当前页；点击一页打开它的链接
 */
public class MyImgScroll extends ViewPager {

	/**
	 * Bound to the main looper, so page changes from the timer always run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<View> dots = new ArrayList<View>();
	/**
	 * The current timer task, kept so a later start or a detach can remove it.
	 */
	private Runnable scroller;

	public MyImgScroll(Context context) {
		super(context);
	}

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(final Activity activity, final List<View> pages, final int scrollMillis, LinearLayout dotsLayout,
			int dotLayoutRes, int dotViewId, final int focusedDotRes, final int normalDotRes, final List<String> urls,
			final List<String> titles) {
		dotsLayout.removeAllViews();
		dots.clear();
		for (int i = 0; i < pages.size(); i++) {
			// Copied into a final so each click listener keeps its own index. urls and titles need
			// at least as many entries as pages, or a click fails on get.
			final int page = i;
			View dotLayout = View.inflate(activity, dotLayoutRes, null);
			dotsLayout.addView(dotLayout);
			dots.add(dotLayout.findViewById(dotViewId));
			pages.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ChargingStandard.class);
					intent.putExtra("url", new String[] { titles.get(page), urls.get(page) });
					activity.startActivity(intent);
				}
			});
		}
		setAdapter(new ImagePagerAdapter(pages));
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.size(); i++)
					dots.get(i).setBackgroundResource(i == position ? focusedDotRes : normalDotRes);
			}
		});
		// The listener is set after the adapter, so the dot for page 0 is marked by hand here.
		for (int i = 0; i < dots.size(); i++)
			dots.get(i).setBackgroundResource(i == 0 ? focusedDotRes : normalDotRes);
		// Removes the earlier timer so repeated start calls do not stack timers that advance
		// faster.
		if (scroller != null)
			handler.removeCallbacks(scroller);
		scroller = new Runnable() {
			@Override
			public void run() {
				// With 3 pages the order is 0, 1, 2, 0. With 0 or 1 pages the runnable only
				// reschedules itself.
				if (pages.size() > 1)
					setCurrentItem((getCurrentItem() + 1) % pages.size());
				// Reposts itself, so the loop runs until its callbacks are removed.
				handler.postDelayed(this, scrollMillis);
			}
		};
		handler.postDelayed(scroller, scrollMillis);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(scroller);
	}
}
