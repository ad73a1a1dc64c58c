/*
 * Collects the finishing data for one work order and posts it, with the chosen photos, to the
 * server. onCreate reads the Task and service type from the Intent, binds the input fields in
 * finishDialInit, pulls pending picks from SelectImages in initData and builds the photo grid in
 * initView. The static mDataList is shared by the grid adapter, the picker and viewer results,
 * saved state and the upload; between onCreate and onDestroy it is only cleared and refilled,
 * never reassigned. finishTask checks the confirmation code and the service-type rules, then sends
 * a multipart request and finishes with RESULT_OK when the server answers 1.
 */
package com.veldarel.ifwApp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoto.util.FileUtils;
import com.image.activity.PhotoMainActivity;
import com.image.util.CompressImageUtils;
import com.nui.multiphotopicker.adapter.ImagePublishAdapter;
import com.nui.multiphotopicker.model.ImageItem;
import com.nui.multiphotopicker.model.SelectImages;
import com.jalvilio.beans.Task;
import com.jalvilio.connections.AsyncHttpClient;
import com.jalvilio.connections.AsyncHttpResponseHandler;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.connections.RequestParams;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;
import com.jalvilio.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/**
 * 完成工单
 */
public class TaskFinishActivity extends BaseActivity implements View.OnClickListener{
	
	/** 选择图片 **/
	final int SELECT_IMAGE = 1000;
	/** 删除图片 **/
	final int DELETE_IMAGE = 1001;

	/**
	 * The grid adapter built in initView over mDataList; notifyDataChanged refreshes it, so it
	 * must exist before onResume runs.
	 */
	private ImagePublishAdapter mAdapter;

	/**
	 * Static, so the list is shared across instances; onCreate gives it a fresh ArrayList and
	 * onDestroy sets it to null.
	 */
	public static List<ImageItem> mDataList = null;
	private GridView mGridView;
	private Button task_finish_back_Button;
	private Button task_finishTaskButton;
	private LinearLayout task_finish_money;
	private EditText task_finish_money_value;
	private EditText finishtimeEditText = null;
	private EditText task_finish_barcode_value = null;
	private EditText task_finish_taskPostscript_value = null;
	private EditText task_finish_BrokenPhenomenon_value = null;
	private EditText task_finish_pjgh_value = null;
	private EditText et_task_make_sure_code = null;
	private TextView task_back_Button = null;
	private Button task_finish_scannerBt = null;
	/**
	 * The order passed under TaskDetailed; it stays null when that extra is not a Task.
	 */
	private Task task = null;
	/**
	 * Shown while the finish request runs; the response callbacks null-check it because onDestroy
	 * clears it.
	 */
	private ProgressDialog progressDialog = null;
	/**维修类型*/
	private String repairType = "";
	/**服务类型*/
	private String serviceType;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		// The action-bar home item closes the screen; any other item goes to the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "完成工单";
		setContentView(R.layout.activity_task_finish);
		super.onCreate(savedInstanceState);
		// Built once here and reused for every submit; touching outside it does not dismiss it.
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setTitle("提示信息");
		progressDialog.setMessage("正在提交...");
		progressDialog.setCanceledOnTouchOutside(false);
		task_finishTaskButton = (Button) findViewById(R.id.task_finishTaskButton);
		task_finishTaskButton.setOnClickListener(this);
		task_finish_back_Button = (Button) findViewById(R.id.task_finish_back_Button);
		task_finish_back_Button.setOnClickListener(this);
		task_finish_pjgh_value = (EditText) findViewById(R.id.task_finish_pjgh_value);
		et_task_make_sure_code = (EditText) findViewById(R.id.et_task_make_sure_code);
		task_finish_money = (LinearLayout) findViewById(R.id.task_finish_money);
		task_finish_money_value = (EditText) findViewById(R.id.task_finish_money_value);
		// Created before initData and initView, which add to it and hand it to the adapter.
		mDataList = new ArrayList<>();
		Intent intent = getIntent();
		Object extra = intent.getSerializableExtra("TaskDetailed");
		if(extra instanceof Task) task = (Task) extra;
		Bundle bundle = getIntent().getExtras();
		// Defaults to "" so the contains() checks in finishTask work when the extra is absent.
		serviceType = bundle.getString("servicetype", "");
		// finishDialInit must run before initView and finishTask, which read the fields it looks
		// up.
		finishDialInit();
		/* 获取图片 */
		initData();
		initView();
		ActivityList.addActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list is saved so the chosen photos come back in onRestoreInstanceState after the
		// activity is recreated.
		outState.putSerializable("mDataList", (Serializable) mDataList);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved photos refill the list that onCreate made, which the adapter holds.
		List<ImageItem> saved = (List<ImageItem>) savedInstanceState
				.getSerializable("mDataList");
		if (saved != null) {
			mDataList.addAll(saved);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.task = null;
		this.mAdapter = null;
		this.progressDialog = null;
		this.serviceType = null;
		this.mDataList = null;
		repairType = null;
		// Removing every child of the decor view detaches the layout from the window once the base
		// teardown has run.
		ViewGroup view = (ViewGroup) this.getWindow().getDecorView(); 
		view.removeAllViews(); 
		ActivityList.removeActivity(this);
		System.gc();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from another screen picks up images left in SelectImages.nowSelect and
		// redraws the grid.
		initData();
		notifyDataChanged();
	}

	/** 获取图片 **/
	private void initData() {
		// Moves pending picks from the shared SelectImages.nowSelect into mDataList and clears the
		// source, so the same picks are not added again on the next onRestart.
		List<ImageItem> selectImages = SelectImages.nowSelect;
		if (selectImages != null) {
			mDataList.addAll(selectImages);
			SelectImages.nowSelect.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid each time the screen returns to the front; mAdapter exists by then
		// because initView runs in onCreate.
		notifyDataChanged();
	}

	public void initView() {
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImagePublishAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!cu.isDouble()) {
					// A position equal to the photo count, such as 3 with three photos, opens the
					// picker; positions 0 to 2 open the viewer on that photo.
					if (position == getDataSize()) {
						// 没有选择图片，去选取图片
						openImageMainActivity();
					} else {
						// 查看相片
						Intent intent = new Intent(TaskFinishActivity.this,
								ImageZoomActivity.class);
						intent.putExtra("image_list",
								(Serializable) mDataList);
						intent.putExtra("current_img_position",
								position);
						// The viewer answers under DELETE_IMAGE with the photos still kept, which
						// onActivityResult puts back into the list.
						startActivityForResult(intent, DELETE_IMAGE);
					}
				}
			}
		});
		// Only the exact values 保内 and 保外 change the price row; any other repair type leaves its
		// visibility as the layout set it.
		repairType= task.getRepairType();
		if (repairType.equals("保内")) {
			task_finish_money.setVisibility(View.GONE);
		}
		if (repairType.equals("保外")) {
			task_finish_money.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes the current source paths as imageList so the picker can show them; with no photos the
	 * extra is left out.
	 */
	private void openImageMainActivity() {
		Intent intent = new Intent(this, PhotoMainActivity.class);
		if (mDataList != null && mDataList.size() > 0) {
			ArrayList<String> urls = new ArrayList<String>();
			for (ImageItem imageItem : mDataList) {
				urls.add(imageItem.sourcePath);
			}
			intent.putStringArrayListExtra("imageList", urls);
		}
		startActivityForResult(intent, SELECT_IMAGE);
	}

	private int getDataSize() {
		// Zero when the list is null, as it is after onDestroy.
		return mDataList == null ? 0 : mDataList.size();
	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
		} else {
			for (int i = s.length() - 1; i > 0; i--) {
				s.charAt(i);
			}
		}
		return path;
	}

	/** 二维码扫描接收数据标志 **/
	private static final int SCANNING_REQUEST_CODE = 2;

	/**
	 * 重写onActivityResult()方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理二维码扫描结果
		if (requestCode == SCANNING_REQUEST_CODE) // 处理扫描结果（在界面上显示）
		{
			// A successful scan writes the returned result text into the barcode field; a
			// cancelled scan changes nothing.
			if (resultCode == RESULT_OK) {
				String code = data.getStringExtra("result");
				task_finish_barcode_value.setText(code);
			}
		}
		// The switch still runs after a scan result, but SCANNING_REQUEST_CODE matches none of its
		// cases.
		switch (requestCode) {
		// 选择图片
		case SELECT_IMAGE:
			if (data != null) {
				List<String> imageList = data
						.getStringArrayListExtra("imageList");
				// An empty or missing imageList keeps the old photos; a non-empty one replaces
				// them all, because the picker was given the current paths to start from.
				if (imageList != null && imageList.size() > 0) {
					mDataList.clear();
					for (String path : imageList) {
						ImageItem item = new ImageItem();
						item.sourcePath = path;
						mDataList.add(item);
					}
				}
				notifyDataChanged();
			}
			break;
		// 查看相片
		case DELETE_IMAGE:
			List<ImageItem> remaining = (List<ImageItem>) data
					.getSerializableExtra("list");
			// A null list keeps the photos as they were; otherwise the kept photos replace the
			// whole list.
			if (remaining != null) {
				mDataList.clear();
				for (ImageItem item : remaining) {
					mDataList.add(item);
				}
				notifyDataChanged();
			}
			break;
		}
	}

	/**
	 * 通知图片列表刷新
	 */
	private void notifyDataChanged() {
		// Needs mAdapter from initView, so it can only be called between initView and onDestroy.
		mAdapter.notifyDataSetChanged();
	}

	// 初始化完成工单输入控件
	private void finishDialInit() {
		finishtimeEditText = (EditText) findViewById(R.id.task_finish_finishtime_value);
		task_finish_barcode_value = (EditText) findViewById(R.id.task_finish_barcode_value);
		task_finish_BrokenPhenomenon_value = (EditText) findViewById(R.id.task_finish_BrokenPhenomenon_value);
		task_finish_taskPostscript_value = (EditText) findViewById(R.id.task_finish_taskPostscript_value);
		task_finishTaskButton = (Button) findViewById(R.id.task_finishTaskButton);
		task_finish_scannerBt = (Button) findViewById(R.id.task_finish_scannerBt);
		task_back_Button = (TextView) findViewById(R.id.task_finish_back_Button);

		task_finishTaskButton.setOnClickListener(this);
		task_finish_scannerBt.setOnClickListener(this);
		task_back_Button.setOnClickListener(this);
		finishtimeEditText.setOnClickListener(this);
		// The finish time starts as the current time formatted by Tools.getDateForString; the date
		// picker can overwrite it.
		finishtimeEditText.setText(Tools.getDateForString(System.currentTimeMillis()));
	}

	// 提交完成工单结果
	private void finishTask() {
		Integer taskID = task.getID();
		String FinishTime = "" + finishtimeEditText.getText();
		String BarCode = "" + task_finish_barcode_value.getText();
		String WorkPostscript = "" + task_finish_taskPostscript_value.getText();
		String BrokenReason = "" + task_finish_BrokenPhenomenon_value.getText(); 
		String Change = "" + task_finish_pjgh_value.getText(); 
		// An empty finish time falls back to now, so the request always carries one.
		if (FinishTime.equals("")) FinishTime = Tools.getDateForString(System.currentTimeMillis());
		// The checks run in order and only the first failing one is shown: confirmation code, then
		// a fault reason for service types containing 维修, then at least one photo for those
		// containing 安装; a type containing both must pass both.
		if (et_task_make_sure_code.getText() == null
				|| et_task_make_sure_code.getText().toString() == null
				|| et_task_make_sure_code.getText().toString().equals("")) {
			Toast.makeText(this, "请向用户索取验证码填写", Toast.LENGTH_SHORT).show();
		} else if (serviceType.contains("维修") && BrokenReason.equals("")) {
			Toast.makeText(this, "请填写故障原因", Toast.LENGTH_SHORT).show();
		} else if (serviceType.contains("安装") && (mDataList == null || mDataList.size() == 0)) {
			Toast.makeText(this, "请添加现场拍照图片", Toast.LENGTH_SHORT).show();
		} else {
			// The button is disabled and the dialog shown before the request so a second tap
			// cannot start another submit; the price error and both callbacks turn it back on.
			task_finishTaskButton.setEnabled(false);
			progressDialog.show();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", taskID);
			// The company and user IDs both come from the stored user returned by
			// DataClass.getUser.
			params.put("comid", DataClass.getUser(getApplicationContext()).getCompanyID());
			params.put("uid", DataClass.getUser(getApplicationContext()).getID());
			params.put("finishTime", FinishTime);
			params.put("productCode", BarCode);
			params.put("reason", BrokenReason);
			params.put("change", Change);
			params.put("remark", WorkPostscript);
			params.put("randNum", et_task_make_sure_code.getText().toString());

			// Price is sent only for 保外 with a non-empty field; text that is not a number, such
			// as a lone point, sends nothing and asks for a proper amount.
			if (repairType.equals("保外")&&task_finish_money_value.getText()!=null&&!task_finish_money_value.getText().toString().equals("")) {
				try {
					params.put("price", Double.parseDouble(task_finish_money_value.getText().toString()));
				} catch (NumberFormatException e) {
					task_finishTaskButton.setEnabled(true);
					progressDialog.dismiss();
					Toast.makeText(this, "请输入正确金额！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (mDataList != null) {
				// Parts are numbered from 1 and the index advances only after a photo is added;
				// with photos a, b, c where compressing b throws FileNotFoundException, a is sent
				// as fileName1 and profile_picture1 and c as fileName2 and profile_picture2.
				int fileIndex=1;
				for (ImageItem item : mDataList) {
					try {
						File imgFile = new File(item.sourcePath);
						// The compressed copy is what gets uploaded, while the name sent is the
						// original file's.
						File file = CompressImageUtils.compressImageToFile(item.sourcePath, 800, 800,CompressImageUtils.ZoomType.FixAll);// 缩小图片
						params.put("fileName" + fileIndex, imgFile.getName());
						params.put("profile_picture" + fileIndex, file);
						fileIndex++;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

			client.post(HttpRequest.URL + "/Task.ashx?action=finish", 
						params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					task_finishTaskButton.setEnabled(true);
					// The dialog is gone when the screen closed before the answer came.
					if (progressDialog != null) progressDialog.dismiss();
					// Success means a response body of exactly 1; any other body, including an
					// empty one, counts as failure and keeps the screen open for another try.
					if (new String(responseBody).equals("1")) {
						Toast.makeText(TaskFinishActivity.this, "操作成功！",
								Toast.LENGTH_SHORT).show();
						// On success the folder at CompressImageUtils.BACKUPS_PATH is deleted and
						// RESULT_OK tells the caller the order is finished.
						FileUtils.deleteFile(new File(CompressImageUtils.BACKUPS_PATH));
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(TaskFinishActivity.this, "操作失败！",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// Any request failure re-enables the button and shows the same message,
					// whatever the cause was.
					task_finishTaskButton.setEnabled(true);
					if (progressDialog != null) progressDialog.dismiss();
					Toast.makeText(TaskFinishActivity.this, "上传图片失败",
							Toast.LENGTH_SHORT).show();
					error.printStackTrace();
				}
			});
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker opens on the current date, not on the date already in the field.
		final Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						// The picker's month is zero-based, so month 2 and day 5 are written as
						// year-3-5, with no zero padding.
						finishtimeEditText.setText(year + "-" + (month + 1) + "-"
								+ dayOfMonth);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}

	@Override
	public void onClick(View v) {
		if (!cu.isDouble()) {
			switch (v.getId()) {
			case R.id.task_finish_finishtime_value:
				// showDialog(0) goes through onCreateDialog, which builds the date picker whatever
				// id it gets.
				this.showDialog(0);
				break;
			case R.id.task_finish_scannerBt:
				Intent intent = new Intent();
				intent.setClass(this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The scanner's answer comes back in onActivityResult under SCANNING_REQUEST_CODE.
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
				break;
			case R.id.task_finishTaskButton:
				finishTask();
				break;
			case R.id.task_finish_back_Button:
				finish();
				break;
			default:
				break;
			}
		}
	}

}
