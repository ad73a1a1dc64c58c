package com.veldarel.ifwApp.inter;

import android.app.Activity;

/**
 * 封装的各种Dialog接口
 * 
 */
public interface IDialog {

	/**初始化*/
	public abstract void create(Activity activity);
	
	/**显示*/
	public abstract void show();

	/**隐藏*/
	public abstract void dismiss();
	
	/**是否可消失*/
	public abstract void canCancel(boolean cancel);
	
	/**延迟消失*/
	public abstract void delayDismiss(int delay);
}
