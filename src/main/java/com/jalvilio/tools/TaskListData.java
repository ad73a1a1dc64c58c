/*
 * Turns a Task into an ordered list of label/value rows for a two-column list view. Each row is a
 * map with two entries keyed by task_simple_key: index 0 holds a fixed Chinese label, and index 1
 * holds the matching Task field. The list order is the display order, 16 rows in all, from the
 * work-order number to the customer address.
 */
package com.jalvilio.tools;

import com.jalvilio.beans.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListData
{
	/**
	 * Public and mutable: replacing an entry changes the keys used by every later call, and the
	 * keys must match those the list's adapter binds.
	 */
	public static String task_simple_key[] = {"tvTitle", "tvValue"};
	
	/**
	 * A null task returns null rather than an empty list, so callers must handle null.
	 */
	public static List<? extends Map<String, ?>> getData(Task task)
	{
		List<Map<String, Object>> list = null;
		if (task != null)
		{	
			list = new ArrayList<Map<String, Object>>();
			// Each row gets its own HashMap, so changing one row never affects another.
			Map<String, Object> idRow = new HashMap<String, Object>();
			idRow.put(task_simple_key[0], "工单号");
			// Values are stored exactly as the getters return them, null included.
			idRow.put(task_simple_key[1], task.getID());
			list.add(idRow);
			
			Map<String, Object> titleRow = new HashMap<String, Object>();
			titleRow.put(task_simple_key[0], "标题");
			titleRow.put(task_simple_key[1], task.getTitle_Incept());
			list.add(titleRow);
			
			Map<String, Object> expectantTimeRow = new HashMap<String, Object>();
			expectantTimeRow.put(task_simple_key[0], "预约日期");
			// This row and the purchase-time row use the getters with the Str suffix, while the
			// add-time row stores whatever getAddTime returns.
			expectantTimeRow.put(task_simple_key[1], task.getExpectantTimeStr());
			list.add(expectantTimeRow);
			
			Map<String, Object> postscriptRow = new HashMap<String, Object>();
			postscriptRow.put(task_simple_key[0], "业务备注");
			postscriptRow.put(task_simple_key[1], task.getPostscript());
			list.add(postscriptRow);
			
			Map<String, Object> priceRow = new HashMap<String, Object>();
			priceRow.put(task_simple_key[0], "收费明细");
			priceRow.put(task_simple_key[1], task.getPrice());
			list.add(priceRow);
			
			Map<String, Object> waiterRow = new HashMap<String, Object>();
			waiterRow.put(task_simple_key[0], "服务人员");
			waiterRow.put(task_simple_key[1], task.getWaiterName());
			list.add(waiterRow);
			
			Map<String, Object> addTimeRow = new HashMap<String, Object>();
			addTimeRow.put(task_simple_key[0], "添加时间");
			addTimeRow.put(task_simple_key[1], task.getAddTime());
			list.add(addTimeRow);
			
			Map<String, Object> serviceClassifyRow = new HashMap<String, Object>();
			serviceClassifyRow.put(task_simple_key[0], "服务类型");
			serviceClassifyRow.put(task_simple_key[1], task.getServiceClassify());
			list.add(serviceClassifyRow);
			
			Map<String, Object> repairTypeRow = new HashMap<String, Object>();
			repairTypeRow.put(task_simple_key[0], "保修性质");
			repairTypeRow.put(task_simple_key[1], task.getRepairType());
			list.add(repairTypeRow);
			
			Map<String, Object> breedRow = new HashMap<String, Object>();
			breedRow.put(task_simple_key[0], "产品品牌");
			breedRow.put(task_simple_key[1], task.getProductBreed());
			list.add(breedRow);
			
			Map<String, Object> classifyRow = new HashMap<String, Object>();
			classifyRow.put(task_simple_key[0], "产品类型");
			classifyRow.put(task_simple_key[1], task.getProductClassify());
			list.add(classifyRow);
			
			Map<String, Object> buyTimeRow = new HashMap<String, Object>();
			buyTimeRow.put(task_simple_key[0], "购买时间");
			buyTimeRow.put(task_simple_key[1], task.getBuyTimeStr());
			list.add(buyTimeRow);
			
			Map<String, Object> buyerNameRow = new HashMap<String, Object>();
			buyerNameRow.put(task_simple_key[0], "客户姓名");
			buyerNameRow.put(task_simple_key[1], task.getBuyerName());
			list.add(buyerNameRow);

			Map<String, Object> buyerPhoneRow = new HashMap<String, Object>();
			buyerPhoneRow.put(task_simple_key[0], "客户电话");
			// Both phone rows and the address row use the _Incept getters, as the ID and title
			// rows do.
			buyerPhoneRow.put(task_simple_key[1], task.getBuyerPhone_Incept());
			list.add(buyerPhoneRow);
			
			Map<String, Object> buyerTelRow = new HashMap<String, Object>();
			buyerTelRow.put(task_simple_key[0], "其他电话");
			buyerTelRow.put(task_simple_key[1], task.getBuyerTel_Incept());
			list.add(buyerTelRow);
			
			Map<String, Object> addressRow = new HashMap<String, Object>();
			addressRow.put(task_simple_key[0], "客户地址");
			addressRow.put(task_simple_key[1], task.getBuyerFullAddress_Incept());
			list.add(addressRow);

			
		}
		// Holds all 16 rows when a task was given, otherwise null.
		return list;
	}
	
}
