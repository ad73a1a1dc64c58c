package com.jalvilio.tools;

import com.jalvilio.beans.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListData
{
	/**
	 * Keys shared by every row map: index 0 is the label key, index 1 the value key.
	 */
	public static String task_simple_key[] = {"tvTitle", "tvValue"};
	
	/**
	 * Returns null for a null task. Otherwise it returns 16 rows, each a map with the label under
	 * task_simple_key[0] and the value under task_simple_key[1].
	 */
	public static List<? extends Map<String, ?>> getData(Task task)
	{
		List<Map<String, Object>> list = null;
		if (task != null)
		{	
			// The list keeps insertion order, so rows come out in the order they are added below.
			list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(task_simple_key[0], "工单号");
			// Values go in exactly as the getters return them. HashMap accepts null, so a missing
			// field gives a row with a null value.
			map.put(task_simple_key[1], task.getID());
			list.add(map);
			
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put(task_simple_key[0], "标题");
			map1.put(task_simple_key[1], task.getTitle_Incept());
			list.add(map1);
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put(task_simple_key[0], "预约日期");
			map2.put(task_simple_key[1], task.getExpectantTimeStr());
			list.add(map2);
			
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put(task_simple_key[0], "业务备注");
			map3.put(task_simple_key[1], task.getPostscript());
			list.add(map3);
			
			Map<String, Object> map4 = new HashMap<String, Object>();
			map4.put(task_simple_key[0], "收费明细");
			map4.put(task_simple_key[1], task.getPrice());
			list.add(map4);
			
			Map<String, Object> map5 = new HashMap<String, Object>();
			map5.put(task_simple_key[0], "服务人员");
			map5.put(task_simple_key[1], task.getWaiterName());
			list.add(map5);
			
			Map<String, Object> map6 = new HashMap<String, Object>();
			map6.put(task_simple_key[0], "添加时间");
			map6.put(task_simple_key[1], task.getAddTime());
			list.add(map6);
			
			Map<String, Object> map7 = new HashMap<String, Object>();
			map7.put(task_simple_key[0], "服务类型");
			map7.put(task_simple_key[1], task.getServiceClassify());
			list.add(map7);
			
			Map<String, Object> map8 = new HashMap<String, Object>();
			map8.put(task_simple_key[0], "保修性质");
			map8.put(task_simple_key[1], task.getRepairType());
			list.add(map8);
			
			Map<String, Object> map9 = new HashMap<String, Object>();
			map9.put(task_simple_key[0], "产品品牌");
			map9.put(task_simple_key[1], task.getProductBreed());
			list.add(map9);
			
			Map<String, Object> map101 = new HashMap<String, Object>();
			map101.put(task_simple_key[0], "产品类型");
			map101.put(task_simple_key[1], task.getProductClassify());
			list.add(map101);
			
			Map<String, Object> map102 = new HashMap<String, Object>();
			map102.put(task_simple_key[0], "购买时间");
			map102.put(task_simple_key[1], task.getBuyTimeStr());
			list.add(map102);
			
			Map<String, Object> map11 = new HashMap<String, Object>();
			map11.put(task_simple_key[0], "客户姓名");
			map11.put(task_simple_key[1], task.getBuyerName());
			list.add(map11);

			Map<String, Object> map13 = new HashMap<String, Object>();
			map13.put(task_simple_key[0], "客户电话");
			map13.put(task_simple_key[1], task.getBuyerPhone_Incept());
			list.add(map13);
			
			Map<String, Object> map111 = new HashMap<String, Object>();
			map111.put(task_simple_key[0], "其他电话");
			map111.put(task_simple_key[1], task.getBuyerTel_Incept());
			list.add(map111);
			
			Map<String, Object> map12 = new HashMap<String, Object>();
			map12.put(task_simple_key[0], "客户地址");
			// The address is stored as returned, with no trimming or formatting.
			String addres=task.getBuyerFullAddress_Incept();
			map12.put(task_simple_key[1], addres);
			list.add(map12);

			
		}
		return list;
	}
	
}
