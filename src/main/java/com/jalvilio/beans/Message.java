/*
 * Notice bean with Title and Content; MessageDao builds its list by parsing replies into this
 * class.
 */
package com.jalvilio.beans;

/**
 * 服务器的通知
 */
public class Message {

	private String Title;
	private String Content;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}
}
