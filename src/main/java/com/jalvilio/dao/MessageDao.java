/*
 * Fetches the user's notices with one blocking GET and parses them into Message objects.
 */
package com.jalvilio.dao;

import com.branoto.tool.JsonHelper;
import com.jalvilio.beans.Message;
import com.jalvilio.beans.User;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.responseinfo.MessageInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MessageDao {

	/**
	 * 用户尚未取过的通知
	 */
	public MessageInfo getMessageList(User u) throws IOException {
		String result = new HttpRequest().sendGet(HttpRequest.URL + "/Common.ashx?action=getmessages&uid=" + u.getID());
		List<Message> list = JsonHelper.parseArray(result, Message.class);
		// A reply that fails to parse becomes an empty list, so MessageInfo never holds null.
		return new MessageInfo(list == null ? new ArrayList<Message>() : new ArrayList<Message>(list));
	}
}
