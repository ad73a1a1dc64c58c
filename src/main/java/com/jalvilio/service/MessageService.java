/*
 * On each start command, if a user is stored, fetches that user's messages and posts one system
 * notification per message. An IOException from the fetch is printed, and the service still
 * returns the default start mode.
 */
package com.jalvilio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvilio.beans.Message;
import com.jalvilio.dao.MessageDao;
import com.jalvilio.resourse.DataClass;
import com.jalvilio.responseinfo.MessageInfo;
import com.jalvilio.widget.MyNotification;

import java.io.IOException;
import java.util.ArrayList;

public class MessageService extends Service {

	/**
	 * Stays null until onBind runs, and that value is passed to every notification.
	 */
	private Intent notifyIntent=null;
	@Override
	public IBinder onBind(Intent intent) {
		notifyIntent=intent;
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			if(DataClass.getUser(getApplicationContext())!=null){
		
			 MessageDao messageDao = new MessageDao();
			 // getUser is called a second time here, and its result is what the message list is
			 // fetched with.
			 MessageInfo info= messageDao.getMessageList(DataClass.getUser(MessageService.this));
			 if(info != null){
				 ArrayList<Message> messages = info.getMessages();

				 // i is incremented before each use, so the ids start at 2: the first message gets
				 // 2 and the second gets 3.
				 int i=1;
				 for(Message message: messages ){
					 i++;
					  MyNotification notification = new MyNotification();

					  notification.notifySystem(getApplication(), notifyIntent, i, message.getTitle(), 
							  message.getTitle(), message.getContent(), true, true, true, 2);
				 }
			 }
		    }
		}catch(IOException e){
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
