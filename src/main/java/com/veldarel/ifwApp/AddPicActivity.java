/*
 * Shows a task's existing pictures and uploads newly picked ones. In onCreate a background thread
 * fetches the task's picture URLs, downloads each bitmap, squares it, and posts it to MyHandler,
 * which appends it to beforeList and reveals the ll_addBefore section. Newly picked pictures live
 * in mDataList, which mGridView shows with an add cell after the last item. The picker's result
 * replaces that list, ImageZoomActivity's result replaces it, and onRestart appends
 * SelectImages.nowSelect. Submit compresses each picked file and posts them all in one multipart
 * request. Both lists are static, built in initView and nulled in onDestroy, so initView must run
 * before anything touches them.
 */
package com.veldarel.ifwApp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.branoto.util.FileUtils;
import com.veldarel.ifwApp.bean.DownPicUrl;
import com.veldarel.ifwApp.utils.PicUtil;
import com.veldarel.ifwApp.utils.RefreshListViewHeightUtil;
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
import com.jalvilio.dao.PicDao;
import com.jalvilio.resourse.ActivityList;
import com.jalvilio.resourse.DataClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class AddPicActivity extends BaseActivity {
	/**
	 * Static so the static MyHandler can reach it directly; each entry is one downloaded picture
	 * with key "imageView" holding a Bitmap and "del" holding a drawable id, the two keys the
	 * SimpleAdapter maps.
	 */
	public static List<Map<String, Object>> beforeList = null;
	/**
	 * ImagePublishAdapter holds this same list object, so it is refilled with clear and add rather
	 * than reassigned, followed by notifyDataChanged.
	 */
	public static List<ImageItem> mDataList = null;
	private SimpleAdapter beforeAdapter;
	private GridView beforeGrid;
	private MyHandler handler;
	/**
	 * Request codes that onActivityResult uses to tell the picker's result from the zoom screen's
	 * result.
	 */
	private final int SELECT_IMAGE = 1000;
	private final int DELETE_IMAGE = 1001;
	/**
	 * Message codes sent from the loader thread to MyHandler.
	 */
	private final static int DOWNLOAD_PIC = 0x001;
	private final static int SHOW_PIC = 0x002;
	private GridView mGridView;
	private ImagePublishAdapter mAdapter;
	private Task task;
	private Button btn_submit, btn_cancel;
	private LinearLayout ll_addBefore;
	private RefreshListViewHeightUtil rlvhu = RefreshListViewHeightUtil
			.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// title and the layout are set before super.onCreate because BaseActivity.onCreate reads
		// title and looks up the header views in this layout.
		title = "添加图片";
		setContentView(R.layout.activity_add_pic);
		super.onCreate(savedInstanceState);
		// The task's ID is used both in the picture download and in the upload URL.
		task = (Task) getIntent().getSerializableExtra("taskDetail");

		initView();
		addListener();
		ActivityList.addActivity(this);
		handler = new MyHandler(this);
		final MyHandler pictures = handler;
		// Downloads the existing pictures off the main thread. Each picture goes to the handler,
		// which adds it to beforeList on the main thread unless the screen has closed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PicDao picDao = PicDao.getInstance();
				ArrayList<DownPicUrl> list = picDao.getImageUrls(DataClass
						.getUser(AddPicActivity.this.getApplicationContext())
						.getCompanyID(), task.getID());
				// With no URLs the loader ends without sending a message, so the before section
				// keeps its layout visibility.
				if (list == null || list.size() <= 0) {
					return;
				}
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> cell = new HashMap<String, Object>();
					// Entries with an empty file URL are skipped. Each other entry sends SHOW_PIC
					// and then DOWNLOAD_PIC, so three pictures send six messages, and only the
					// first SHOW_PIC changes visibility.
					if (!list.get(i).getFileUrl().equals("")) {
						Bitmap bitmap = picDao
								.returnBitMap(HttpRequest.PICURL
										+ "/upload/voucher/finish/"
										+ list.get(i).getFileUrl());
						Bitmap squareBit = PicUtil.toSquareCorner(
								AddPicActivity.this, bitmap, 125);
						cell.put("imageView", squareBit);
						cell.put("del", android.R.drawable.ic_delete);
						pictures.sendEmptyMessage(SHOW_PIC);// 控制显示before模块
						pictures.obtainMessage(DOWNLOAD_PIC, cell).sendToTarget();
					}
				}
			}
		}).start();
	}

	private void addListener() {
		// 这里是对GridView的item点击的设置
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 通过mAdapter里面的不同来判断哪个position是一个+号

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// cu.isDouble() drops a tap that comes too soon after the last one.
						if (cu.isDouble()) {
							return;
						}
						// The adapter draws one cell past the data as the add cell: with 3
						// pictures, positions 0 to 2 open the zoom view and position 3 opens the
						// picker.
						if (position == getDataSize()) {
							openImageMainActivity();
						} else {
							Intent intent = new Intent(AddPicActivity.this,
									ImageZoomActivity.class);
							// The zoom screen gets the whole list plus the tapped index; its
							// returned "list" comes back under DELETE_IMAGE and replaces
							// mDataList.
							intent.putExtra("image_list", (Serializable) mDataList);
							intent.putExtra("current_img_position", position);
							startActivityForResult(intent, DELETE_IMAGE);
						}
					}
				});
		// Both buttons route to onClick below.
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves both lists under the keys that onRestoreInstanceState reads back.
		outState.putSerializable("beforeList", (Serializable) beforeList);
		outState.putSerializable("mDataList", (Serializable) mDataList);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// beforeList is restored only when it is null.
		if (beforeList == null) {
			beforeList = (List<Map<String, Object>>) savedInstanceState
					.getSerializable("beforeList");
		}
		// The saved pictures refill the list that initView made, which the adapter holds.
		List<ImageItem> saved = (List<ImageItem>) savedInstanceState
				.getSerializable("mDataList");
		if (saved != null) {
			// The saved items are appended without clearing first.
			mDataList.addAll(saved);
		}
	}

	private void openImageMainActivity() {
		Intent intent = new Intent(this, PhotoMainActivity.class);
		// Sends the current paths so the picker starts with them already chosen; whatever it
		// returns replaces mDataList.
		if (mDataList != null && mDataList.size() > 0) {
			// 避免使用同一个List
			ArrayList<String> list = new ArrayList<String>();
			for (ImageItem imageItem : mDataList) {
				list.add(imageItem.sourcePath);
			}
			intent.putStringArrayListExtra("imageList", list);
		}
		startActivityForResult(intent, SELECT_IMAGE);
	}

	private int getDataSize() {
		// Reports 0 once onDestroy has nulled the list.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's onClick has an empty body.
		super.onClick(v);
		int id = v.getId();
		switch (id) {

		case R.id.btn_submit:
			// submit() returns as soon as the request is started, so finish() runs before the
			// server answers.
			submit();
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.title_logo:
			finish();
			break;
		default:
			break;
		}
	}

	private void submit() {
		RequestParams params = new RequestParams();
		if (mDataList != null) {
			// Fields are numbered from 1, so two pictures give fileName1/profile_picture1 and
			// fileName2/profile_picture2; i advances only after a successful compression, so a
			// failed file leaves no gap.
			int i = 1;
			for (ImageItem item : mDataList) {
				try {
					File imgFile = new File(item.sourcePath);
					// The copy is resized to 800 by 800 with FixAll; the original file's name is
					// sent as fileName and the compressed copy as the file.
					File backFile = CompressImageUtils.compressImageToFile(
							item.sourcePath, 800, 800,
							CompressImageUtils.ZoomType.FixAll);
					params.put("fileName" + i, imgFile.getName());
					params.put("profile_picture" + i, backFile);
					i++;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(HttpRequest.URL + "/task.ashx?action=uploadtaskfile&taskid="
				+ task.getID() + "&comid="
				+ DataClass.getUser(getApplicationContext()).getCompanyID(),
				params, new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only a body of exactly "1" counts as success, which deletes the
						// compression backup folder; any other body shows the failure toast.
						if (new String(responseBody).equals("1")) {
							Toast.makeText(AddPicActivity.this, "上传图片成功！", Toast.LENGTH_SHORT)
									.show();
							FileUtils.deleteFile(new File(
									CompressImageUtils.BACKUPS_PATH));
							finish();
						} else {
							Toast.makeText(AddPicActivity.this, "上传图片失败！", Toast.LENGTH_SHORT)
									.show();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(AddPicActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
						error.printStackTrace();
					}
				});
	}

	private void initView() {
		ll_addBefore = (LinearLayout) findViewById(R.id.ll_addBefore);
		mGridView = (GridView) findViewById(R.id.gridview);
		beforeGrid = (GridView) findViewById(R.id.beforeGrid);
		// Each onCreate replaces the static lists with fresh ones before the adapters are built on
		// them.
		mDataList = new ArrayList<ImageItem>();
		beforeList = new ArrayList<Map<String, Object>>();
		mAdapter = new ImagePublishAdapter(this, mDataList);
		// Maps "imageView" to iv_before and "del" to iv_delete_pic in each cell.
		beforeAdapter = new SimpleAdapter(this, beforeList,
				R.layout.item_before_upload, new String[] { "imageView", "del" },
				new int[] { R.id.iv_before, R.id.iv_delete_pic });
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mAdapter);
		// 加载图片
		beforeAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// SimpleAdapter does not bind a Bitmap by default, so this sets it on the
				// ImageView and returns true; any other value, such as the "del" drawable id,
				// returns false and falls back to the default binding.
				boolean flag = false;
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					flag = true;
				}
				return flag;
			}
		});
		beforeGrid.setAdapter(beforeAdapter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Picks up pictures left in SelectImages.nowSelect; initData clears that list afterwards
		// so the same pictures are not appended on the next restart.
		initData();
		notifyDataChanged();
	}

	private void notifyDataChanged() {
		mAdapter.notifyDataSetChanged();
		// Re-measures the grid's height after every content change.
		rlvhu.setGridViewHeightFix(mGridView);
	}

	private void initData() {
		List<ImageItem> incomingDataList = SelectImages.nowSelect;
		if (incomingDataList != null) {
			mDataList.addAll(incomingDataList);
			SelectImages.nowSelect.clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityList.removeActivity(this);
		mAdapter = null;
		beforeAdapter = null;
		mDataList = null;
		beforeList = null;
		// Drops any SHOW_PIC/DOWNLOAD_PIC still queued, so they are not handled after the adapters
		// are nulled, and any the loader sends later.
		handler.removeCallbacksAndMessages(null);
		// With activity null, any message handled after this point is ignored by MyHandler's null
		// check.
		handler.activity = null;
		handler = null;
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_IMAGE:
			// A non-empty path list replaces mDataList; an empty or missing list leaves it
			// unchanged, but the grid is refreshed whenever data is present.
			if (data != null) {
				List<String> imageList = data
						.getStringArrayListExtra("imageList");
				if (imageList != null && imageList.size() > 0) {
					mDataList.clear();
					for (String path : imageList) {
						ImageItem imageItem = new ImageItem();
						imageItem.sourcePath = path;
						mDataList.add(imageItem);
					}
				}
				notifyDataChanged();
			}
			break;
		case DELETE_IMAGE:
			List<ImageItem> remaining = (List<ImageItem>) data
					.getSerializableExtra("list");
			if (remaining != null) {
				// Copies the returned items into the same list object the adapter holds.
				mDataList.clear();
				for (ImageItem item : remaining) {
					this.mDataList.add(item);
				}
				notifyDataChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 静态的Handler类
	 * 
	 */
	private static class MyHandler extends Handler {
		/**
		 * Set to null in onDestroy.
		 */
		private AddPicActivity activity;

		public MyHandler(AddPicActivity activity) {
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activity != null) {
				if (msg.what == AddPicActivity.DOWNLOAD_PIC) {
					beforeList.add((Map<String, Object>) msg.obj);
					// After adding the cell, the grid's height is re-measured so the new row
					// shows.
					activity.beforeAdapter.notifyDataSetChanged();
					activity.beforeAdapter.notifyDataSetInvalidated();
					activity.rlvhu.setGridViewHeightFix(activity.beforeGrid);
				} else if (msg.what == AddPicActivity.SHOW_PIC) {
					if (activity.ll_addBefore.getVisibility() == View.GONE) {
						activity.ll_addBefore.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
