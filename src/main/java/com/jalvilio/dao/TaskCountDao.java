/*
 * Fetches a user's task counters and money totals as one comma-separated reply and copies the
 * first seven fields into a TaskCount.
 */
package com.jalvilio.dao;

import com.jalvilio.beans.TaskCount;
import com.jalvilio.beans.User;
import com.jalvilio.connections.HttpRequest;

import java.io.IOException;

public class TaskCountDao {

	public TaskCount getTaskCount(User u) throws IOException {
		HttpRequest httpRequest = new HttpRequest();
		String result = httpRequest.sendGet(HttpRequest.URL + "/Task.ashx?action=gettaskcount&comid=" + u.getCompanyID()
				+ "&uid=" + u.getID()
				+"&provinceid="+u.getProvinceID()+"&cityid="+u.getCityID() + "&districtid="+u.getDistrictID());//返回所有任务数
		TaskCount t = null;
		if(result != null && !result.equals("")) {
			t = new TaskCount();
			// A reply with fewer than seven fields still returns a TaskCount, with no fields set
			// here. A non-numeric field throws NumberFormatException to the caller. Example of a
			// full reply: 3,10,1,2,150.5,120.0,4.
			String arr[] = result.split(",");
			if(arr.length>=7) {
				t.Count0 = Integer.parseInt(arr[0]);//等待接受的数量
				t.Count4 = Integer.parseInt(arr[1]);//完成的数量
				t.Count5 = Integer.parseInt(arr[2]);//已失败的数量
				t.Count6 = Integer.parseInt(arr[3]);//未完成的数量
				t.Money1 = Double.parseDouble(arr[4]);//应收
				t.Money2 = Double.parseDouble(arr[5]);//实收
				t.CountMsg = Integer.parseInt(arr[6]);//意见反馈信息数量
			}
		}
		return t;
	}
}
