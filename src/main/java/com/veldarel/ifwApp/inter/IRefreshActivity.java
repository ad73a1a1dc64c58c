package com.veldarel.ifwApp.inter;

/**
 *刷新Activity接口
 */
public interface IRefreshActivity {
	/**刷新UI*/
	public abstract void refresh(Object... param);
	/**初始化*/
	public abstract void init();

}
