/*
 * Static registry of live activities so that all of them can be finished at once; homeActivity is
 * a separate slot that no method here touches.
 */
package com.jalvilio.resourse;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的界面，用于一次关闭全部界面
 */
public class ActivityList {

	/** 主界面 */
	public static Activity homeActivity;

	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭登记过的全部界面
	 */
	public static void finishAllActivity() {
		// Iterates over a copy so that removeActivity calls made during finishing cannot break the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activities))
			activity.finish();
		activities.clear();
	}
}
