/*
 * Dialog whose content is the change-password layout, set in the constructor; the class adds no
 * behaviour.
 */
package com.jalvilio.dial;

import android.app.Dialog;
import android.content.Context;

import com.veldarel.ifwApp.R;

/**
 * 修改密码的对话框（新密码和重复新密码）
 */
public class UserChangepwdDial extends Dialog {

	public UserChangepwdDial(Context context) {
		super(context);
		setContentView(R.layout.user_changepwd_dial);
	}
}
