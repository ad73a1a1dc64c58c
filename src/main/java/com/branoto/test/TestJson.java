/*
 * Runs JsonHelper against sample data and prints each result. It first serializes a local User and
 * prints the JSON. It then parses two strings whose keys match the User fields only when letter
 * case is ignored. Finally it parses a nested object holding a list into GbookInfo. Nothing is
 * asserted, so the output must be read by eye.
 */
package com.branoto.test;

import com.branoto.tool.JsonHelper;

import java.util.List;

public class TestJson{
	
	public static void main(String[] args) {
		class GbookInfo
		{		
			public int key;
			public List<GbookInfoItem> value;
			
			class GbookInfoItem
			{
				public int fromid;
				public int toid;
				public String text;
				public String time;
				public boolean readed;
			}
		}
		
		//测试内部类的解析
		class User {
			public int ID;
			public String Name;
		}

		User user = new User();
		user.ID = 1;
		user.Name = "张三";
		String jo = JsonHelper.toJSONString(user);
		System.out.println(jo);
		// 测试大小写
		jo = "{\"ID\":2,\"Name\":\"李四\"}";
		user = JsonHelper.parseObject(jo, User.class);
		System.out.println(user.ID + "，" + user.Name);
		// 测试小写
		jo = "{\"id\":3,\"name\":\"李四\"}";
		user = JsonHelper.parseObject(jo, User.class);
		System.out.println(user.ID + "，" + user.Name);
		
		//测试复杂的解析
		jo = "{\"key\":\"2899\",\"value\":[{\"fromid\":2899,\"toid\":11800,\"text\":\"、、、、\",\"time\":\"2016-01-30 15:59\",\"readed\":false},{\"fromid\":2899,\"toid\":11800,\"text\":\"水水水水\",\"time\":\"2016-02-01 11:57\",\"readed\":false}]}";
		// The JSON gives key as the quoted string "2899" while the field is an int, so this case
		// also exercises string-to-number conversion.
		GbookInfo gbookInfo = JsonHelper.parseObject(jo, GbookInfo.class);
		// GbookInfo does not override toString, so this prints Object's default class-and-hash
		// text rather than the parsed fields.
		System.out.println(gbookInfo.toString());
		
	}

	
	
}
