/*
 * Plain bean holding one reason name, stored without checks.
 */
package com.veldarel.ifwApp.bean;

/**
 * 追加费用的理由
 */
public class AddFeeCauseItem {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
