/*
 * Holds one feedback record as plain fields with a getter and setter for each, filled either
 * through the six-argument constructor or field by field after the empty one.
 */
package com.jalvilio.beans;

public class FeedBackInfo {

	/**
	 * Sets six of the ten fields; ID, TaskID, FilePath and ReadTime stay 0 or null until their
	 * setters are called.
	 */
	public FeedBackInfo(int userID, String userName, String content, int fromUserID, String fromUserName,
			String addTime) {
		this.UserID = userID;
		this.Content = content;
		this.AddTime = addTime;
		this.UserName = userName;
		this.FromUserID = fromUserID;
		this.FromUserName = fromUserName;
	}

	/**
	 * Leaves every int at 0 and every String at null.
	 */
	public FeedBackInfo() {
	}

	/**
	 * Field names keep their capitalized form, and the accessor names follow it, e.g. ID gives
	 * getID and setID.
	 */
	private int ID;
	private int TaskID;
	private int UserID;
	private String Content;
	private String FilePath;
	private String AddTime;
	private String UserName;
	private int FromUserID;
	private String FromUserName;
	private String ReadTime;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getTaskID() {
		return TaskID;
	}

	public void setTaskID(int taskID) {
		TaskID = taskID;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getFromUserID() {
		return FromUserID;
	}

	public void setFromUserID(int fromUserID) {
		FromUserID = fromUserID;
	}

	public String getFromUserName() {
		return FromUserName;
	}

	public void setFromUserName(String fromUserName) {
		FromUserName = fromUserName;
	}

	public String getReadTime() {
		return ReadTime;
	}

	public void setReadTime(String readTime) {
		ReadTime = readTime;
	}

}
