package com.jalvilio.beans;

/**
 * 工单数据实例
 */
public class TaskCount {
	/**
	 * 待推送
	 */
	public Integer Count0 = 0;
	/**
	 * 待接收
	 */
	public Integer Count4 = 0;
	/**
	 * 待服务
	 */
	public Integer Count5 = 0;
	/**
	 * 待验收
	 */
	public Integer Count6 = 0;
	/**
	 * 质保期内收入
	 */
	public Double Money1 = 0.0;
	/**
	 * 质保期外收入
	 */
	public Double Money2 = 0.0;
	
	/**
	 * Starts at 0 like the other counters, so a total never filled in reads 0, not null.
	 */
	public Integer CountMsg=0;
}
