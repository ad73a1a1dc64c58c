package com.veldarel.ifwApp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

/**
 * Helper for inspecting the running state of the application and its activities,
 * based on the information provided by ActivityManager.
 */
public class ActivityStateUtil implements Serializable {

	/**
	 * Shared instance. packageName and activityManager are overwritten by every call to
	 * isAppOnForeground or getAppState, so they only hold the values from the latest call.
	 */
	private static ActivityStateUtil asu = new ActivityStateUtil();

	public static ActivityStateUtil getInstance() {
		return asu;
	}

	private String packageName;
	private ActivityManager activityManager;

	/**
	 * Returns whether the process of this application is running in the foreground.
	 */
	public boolean isAppOnForeground(Context context) {
		// Returns the package name of this context's application.
		packageName = context.getPackageName();
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns a list of application processes that are running on the device.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list is treated the same as not being in the foreground.
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Only the process whose name equals the package name counts. Extra named
				// processes of the app are ignored even when they are in the foreground.
				if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shows a toast with the importance of this application's process, prefixed with the given label.
	 */
	public void getAppState(Context context, String life) {
		// Returns the package name of this context's application.
		packageName = context.getPackageName();
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns a list of application processes that are running on the device.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Importance values other than the four checked below show no toast, so a call can
				// finish silently.
				if (appProcess.processName.equals(packageName)) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						Toast.makeText(context, life + "foreground", Toast.LENGTH_SHORT).show();
					} else if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
						Toast.makeText(context, life + "visible", Toast.LENGTH_SHORT).show();
					} else if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
						Toast.makeText(context, life + "background", Toast.LENGTH_SHORT).show();
					} else if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) {
						Toast.makeText(context, life + "empty", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Shows toasts with information about the running tasks (task id, base activity, description, activity counts).
	 * 
	 * @param context
	 */
	public void printRunningTaskInfo(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// at most 100 tasks
		List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(100);
		String s = "当前手机的所有任务信息:\n";
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
		// s is reset for each task, so every task gets its own toast after the header toast.
		for (ActivityManager.RunningTaskInfo amTask : runningTasks) {
			s = "";
			// task Id
			s += "任务Id:" + amTask.id + "\n";
			// the Activity at the bottom of the task
			s += "启动任务的activity名称:" + amTask.baseActivity.getClassName() + "\n";
			// task status of the description.
			s += "任务状态的描述:" + amTask.description + "\n";
			// number of activities in the task, including stopped ones
			s += "任务中所运行的Activity数量,包含已停止的:" + amTask.numActivities + "\n";
			// number of running activities in the task
			s += "任务中所运行的Activity数量,不包含已停止或不延续运行的:" + amTask.numRunning + "\n";
			Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
		}
	}

	// Treats the activity as destroyed once it is finishing
	public boolean isDestroyed(Activity activity) {
		// isFinishing() becomes true as soon as finishing starts, before onDestroy runs.
		return activity.isFinishing();
	}

	// Returns whether the keyguard is in restricted input mode (screen locked)
	public static boolean isApplicationLocked(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, so the device counts as locked rather than the
		// app.
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

}
