/*
 * Keeps the signed-in User in one static field that the whole process shares; reading it while it
 * is empty opens the login screen.
 */
package com.jalvilio.resourse;

import android.content.Context;
import android.content.Intent;

import com.veldarel.ifwApp.LoginActivity;
import com.jalvilio.beans.User;

public final class DataClass
{
	private static User userinfo = null;

	/**
	 * Returns null after starting LoginActivity, so callers must check for null, and each call
	 * made while no user is stored starts the login screen again.
	 */
	public static synchronized User getUser(Context context)
	{
		if (userinfo == null)
		{
			Intent intent = new Intent(context, LoginActivity.class);

			// 设置新栈
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);

		}
		return userinfo;
	}

	public static synchronized void setUser(User user)
	{
		// Passing null clears the user, so the next getUser call opens the login screen.
		DataClass.userinfo = user;
	}
}
