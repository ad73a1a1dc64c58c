/*
 * Lets a user fill in and send a parts request tied to a work order, with pictures attached.
 * onCreate sets up the views, then the listeners, then the data, in that order. Choosing a work
 * order through TaskActivity fills the order number, the product type and the single-entry brand
 * and subcategory spinners. The picture grid is fed by a photo picker and a preview screen, whose
 * results rewrite the shared imageItems list in place. submit checks the required fields,
 * compresses each picture and posts everything as one request; if the server accepts it, the
 * receiver contact details are stored in preferences and every activity in ActivityList is closed.
 * A WebView below the form loads a server page chosen by the user's company and user ids.
 */
package com.veldarel.ifwApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.branoto.collection.KeyValuePair;
import com.branoto.util.CommonUtils;
import com.branoto.util.FileUtils;
import com.veldarel.ifwApp.inter.IDialog;
import com.image.activity.PhotoMainActivity;
import com.image.util.CompressImageUtils;
import com.nui.multiphotopicker.adapter.ImagePublishAdapter;
import com.nui.multiphotopicker.model.ImageItem;
import com.jalvilio.beans.Task;
import com.jalvilio.beans.User;
import com.jalvilio.connections.AsyncHttpClient;
import com.jalvilio.connections.AsyncHttpResponseHandler;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.connections.RequestParams;
import com.jalvilio.dial.WaitDialog2;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PartsApplyActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "PartsApplyActivity";
	
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them to tell a chosen
	 * work order (100) from a photo pick (1000) and a return from the preview screen (1001).
	 */
	private final int SELECT_TASK_CODE = 100;
	/**
	 * Name of the private preferences file that keeps the last receiver name, phone and address.
	 * initData reads it, and saveShare writes it only after the server accepts a request.
	 */
	private final String PARTS_APPLY_SHARE = "parts_apply_share";
	private ImageView part_apply_select_taskid;
	private Spinner  parts_apply_brand,parts_apply_small_type;
	private EditText parts_apply_taskid,
			         parts_apply_category,
			         parts_apply_number,
			         parts_apply_describe,
			         parts_apply_user_name,
			         parts_apply_user_phone,
			         parts_apply_receive_address;
	private LinearLayout parts_apply_infor_lin;
	private WebView webview;
	private SharedPreferences sharedPreferences = null;
	
	final int SELECT_IMAGE = 1000;
	private ImagePublishAdapter imagePublishAdapter;
	/**
	 * Static, so one list is shared by every instance of the class. initData replaces it with a
	 * fresh ArrayList, and the adapter and all result handlers change that same object. onDestroy
	 * sets it to null, which is why getImagesSize checks for null.
	 */
	private static List<ImageItem> imageItems = null;
	final int DELETE_IMAGE = 1001;
	private GridView gridview;
	
	private Button apply_submit_btn;
	private Task task;
	private User user;
	private ProgressDialog progressDialog;
	
	
	/**
	 * Each filled array holds only the one pair taken from the chosen task, so its spinner offers
	 * no other choice. The big-category array and adapter are never filled here.
	 */
	private KeyValuePair []  breedArray,bigCategoryArray,smallCategoryArray;
	private ArrayAdapter<KeyValuePair>  breedAdapter,bigCategoryAdapter,smallCategoryAdapter;
	
	
	
	/**
	 * Values sent with the request. They are set only from a task, either the one passed in at
	 * start or the one returned by TaskActivity, and stay null or zero until then.
	 */
	private String breed,bigCategory
	         ,smallCategory;
	private int breedId,bigCategoryId
	          ,smallCategoryId;
	
	
	private IDialog iDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.title = "配件申请"; 
		super.setContentView(R.layout.activity_parts_apply);
		super.onCreate(savedInstanceState);
		// Registered so that an accepted submit can close this and every other listed activity;
		// onDestroy removes it again.
		ActivityList.addActivity(this);
		
		// A task picked before the screen was recreated comes back as if the caller had passed it.
		if (savedInstanceState != null) {
			getIntent().putExtra("TaskDetailed", savedInstanceState.getSerializable("TaskDetailed"));
		}
		// initView must run first, because setListener and initData both use the views and the
		// wait dialog it sets up.
		initView();
		setListener();
		initData();
		
		
		// The application's window manager is handed to setConfigCallback here, and onDestroy
		// clears it again by passing null.
		WindowManager wm = (WindowManager)this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		setConfigCallback(wm);
	  
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The task comes back to onCreate through the intent extra. The pictures are refilled in
		// onRestoreInstanceState, which Android calls after onCreate has built the empty list; the
		// cast holds because initData builds an ArrayList.
		outState.putSerializable("imageItems", (Serializable) imageItems);
		outState.putSerializable("TaskDetailed", task);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Refilled in place: the adapter holds the list that initData made.
		List<ImageItem> saved = (List<ImageItem>) savedInstanceState.getSerializable("imageItems");
		if (saved != null) {
			imageItems.addAll(saved);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen with RESULT_OK, the same as the title logo does. Returning true
		// stops the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			this.setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Counts 0 for a null list, as after onDestroy. The grid uses this count to find the
	 * add-picture cell: with three pictures, positions 0 to 2 open a preview and position 3 opens
	 * the picker.
	 */
	private int getImagesSize() {
		return (imageItems ==  null) ?  0: imageItems.size();
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initData() {
		sharedPreferences = getSharedPreferences(PARTS_APPLY_SHARE, Activity.MODE_PRIVATE);
		// Receiver details saved from the last accepted request prefill the form. If a task is
		// present, later in this method its waiter name replaces the saved name.
		parts_apply_user_name.setText(sharedPreferences.getString("receiv_name", ""));
		parts_apply_user_phone.setText(sharedPreferences.getString("receiv_phone", ""));
		parts_apply_receive_address.setText(sharedPreferences.getString("receiv_address", ""));
		
	
		// user must be non-null here, because its ids build the page address below and submit
		// sends it as the handler.
		user = DataClass.getUser(getApplicationContext());
		
		imageItems = new ArrayList<ImageItem>();
		 //回调会更新适配器，所以这里，让适配器持有的数据集合，与回调方法持有的是同一个对象
        imagePublishAdapter = new ImagePublishAdapter(this, imageItems);
       
    	
		gridview.setSelector(new ColorDrawable(0));
		gridview.setAdapter(imagePublishAdapter);
		
		
		

		WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
		// The page is chosen by the type, company id and user id in the query string; JavaScript
		// is turned on before it loads.
		String url = HttpRequest.URL+"page.aspx?type=applymine&comid="+user.getCompanyID()+"&uid="+user.getID();
		webview.loadUrl(url);
		
		
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// The wait dialog shown at each page start is closed half a second after the page
				// finishes.
				iDialog.delayDismiss(500);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				iDialog.show();
				super.onPageStarted(view, url, favicon);
			}
		});
			
		
		// Set by the caller, or restored from saved state in onCreate. When it is absent, the info
		// panel stays hidden and the order fields stay empty until a task is chosen.
		task = (Task) getIntent().getSerializableExtra("TaskDetailed");
		if(task != null){
			parts_apply_infor_lin.setVisibility(View.VISIBLE);
			parts_apply_taskid.setText(String.valueOf(task.getID()));
			parts_apply_category.setText(task.getProductType());
			parts_apply_user_name.setText(task.getWaiterName());
			
			// The task's id strings must hold decimal integers, since parseInt throws
			// NumberFormatException on anything else; for example, "12" gives 12. onActivityResult
			// repeats the same conversion, so a change here usually belongs there too.
			breedId = Integer.parseInt(task.getProductBreedID());
			breed = task.getProductBreed();
			
			KeyValuePair breedKeyValuePair = new KeyValuePair(task.getProductBreedID(),breed);
			breedArray = new KeyValuePair[]{ breedKeyValuePair};
		    breedAdapter = new ArrayAdapter<KeyValuePair>(this,android.R.layout.simple_spinner_item,breedArray);
		    breedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    parts_apply_brand.setAdapter(breedAdapter);
		    
		    bigCategoryId = Integer.parseInt(task.getProductClassify1ID());
			// Only the big-category id comes from the task; its name is sent as an empty string.
			bigCategory= "";
			
			smallCategoryId = Integer.parseInt(task.getProductClassify2ID());
			smallCategory = task.getProductClassify();
			
		
			KeyValuePair smallCateKeyValuePair = new KeyValuePair(task.getProductClassify2ID(),smallCategory);
			smallCategoryArray = new KeyValuePair[]{smallCateKeyValuePair};
			smallCategoryAdapter = new ArrayAdapter<KeyValuePair>(this,android.R.layout.simple_spinner_item,smallCategoryArray);
			smallCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			parts_apply_small_type.setAdapter(smallCategoryAdapter);
		}
		
		
	}
	
	private void setListener(){
		part_apply_select_taskid.setOnClickListener(this);
		apply_submit_btn.setOnClickListener(this);
		parts_apply_taskid.setOnClickListener(this);
		title_logo.setOnClickListener(this);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click does nothing while cu.isDouble() returns true; onClick opens with the
				// same check.
				if(!cu.isDouble()){
					if (position == getImagesSize()) {//点击添加图片按钮
						openImageMainActivity();
					} else {//跳转到图片预览
						Intent intent = new Intent(PartsApplyActivity.this, ImageZoomActivity.class);
						// The preview gets the whole list plus the tapped index and answers with
						// DELETE_IMAGE. Its "list" extra then replaces the contents of imageItems.
						intent.putExtra("image_list", (Serializable) imageItems);
						intent.putExtra("current_img_position", position);
						startActivityForResult(intent, DELETE_IMAGE);
					}
				}
				
			}
		});
	}
	
	private void openImageMainActivity() {
		Intent intent = new Intent(this,PhotoMainActivity.class);
		//传递参数
	    if(imageItems != null && imageItems.size()>0){
	    	ArrayList<String> arrayList = new ArrayList<String>();
	    	for (ImageItem imageItem:imageItems) {
	    		arrayList.add(imageItem.sourcePath);
			}
	    	intent.putStringArrayListExtra("imageList", arrayList);
	    }
		startActivityForResult(intent,SELECT_IMAGE);
	}
	
	
	private void initView() {
		// The submit dialog cannot be closed by a touch outside it, so it stays up until a
		// response or failure callback dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交...");
		progressDialog.setTitle("提示信息");
		progressDialog.setCanceledOnTouchOutside(false);
		parts_apply_infor_lin = (LinearLayout) super.findViewById(R.id.parts_apply_infor_lin);
		// Hidden until a task is known; both initData and the task result make it visible.
		parts_apply_infor_lin.setVisibility(View.GONE);
		part_apply_select_taskid = (ImageView) super.findViewById(R.id.part_apply_select_taskid);
		parts_apply_taskid = (EditText) super.findViewById(R.id.parts_apply_taskid);
		parts_apply_category = (EditText) super.findViewById(R.id.parts_apply_category);
		parts_apply_number = (EditText) super.findViewById(R.id.parts_apply_number);
		parts_apply_describe = (EditText) super.findViewById(R.id.parts_apply_describe);
		parts_apply_user_name = (EditText) super.findViewById(R.id.parts_apply_user_name);
		parts_apply_user_phone = (EditText) super.findViewById(R.id.parts_apply_user_phone);
		parts_apply_receive_address = (EditText) super.findViewById(R.id.parts_apply_receive_address);
		parts_apply_brand = (Spinner) super.findViewById(R.id.parts_apply_brand);
		parts_apply_small_type = (Spinner) super.findViewById(R.id.parts_apply_small_type);
		gridview = (GridView) super.findViewById(R.id.gridview);
		apply_submit_btn = (Button) super.findViewById(R.id.apply_submit_btn);
		webview = (WebView) super.findViewById(R.id.webview);
		
		
		// Created before initData registers the WebView callbacks that show and dismiss it.
		iDialog = new WaitDialog2();
		iDialog.create(this);
		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onClick(View v) {
		if(cu.isDouble())return;
		switch (v.getId()) {
		// Both the order number field and the picker icon open the task picker.
		case R.id.parts_apply_taskid:
			//选择任务
			selectTask();
			break;
		case R.id.part_apply_select_taskid:
			//选择任务
			selectTask();
			break;
		case R.id.apply_submit_btn:
			//提交申请信息
			submit();
			break;
		case R.id.title_logo:
			this.setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	//选择任务
	private void selectTask(){
		Intent intent = new Intent();
		intent.setClass(this, TaskActivity.class);
		// TaskActivity is asked, in selection mode, to list tasks in state DWC. The chosen task
		// comes back under "TaskDetailed" with SELECT_TASK_CODE.
		intent.putExtra("StateType", Task.StateType.DWC);
		intent.putExtra("selectTask", true);
		startActivityForResult(intent, SELECT_TASK_CODE);
	}
	
	private void submit(){
		final String taskId = parts_apply_taskid.getText().toString();
		// Required fields are checked in screen order, and the first empty one stops the submit
		// with its own message. The description is optional and may be sent empty.
		if(CommonUtils.isEmpty(taskId)){
			showToast("请选择工单...");
			return;
		}
		final String productType = parts_apply_category.getText().toString();
		if(CommonUtils.isEmpty(productType)){
			showToast("请输入产品类型...");
			return;
		}
		final String number = parts_apply_number.getText().toString();
		if(CommonUtils.isEmpty(number)){
			showToast("请输入申请数量...");
			return;
		}
		final String receivName = parts_apply_user_name.getText().toString();
		if(CommonUtils.isEmpty(receivName)){
			showToast("请输入收货人...");
			return;
		}
		final String receivPhone = parts_apply_user_phone.getText().toString();
		if(CommonUtils.isEmpty(receivPhone)){
			showToast("请输入联系电话...");
			return;
		}
		final String receivAddress = parts_apply_receive_address.getText().toString();
		if(CommonUtils.isEmpty(receivAddress)){
			showToast("请输入收货地址...");
			return;
		}
		// The button is disabled and the dialog shown before the request goes out; every response
		// path below turns the button back on.
		apply_submit_btn.setEnabled(false);
		progressDialog.show();
		//申请说明
		final String describe = parts_apply_describe.getText().toString();
		
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		// The task's to-user becomes the request's from-user and the task's from-user becomes the
		// to-user, while the signed-in user is recorded as the handler.
		params.put("fromuserid", task.getToUserID());
		params.put("fromusername",task.getToUserName());
		params.put("touserid", task.getFromUserID());
		params.put("tousername", task.getFromUserName());
		params.put("handlerid", user.getID());
		params.put("handlername", user.getName());
		params.put("taskid", taskId);
		
		// Ids go as ints and names as strings. Both come from the fields set from the task, not
		// from the spinners' current selection.
		params.put("breedid", breedId);
		params.put("breed", breed);
		
		params.put("bigcateid", bigCategoryId);
		params.put("bigcate", bigCategory);
		params.put("smallcateid", smallCategoryId);
		params.put("smallcate", smallCategory);
		params.put("producttype", productType);
		params.put("number", number);
		params.put("describe", describe);
		params.put("receivname", receivName);
		params.put("receivphone", receivPhone);
		params.put("receivaddress", receivAddress);
		
		Log.i(TAG, "fromuserid:" + task.getToUserID());
		Log.i(TAG, "fromusername:" + task.getToUserName());
		Log.i(TAG, "touserid" + task.getFromUserID());
		Log.i(TAG, "tousername:" + task.getFromUserName());
		Log.i(TAG, "handlerid:" + user.getID());
		Log.i(TAG, "handlername:" + user.getName());
		Log.i(TAG, "taskid:" + taskId);
		
		Log.i(TAG, "breedid:" + breedId);
		Log.i(TAG, "breed:" + breed);
		Log.i(TAG, "bigcateid:" + bigCategoryId);
		Log.i(TAG, "bigcate:" + bigCategory);
		Log.i(TAG, "smallcateid" + smallCategoryId);
		Log.i(TAG, "smallcate:" + smallCategory);
		Log.i(TAG, "producttype:" + productType);
		Log.i(TAG, "number:" + number);
		Log.i(TAG, "describe:" + describe);
		Log.i(TAG, "receivname:" + receivName);
		Log.i(TAG, "receivphone:" + receivPhone);
		Log.i(TAG, "receivaddress:" + receivAddress);
		
		Toast.makeText(this, "fromuserid:" + task.getToUserID(), Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "fromusername:" + task.getToUserName(), Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "touserid" + task.getFromUserID(), Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "tousername:" + task.getFromUserName(), Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "handlerid:" + user.getID(), Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "handlername:" + user.getName(), Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "taskid:" + taskId, Toast.LENGTH_SHORT).show();
		
		Toast.makeText(this, "breedid:" + breedId, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "breed:" + breed, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "bigcateid:" + bigCategoryId, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "bigcate:" + bigCategory, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "smallcateid" + smallCategoryId, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "smallcate:" + smallCategory, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "producttype:" + productType, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "number:" + number, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "describe:" + describe, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "receivname:" + receivName, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "receivphone:" + receivPhone, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "receivaddress:" + receivAddress, Toast.LENGTH_SHORT).show();
		
		  
		if(imageItems != null){
			// Each picture is compressed to fit 800 by 800 and sent as profile_picture plus its
			// index, with its original file name under fileName plus the same index. A picture
			// that raises FileNotFoundException is skipped while the index still advances; for
			// example, if the second of three fails, the parts are numbered 0 and 2.
			for (int j = 0; j < imageItems.size(); j++) {
				try {
					File imgFile = new File(imageItems.get(j).sourcePath);
					File backFile = CompressImageUtils.compressImageToFile(imageItems.get(j).sourcePath, 800, 800, CompressImageUtils.ZoomType.FixAll);
					params.put("fileName" + j, imgFile.getName());
					params.put("profile_picture" + j, backFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
            }
		}
		
		client.post(HttpRequest.URL+"/apply.ashx?action=applysubmit",params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressDialog.dismiss();
				// The body is read as JSON holding state and msg. If parsing fails, state stays
				// empty, so the not-accepted branch runs and shows the empty msg.
				String res = new String(responseBody);
				String state = "";
				String msg = "";
				try {
					JSONObject jsonObject = new JSONObject(res);
					Toast.makeText(PartsApplyActivity.this,res,Toast.LENGTH_SHORT).show();
					state = jsonObject.getString("state");
					msg = jsonObject.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
					apply_submit_btn.setEnabled(true);
				} 
				// A state of "1" means the request was accepted. The receiver details are kept for
				// next time, the directory at CompressImageUtils.BACKUPS_PATH is deleted, and
				// every activity in ActivityList is finished, this one included.
				if (state.equals("1")) {
					showToast(msg);
					saveShare(receivName,receivPhone,receivAddress);
					FileUtils.deleteFile(new File(CompressImageUtils.BACKUPS_PATH));
					//关闭所有窗体
					ActivityList.finishAllActivity();
					apply_submit_btn.setEnabled(true);
			    }else{
			    	showToast(msg);
					apply_submit_btn.setEnabled(true);
			    }
				 
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// A transport or HTTP error dismisses the dialog and turns the button back on, so
				// the user can send again.
				progressDialog.dismiss();
				showToast("上传图片失败");
				apply_submit_btn.setEnabled(true);
				Log.e("上传图片", error.toString());
			}
		});
		
		
		
	}
	private void showToast(String content){
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode,int resultCode,android.content.Intent data) {
		// Only RESULT_OK results are handled; any other result leaves the form as it was. The base
		// class gets every result afterwards.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case SELECT_TASK_CODE:
				// A returned task replaces the current one and refills the same fields and
				// spinners that initData fills.
				task = (Task) data.getExtras().getSerializable("TaskDetailed");
				if(task != null){
					breedId = Integer.parseInt(task.getProductBreedID());
					breed = task.getProductBreed();
					KeyValuePair breedKeyValuePair = new KeyValuePair(task.getProductBreedID(),breed);
					breedArray = new KeyValuePair[]{ breedKeyValuePair};
				    breedAdapter = new  ArrayAdapter<KeyValuePair>(this,android.R.layout.simple_spinner_item,breedArray);
				    parts_apply_infor_lin.setVisibility(View.VISIBLE);
				    parts_apply_taskid.setText(String.valueOf(task.getID()));
					parts_apply_category.setText(task.getProductType());
					parts_apply_user_name.setText(task.getWaiterName());
					breedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				    parts_apply_brand.setAdapter(breedAdapter);
				    
				    bigCategoryId = Integer.parseInt(task.getProductClassify1ID());
					bigCategory="";
					
					smallCategoryId = Integer.parseInt(task.getProductClassify2ID());
					smallCategory = task.getProductClassify();
					KeyValuePair smallCateKeyValuePair = new KeyValuePair(task.getProductClassify2ID(),smallCategory);
					smallCategoryArray = new KeyValuePair[]{smallCateKeyValuePair};
					smallCategoryAdapter = new ArrayAdapter<KeyValuePair>(this,android.R.layout.simple_spinner_item,smallCategoryArray);
					smallCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					parts_apply_small_type.setAdapter(smallCategoryAdapter);
				}
				break;
			case SELECT_IMAGE://返回图片
                if (data != null) { 
                    List<String> imagePaths = data.getStringArrayListExtra("imageList");  
                    // A missing or empty path list leaves the current pictures untouched;
                    // otherwise the list is rebuilt in the picker's order. The grid is redrawn in
                    // onResume, which runs after this result.
                    if(imagePaths != null && imagePaths.size()>0){
                    	imageItems.clear();
                    	for (String path : imagePaths) {
                    		ImageItem imageItem = new ImageItem();
                    		imageItem.sourcePath = path;
                    		imageItems.add(imageItem);
						}
                    }
                }
				break;
			case DELETE_IMAGE:
				// The preview's remaining items replace the list's contents in place, so the
				// adapter keeps the same object.
				List<ImageItem> remaining = (List<ImageItem>) data.getSerializableExtra("list");
		        if (remaining != null) {
		        	imageItems.clear();
		        	for (ImageItem imageItem : remaining) {
						imageItems.add(imageItem);
					}
		        }
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveShare(String name,String phone,String address){
		// The keys match those that initData reads, and commit writes them synchronously.
		SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		editor.putString("receiv_name", name);
		editor.putString("receiv_phone", phone);
		editor.putString("receiv_address", address);
		editor.commit();
	}
	
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The result handlers change imageItems without notifying the adapter, so the grid is
		// redrawn whenever the screen comes back.
		imagePublishAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		super.onResume();
		imagePublishAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		// References are dropped and the WebView torn down before the base class runs. Because the
		// list is static, nulling imageItems also affects any other instance.
		user = null;
		progressDialog = null;
		imageItems = null;
		imagePublishAdapter = null;
		breedAdapter = bigCategoryAdapter = smallCategoryAdapter = null;
		breedArray = bigCategoryArray = smallCategoryArray = null;
		breed = bigCategory = smallCategory = null;
		sharedPreferences = null;
		task = null;
		iDialog = null;
		webview.removeAllViews();
		webview.destroy();
		webview = null;
		
		// Clears the window manager that onCreate set.
		setConfigCallback(null);
		ViewGroup view = (ViewGroup)getWindow().getDecorView();
		view.removeAllViews();
		
		super.onDestroy();
		System.gc();
		ActivityList.removeActivity(this);
	}
	
	// Sets the window manager held by WebView's static config callback via reflection; failures are ignored
    public   void   setConfigCallback(WindowManager   windowManager)    {
        Field   field;
        try    {
                // The lookup goes from the WebView field mWebViewCore, to that type's
                // mBrowserFrame, to its static sConfigCallback. If any of these fields is absent,
                // the lookup throws and the catch turns the call into a no-op.
                field   =   WebView.class.getDeclaredField("mWebViewCore");
                field   =   field.getType().getDeclaredField("mBrowserFrame");
                field   =   field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                Object   configCallback   =   field.get(null);
                // With no callback object yet, there is nothing to update.
                if   (null   ==   configCallback)    {
                        return;
                }
                field   =   field.getType().getDeclaredField("mWindowManager");
                field.setAccessible(true);
                field.set(configCallback,   windowManager);
              
        }    catch   (Exception   e)    {

        }
}
}
