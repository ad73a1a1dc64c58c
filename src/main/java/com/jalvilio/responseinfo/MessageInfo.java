/*
 * Wraps the notice list; MessageDao always passes a non-null list.
 */
package com.jalvilio.responseinfo;

import com.jalvilio.beans.Message;

import java.util.ArrayList;

/**
 * 用户的新通知
 */
public class MessageInfo {

	private ArrayList<Message> messages;

	public MessageInfo(ArrayList<Message> messages) {
		this.messages = messages;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}
}
