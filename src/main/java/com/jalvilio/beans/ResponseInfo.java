/*
 * Holds a list reply's message and paging values as strings, which callers must convert
 * themselves; Key gives the matching key names. Of the four fields only pageCount has a getter, so
 * the others can be written but not read back.
 */
package com.jalvilio.beans;

/**
 * 列表回复的分页信息
 */
public class ResponseInfo {

	/**
	 * 回复中的键名
	 */
	public static class Key {
		public static final String ResponseInfoTable = "ResponseInfoTable";
		public static final String Message = "Message";
		public static final String PageCount = "PageCount";
		public static final String PageNow = "PageNow";
		public static final String PageRowCount = "PageRowCount";
	}

	private String message;
	/** 本页的条数 */
	private String pageCount;
	private String pageNow;
	private String pageRowCount;

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageNow(String pageNow) {
		this.pageNow = pageNow;
	}

	public void setPageRowCount(String pageRowCount) {
		this.pageRowCount = pageRowCount;
	}
}
