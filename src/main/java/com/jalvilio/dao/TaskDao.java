/*
 * Client for the server's task handler. It lists tasks, accepts, refuses or revisits them, edits
 * the address, product type, buy time and visit time, records completion, and reads or adds
 * feedback messages. Each method builds a query string or form body from its arguments, sends it
 * with a fresh com.jalvilio HttpRequest, and either returns the raw reply or reads it into a
 * result. Most write actions count as successful only when the reply is exactly 1. IOException
 * from the transport reaches the caller in every method except getFinishRequire.
 */
package com.jalvilio.dao;

import com.veldarel.ifwApp.utils.JsonHelper;
import com.jalvilio.beans.FeedBackInfo;
import com.jalvilio.beans.ResponseInfo;
import com.jalvilio.beans.Task;
import com.jalvilio.beans.User;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.responseinfo.TaskInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务操作类
 *
 */
public class TaskDao {
	
	/**
	 * Created when the class loads and shared through getInstance; the class keeps no other state.
	 */
	private static TaskDao instance = new TaskDao();
	
	public static TaskDao getInstance()
	{
		return instance;
	}
	
	//得到完成任务的要求
    public String getFinishRequire(int comid)
    {
    	// Unlike the other methods, this one catches IOException, prints it and returns the empty
    	// string; otherwise the raw reply text is returned unchanged.
    	String url  = HttpRequest.URL+"/Common.ashx?action=get_finish_require&comid="+comid;
    	String result = "";
    	
    	try {
			result = com.branoto.net.HttpRequest.sendGet(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return result;
    }
	
	/**
	 * 向服务器请求任务列表
	 * @param user 传入当前用户对象，从用户对象中获取公司ID，用户ID等
	 * @param state 0：代抢任务，4：完成，6：未完成
	 * @param page 页码
	 * @param query 查询关键字
	 * @return 任务列表，当返回null时，表示没有数据，而不是网络错误
	 * @throws IOException
	 */
	public TaskInfo getTaskList(User user, Integer state,Integer page,String query) throws IOException 
	{
		Integer comid = user.getCompanyID();
		Integer uid = user.getID();
		// query is escaped as UTF-8 before the URL is built; a null query throws
		// NullPointerException here, before any request is sent.
		String encodedQuery=URLEncoder.encode(query,"utf-8");
		TaskInfo taskInfo = null;
		String url = HttpRequest.URL+"/Task.ashx?action=getlist"+
				"&comid="+comid+
				"&uid="+uid+
				"&state="+state+
				"&page="+page+
				"&query="+encodedQuery+
				"&provinceid="+user.getProvinceID()+
				"&cityid="+user.getCityID()+
				"&districtid="+user.getDistrictID();
		HttpRequest httpRequest = new HttpRequest();
		String result = httpRequest.sendGet(url);
		// An empty reply skips parsing and leaves taskInfo null.
		if (!result.equals(""))
		{
			try
			{	
				ResponseInfo serverInfo = null;
				ArrayList<Task> arrayList = new ArrayList<Task>();
				taskInfo = new TaskInfo();
				// The reply must be a JSON object holding a task array and a response-info array.
				// getJSONArray throws when either key is missing, and the outer catch then returns
				// null.
				JSONObject json = new JSONObject(result);
				JSONArray taskArray = json.getJSONArray("task");
				JSONArray infoArray = json.getJSONArray(ResponseInfo.Key.ResponseInfoTable);
				if(infoArray==null)
				{
				}
				else
				{
					serverInfo = new ResponseInfo();
			    	// The paging and message fields come from the first entry of the info array.
			    	// If that array is empty or the entry lacks any of the four keys, the whole
			    	// call returns null.
			    	try
			    	{
			    		serverInfo.setMessage(infoArray.getJSONObject(0).getString(ResponseInfo.Key.Message));
			    		serverInfo.setPageCount(infoArray.getJSONObject(0).getString(ResponseInfo.Key.PageCount));
			    		serverInfo.setPageNow(infoArray.getJSONObject(0).getString(ResponseInfo.Key.PageNow));
			    		serverInfo.setPageRowCount(infoArray.getJSONObject(0).getString(ResponseInfo.Key.PageRowCount));
			    	}
			    	catch(Exception e)
			    	{
			    		return null;
			    	}
				}
				// Every field below is read with a required getter. One task that is missing a key
				// or holds the wrong type makes the outer catch discard the whole list and return
				// null.
				for (int i = 0; taskArray != null && i < taskArray.length(); i++) 
				{
					Task task = new Task();
					JSONObject p = taskArray.getJSONObject(i);
					task.setID(p.getInt("ID"));
					task.setFromUserID(p.getInt("FromUserID"));
					task.setFromUserName(p.getString("FromUserName"));
					task.setFromUserPhone(p.getString("FromUserPhone"));
					task.setFromUserType(p.getInt("FromUserType"));
					task.setToUserID(p.getInt("ToUserID"));
					task.setToUserName(p.getString("ToUserName"));
					task.setTitle_Incept(p.getString("Title_Incept"));
					task.setBuyerPhone_Incept(p.getString("BuyerPhone_Incept"));
					task.setBuyerFullAddress_Incept(p.getString("BuyerFullAddress_Incept"));
					task.setIsFree(p.getBoolean("IsFree"));
					task.setBuyerName(p.getString("BuyerName"));
					task.setBuyerPhone(p.getString("BuyerPhone"));
					task.setBuyerTel(p.getString("BuyerTel"));
					task.setBuyerProvince(p.getString("BuyerProvince"));
					task.setBuyerCity(p.getString("BuyerCity"));
					task.setBuyerDistrict(p.getString("BuyerDistrict"));
					task.setBuyerTown(p.getString("BuyerTown"));
					task.setBuyerAddress(p.getString("BuyerAddress"));
					task.setPrice(p.getDouble("Price"));
					task.setPriceAdvice(p.getDouble("PriceAdvice"));
					task.setPayMoney(p.getDouble("PayMoney"));
					task.setPayMoneyIncept(p.getDouble("PayMoneyIncept"));
					task.setIsPayOnline(p.getBoolean("IsPayOnline"));
					task.setPostscript(p.getString("Postscript"));
					task.setWaiterName(p.getString("WaiterName"));
					task.setRefuseRemark(p.getString("RefuseRemark"));
					task.setFinishRemark(p.getString("FinishRemark"));
					task.setFinishVoucher(p.getString("FinishVoucher"));
					task.setBacktrackRemark(p.getString("BacktrackRemark"));
					task.setUnfinishedRemark(p.getString("UnfinishedRemark"));
					task.setBuyerCommentStr(p.getString("BuyerCommentStr"));
					task.setToTo(p.getString("ToTo"));
					task.setAddMoney(p.getDouble("AddMoney"));
					task.setAddMoneyReason(p.getString("AddMoneyReason"));
					task.setBuyTimeStr(p.getString("BuyTimeStr"));
					task.setExpectantTimeStr(p.getString("ExpectantTimeStr"));
					task.setServiceClassify(p.getString("ServiceClassify"));
					task.setProductBreed(p.getString("ProductBreed"));
					task.setProductClassify(p.getString("ProductClassify"));
					task.setProductType(p.getString("ProductType"));
					task.setPayment(p.getString("Payment"));
					task.setBarCode(p.getString("BarCode"));
					task.setState(p.getInt("State"));
					task.setStateStr(p.getString("StateStr"));
					task.setAddTime(p.getString("AddTime"));
					task.setProductBreedID(p.getString("ProductBreedID"));
					task.setProductClassify1ID(p.getString("ProductClassify1ID"));
					task.setProductClassify2ID(p.getString("ProductClassify2ID"));
					task.setOrderNumber(p.getString("OrderNumber"));
					arrayList.add(task);
				}
				// serverInfo is stored as it is, and the tasks keep the reply's order; an empty
				// task array yields a TaskInfo with an empty list.
				taskInfo.setResponseInfo(serverInfo);//设置返回数据
				taskInfo.setTasks(arrayList);
			}
			catch(Exception e)
			{
				return null;
			}
			
		}
		return taskInfo;
	}
	
	/**
	 * 发送抢单命令，得到服务器返回结果
	 * @param taskId 任务ID
	 * @param companyId 公司ID
	 * @param userId 用户ID
	 * @param waiterName 服务工程师姓名
	 * @param waiterPhone 服务工程师电话
	 * @param remark 抢单时的留言
	 * @return 抢单是否成功
	 * @throws IOException
	 */
	public Boolean receive(int taskId, int companyId, int userId, int waiterId, String waiterName, String waiterPhone,String remark) throws IOException {
		String url = HttpRequest.URL+"/Task.ashx?action=receive";
		// Ids are sent as numbers and the text fields through encode. Success is only a reply
		// equal to 1, so any other text, including 1 with surrounding whitespace, counts as
		// failure.
		String param = "id=" + taskId +		
					   "&comid=" + companyId +
					   "&uid=" + userId +
					   "&wid=" + waiterId +
					   "&wname=" + encode(waiterName) +
					   "&wphone=" + encode(waiterPhone) +
					   "&remark=" + encode(remark);	
		HttpRequest httpRequest = new HttpRequest();
		String result = httpRequest.sendPost(url, param);
		if (result.equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * 发送拒单命令，得到服务器返回结果
	 * @param taskId 任务ID
	 * @param companyId 公司ID
	 * @param userId 用户ID
	 * @param reason 拒绝留言
	 * @return 判断拒单是否成功
	 * @throws IOException
	 */
	public Boolean refuse(int taskId, int companyId, int userId, String reason) throws IOException {
		String url = HttpRequest.URL+"/Task.ashx?action=refuse";
		String param = "id=" + taskId +
					   "&comid=" + companyId +
					   "&uid=" + userId +
					   "&reason=" + encode(reason);
		
		HttpRequest httpRequest = new HttpRequest();
		String result = httpRequest.sendPost(url, param);
		// Same success rule as receive: the reply must be exactly 1.
		if (result.equals("1")) {
			return true;
		}
		return false;
	}

    /**
     * 更新 完成 任务
     * @param taskID
     * @param WaiterName
     * @param FinishTime
     * @param BarCode
     * @param BrokenReason
     * @param WorkPostscript
     * @return
     */
    public String updateFinishTask(String taskID,String WaiterName,String FinishTime,String BarCode,String BrokenReason,String WorkPostscript) throws IOException {
        // The action travels in the form body, not the URL: the URL ends at ?, and the body starts
        // with &action=updateFinish. The reply text is returned without comparison for the caller
        // to read.
        String actionURL = HttpRequest.URL + "/Task.ashx?";
        String param = "&action=updateFinish" +
                "&taskID=" + taskID +
                "&WaiterName=" + encode(WaiterName) +
                "&FinishTime=" + encode(FinishTime) +
                "&BarCode=" + encode(BarCode) +
                "&BrokenReason=" + encode(BrokenReason) +
                "&WorkPostscript=" + encode(WorkPostscript);

        HttpRequest httpRequest = new HttpRequest();
        String result = httpRequest.sendPost(actionURL, param);

        return result;
    }

	/**
	 * 发送回访命令，得到服务器返回结果
	 * @param taskId 任务ID
	 * @param companyId 公司ID
	 * @param userId 用户ID
	 * @param reason 回访留言
	 * @return 判断回访是否成功
	 * @throws IOException
	 */
	public Boolean backtrack(int taskId, int companyId, int userId, String reason) throws IOException {
		// Posts the revisit reason; returns true only for a reply of exactly 1.
		String url = HttpRequest.URL+"/Task.ashx?action=backtrack";
		String param = "id=" + taskId +
					   "&comid=" + companyId +
					   "&uid=" + userId +
					   "&reason=" + encode(reason);
		
		HttpRequest httpRequest = new HttpRequest();
		String result = httpRequest.sendPost(url, param);
		
		if (result.equals("1")) {
			return true;
		}
		return false;
	}


	/**
	 * 上门时间的修改
	 * @param taskID 订单ID
	 * @param time1 上门时间1
	 * @param time2 上门时间2
	 * @return 服务器返回结果
	 * @throws IOException
	 */
	public String upTaskOrderTime( String taskID,String time1,String time2 ) throws IOException {
		String actionURL = HttpRequest.URL + "/Task.ashx?";
		// taskID, time1 and time2 are put into the body without escaping, so they must already be
		// form-safe. As in updateFinishTask, the action rides in the body and the raw reply is
		// returned.
		String param = "&action=upExpectantTime" +
				"&time1=" +time1+
				"&taskId="+taskID+
				"&time2="+time2;

		HttpRequest httpRequest = new HttpRequest();
		String result = httpRequest.sendPost(actionURL, param);
		return result;
	}
	//修改地址
	public Boolean upDetailAddress(int taskId, String handler,int userId,String  address) throws IOException {
		// The handler and address go through encode; the user id is sent here as user_id, not as
		// uid as in receive.
		String url = HttpRequest.URL+"/Task.ashx?action=up_detail_address";
		String param = "id=" + taskId +
				"&handler=" + encode(handler) +
				"&user_id=" + userId +
				"&address=" + encode(address);
		
		HttpRequest httpRequest = new HttpRequest();
		String result = httpRequest.sendPost(url, param);
		if (result.equals("1")) {
			return true;
		}
		return false;
	}
	//修改产品类型
	public Boolean upProductType(int taskId, String handler,int userId,String  productType) throws IOException {
		// Same shape as upDetailAddress, with the value sent under productType.
		String url = HttpRequest.URL+"/Task.ashx?action=up_product_type";
		String param = "id=" + taskId +
				"&handler=" + encode(handler) +
				"&user_id=" + userId +
				"&productType=" + encode(productType);
		
		HttpRequest httpRequest = new HttpRequest();
		String result = httpRequest.sendPost(url, param);
		if (result.equals("1")) {
			return true;
		}
		return false;
	}
	//修改购买时间
	public Boolean upBuyTime(int taskId, String handler,int userId,String  buyTime) throws IOException {
		// Same shape again, with the purchase time sent under buyTime and escaped, so a time
		// containing spaces or colons arrives intact.
		String url = HttpRequest.URL+"/Task.ashx?action=up_buy_time";
		String param = "id=" + taskId +
				"&handler=" + encode(handler) +
				"&user_id=" + userId +
				"&buyTime=" + encode(buyTime);
		
		HttpRequest httpRequest = new HttpRequest();
		String result = httpRequest.sendPost(url, param);
		if (result.equals("1")) {
			return true;
		}
		return false;
	}
	/**
	 * 发送抢单命令，得到服务器返回结果
	 * @param taskId 任务ID
	 * @param companyId 公司ID
	 * @param userId 用户ID
	 * @param provinceID 省份ID
	 * @param cityID 城市ID
	 * @param districtID 县城ID
     * @return 服务器返回的抢单结果
	 */
	public String grabSign(int taskId, int companyId, int userId,String provinceID,String cityID,String districtID) throws IOException {
		// The region ids are strings joined into the body without escaping. The reply is returned
		// raw instead of being reduced to a Boolean as receive does.
		String url = HttpRequest.URL+"/Task.ashx?action=grabsign";
		String param = "id=" + taskId +
				"&comid=" + companyId +
				"&uid=" + userId +
				"&provinceid=" + provinceID +
				"&cityid=" + cityID +
				"&districtid=" + districtID;
		HttpRequest httpRequest = new HttpRequest();
		String result = httpRequest.sendPost(url, param);
		return result;
	}
	/**
	 * 查询当前用户反馈信息的数量
	 * @param taskid 任务的ID
	 * @param userid 用户的ID
	 * @return 当前反馈信息的数量
	 * @throws IOException
	 */
	public int getFeedbackCount(int taskid,int userid) throws IOException {
		String url = HttpRequest.URL+"/Task.ashx?action=getfeedbackcount&taskid="+taskid+"&touserid="+userid;
		String result = "";
		int count = 0;
		
		// An empty reply counts as zero feedback. Any other reply must be a plain integer, since
		// Integer.parseInt throws NumberFormatException, which is not caught here.
		result = new HttpRequest().sendGet(url);//返回反馈信息的数量
		if(!result.equals("")){
			count = Integer.parseInt(result);
		}
		
		return count;
	}
	/**
	 * 请求获取反馈信息
	 * @param taskid 任务的ID
	 * @return 当前任务下的反馈信息列表
	 * @throws IOException
	 */
	public List<FeedBackInfo> getFeedbackList(int taskid) throws IOException {
		String url = HttpRequest.URL+"/Task.ashx?action=getfeedbacklist&taskid="+taskid;
		List<FeedBackInfo> feedBackList = null;
		String result = "";
		
		result = new HttpRequest().sendGet(url);//返回反馈信息列表
		// An empty reply gives null rather than an empty list; otherwise JsonHelper from
		// com.veldarel parses the JSON array into FeedBackInfo objects.
		if(!result.equals("")){
			feedBackList = JsonHelper.parseArray(result,FeedBackInfo.class);
		}
		
		return feedBackList;
	}
	/**
	 * 增加当前的反馈信息
	 * @param taskid 任务的ID
	 * @param touserid 接收信息的人的ID
	 * @param tousername 接收信息的人的姓名
	 * @param fromuserid 发送信息的人的ID
	 * @param fromusername 发送信息的人的姓名
	 * @param content 留言内容
	 * @return 留言是否添加成功
	 */
	public boolean addFeedback(int taskid,int touserid,String tousername,int fromuserid,String fromusername,String content) throws IOException {
		// Everything travels in the GET query. The names and content use the one-argument
		// URLEncoder.encode, which, unlike encode, throws NullPointerException on null and uses
		// the platform default charset.
		String url = HttpRequest.URL+"/Task.ashx?action=feedbackadd&taskid="+taskid+"&touserid="+touserid+"&tousername="+
				URLEncoder.encode(tousername)+"&fromuserid="+fromuserid+"&fromusername="+URLEncoder.encode(fromusername)+
				"&content="+URLEncoder.encode(content);
		boolean value = false;
		String result = "";
		
		result = new HttpRequest().sendGet(url);//返回服务端的值
		if(result.equals("1")){
			value = true;
		}
		return value;
	}
	/**
	 * 短信电话通知
	 * @param taskid 当前电话的id
	 * @param waitername 电话的联系人
	 * @param phone 电话
	 * @return 是否短信电话通知成功
	 * @throws IOException
	 */
	public boolean addPhoneMessage(int taskid,String waitername, String phone) throws IOException {
		// waitername and phone go through encode; the call succeeds only when the reply is exactly
		// 1.
		String url = HttpRequest.URL+"/Task.ashx?action=callphone&taskId="+taskid+"&waitername="+encode(waitername)+"&phone="+ encode(phone);
		boolean value = false;
		String result = "";
		//返回服务端的值
		result = new HttpRequest().sendGet(url);
		if(result.equals("1")){
			value = true;
		}
		return value;
	}

	/**
	 * A value for a form or query, escaped; null is sent as the text "null", as before.
	 */
	private static String encode(String value) throws IOException {
		// URLEncoder turns a space into + and other reserved characters into percent-escaped UTF-8
		// bytes, so a&b becomes a%26b and a value cannot split the form into extra fields.
		return URLEncoder.encode(String.valueOf(value), "utf-8");
	}
	
}
