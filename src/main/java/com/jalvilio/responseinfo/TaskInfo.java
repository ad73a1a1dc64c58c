/*
 * Pairs one page of tasks with its paging details; both fields stay null until their setters are
 * called.
 */
package com.jalvilio.responseinfo;

import com.jalvilio.beans.ResponseInfo;
import com.jalvilio.beans.Task;

import java.util.ArrayList;

/**
 * 一页工单和它的分页信息
 */
public class TaskInfo {

	private ResponseInfo responseInfo;
	private ArrayList<Task> tasks;

	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(ResponseInfo responseInfo) {
		this.responseInfo = responseInfo;
	}

	public ArrayList<Task> getTasks() {
		return tasks;
	}

	public void setTasks(ArrayList<Task> tasks) {
		this.tasks = tasks;
	}
}
