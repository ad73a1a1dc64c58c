/*
 * Lets the user pick images from the device's JPEG, PNG and GIF images and returns the chosen file
 * paths to the caller under "imageList". A background thread queries MediaStore newest first and
 * fills mGroupMap with an all-images group plus one group per parent directory name. It then posts
 * INIT_IMAGE_OK to MyHandler, which builds the grid and the folder list on the main thread.
 * Selection lives as checked flags on ImageInfo objects shared by the all-images list and the
 * folder lists. Sending, previewing and then sending, or taking a photo all end in confirm, and
 * the last shown folder is stored in preferences for the next launch.
 */
package com.image.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.image.adapter.ImageAdapter;
import com.image.adapter.ImageFolderAdapter;
import com.image.bean.ImageFolderInfo;
import com.image.bean.ImageInfo;
import com.image.util.ImageContants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class PhotoMainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ImageAdapter.RadioButtonClickListener{

	GridView gridView;
	ImageAdapter imageAdapter;
	Button photo_main_send, photo_main_look;
	ImageView photo_main_activity_back;
	TextView photo_main_cur_photo_name;
	private LinearLayout photo_main_list_linea;
	private ListView photo_main_list;

	/**
	 * Keys are ALL_IMAGE and each image's parent directory name, which is only the last path
	 * segment, so two directories both named "Camera" share one group. Insertion order puts
	 * ALL_IMAGE first, then folders in the order their newest image appears.
	 */
	private LinkedHashMap<String, List<ImageInfo>> mGroupMap = new LinkedHashMap<String, List<ImageInfo>>();
	final String ALL_IMAGE = "all_image";
	/**
	 * Key of the group shown in the grid. saveShare persists it, and getNormalFolder restores it.
	 */
	private String photoFolderName = ALL_IMAGE;
	List<ImageInfo> imageList = new ArrayList<ImageInfo>();
	List<ImageFolderInfo> imageFolderBeans = new ArrayList<ImageFolderInfo>();
	boolean isSelectImageFolder = false;
	/**
	 * Display label for the ALL_IMAGE key. initImageFolder maps the key to this label, and
	 * onItemClick maps it back.
	 */
	final String ALL_IMAGE_STRING = "图片和视频";
	SharedPreferences sharedPreferences = null;
	private ClickUtil cu = ClickUtil.getInstance();
	private MyHandler handler = new MyHandler(this);
	ImageFolderAdapter imageFolderAdapter = null;
	/**
	 * Request codes that onActivityResult uses to tell the preview screen's result from the
	 * camera's result.
	 */
	private final int LOOK_PHOTO = 1999;
	/**
	 * Row of the folder list drawn as checked, kept in step with the adapter's check index.
	 */
	int currFolderPosition = 0;
	private final int TAKE_PICTURE = 1;
	
	/**
	 * Static count shown in the send button as "(count/max)". getImages, confirm and onDestroy
	 * reset it, and setNormalData sets it from the caller's paths.
	 */
	public static int SELECT_COUNT = 0;
	public static final int SELECT_IMAGE = 1001;
	final static int INIT_IMAGE_OK = 1;

	/**
	 * 保存当前Activity处于销毁或其它不可见状态前所需要保存的状态数据,
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera is started with an output file whose path is known only here, so it must
		// survive the activity being recreated while the camera is in front.
		outState.putString("filePath", filePath);
	}

	/**
	 * 跟onSaveInstanceState成对使用, 从其中读取存储在Bundle对象中的数据, 从而对用户界面类组件状态进行重新设置
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		filePath = savedInstanceState.getString("filePath");
	}

	/**
	 * Chooses the starting group: the saved folder, else "Camera" when storage is mounted, else
	 * all images. If the name is not a key, photoFolderName keeps its previous value. Example:
	 * with keys [all_image, Camera, Screenshots] and "Screenshots" saved, photoFolderName becomes
	 * "Screenshots" and currFolderPosition becomes 2. It must run after the query has filled the
	 * map.
	 */
	private void getNormalFolder(){
		String normalPath = sharedPreferences.getString("normalImageFolder", null);
		if(normalPath == null || normalPath.length() == 0){
			normalPath = getCameraPath();
		}
		if(normalPath == null){
			photoFolderName = ALL_IMAGE;
			return;
		}
		if(mGroupMap != null && mGroupMap.size() > 0){
			// Key position i is also the row index in imageFolderBeans, since both walk the same
			// keySet order, so currFolderPosition can be used as the folder list's check index.
			for(int i=0; i<mGroupMap.keySet().size(); i++){
				if(mGroupMap.keySet().toArray()[i].equals(normalPath)){
					photoFolderName = normalPath;
					currFolderPosition = i;
					break;
				}else continue;
			}
		}else{
			return;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_main_activity);
		initView();
		initData();
		setListener();
	}

	/**
	 * Builds one folder row per map key, in key order, so row positions match key positions. The
	 * cover is the group's first image, which is its newest because of the DATE_MODIFIED DESC
	 * order. The check index comes from getNormalFolder, so this must run after that method.
	 */
	protected void initImageFolder() {
		if (mGroupMap != null && mGroupMap.size() > 0) {
			Set<String> folderSet = mGroupMap.keySet();
			for (String folderName : folderSet) {
				ImageFolderInfo imageFolderBean = new ImageFolderInfo();
				imageFolderBean
						.setFolderName(folderName.equals(ALL_IMAGE) ? ALL_IMAGE_STRING
								: folderName);
				List<ImageInfo> list = mGroupMap.get(folderName);
				if (list != null) {
					imageFolderBean.setImageCounts(list.size());
					if (list.size() > 0) {
						imageFolderBean.setTopImagePath(list.get(0).getPath());
					}
				}
				// Rows are appended, not cleared; the handler calls this once per load.
				imageFolderBeans.add(imageFolderBean);
			}
		}
		imageFolderAdapter = new ImageFolderAdapter(imageFolderBeans, this, photo_main_list);
		imageFolderAdapter.setCheckIndex(currFolderPosition);
		photo_main_list.setAdapter(imageFolderAdapter);
	}


	private void setListener() {
		photo_main_send.setOnClickListener(this);
		photo_main_look.setOnClickListener(this);
		photo_main_cur_photo_name.setOnClickListener(this);
		photo_main_list.setOnItemClickListener(this);
		gridView.setOnItemClickListener(this);
		photo_main_activity_back.setOnClickListener(this);
	}

	private void initData() {
		sharedPreferences = getSharedPreferences("imageShare", Activity.MODE_PRIVATE);
		getImages();
	}
	
	/**
	 * Marks the caller's pre-selected paths as checked in the all-images list. Because the same
	 * objects sit in the folder groups, those groups show the checks too. Matching is done only
	 * when the currently shown list is non-empty. imageAdapter must already exist for the refresh
	 * at the end.
	 */
	private void setNormalData() {
		List<String> selectImage= getIntent().getStringArrayListExtra("imageList");
		List<ImageInfo> allImageInfos = null;
		
		if(selectImage == null || selectImage.size() <= 0){
			return;
		}
		allImageInfos = mGroupMap.get(ALL_IMAGE);
		for (String path : selectImage) {
			if(imageList.size() > 0){
				for (ImageInfo imageInfo : allImageInfos) {
					if(imageInfo.getPath().equals(path)){
						imageInfo.setChecked(true);
					}
				}
			}
		}
		// The count comes from the number of passed paths, not the number of matches.
		SELECT_COUNT = selectImage.size();
		photo_main_send.setEnabled(true);
		photo_main_send.setText(ImageContants.RIGHT_TITLE+ "("+SELECT_COUNT+"/"+ImageContants.MAX_IMAGE_LENGTH+")");
		photo_main_look.setText("预览("+SELECT_COUNT+")");
		photo_main_look.setEnabled(true);
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * Writes the shared maximum. Above 1 the button shows a counter, for example "(0/9)" with the
	 * default of 9; at 1 it shows the plain title.
	 */
	public void setMode(int num) {
		ImageContants.MAX_IMAGE_LENGTH = num; 
		if (num > 1) {
			photo_main_send.setText(ImageContants.RIGHT_TITLE+ "("+SELECT_COUNT+"/"+ImageContants.MAX_IMAGE_LENGTH+")");
		} else {
			photo_main_send.setText(ImageContants.RIGHT_TITLE);
		}
	}

	private void getImages() {

		// The ALL_IMAGE group is created before the thread starts, so it is always the first key.
		SELECT_COUNT = 0;
		// 初始化一个map
		mGroupMap.put(ALL_IMAGE, new ArrayList<ImageInfo>());
		
		// The map is filled off the main thread and handed back only through the handler message
		// sent after the cursor closes. The UI reads it only after that message arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {

			    Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			    ContentResolver contentResolver = PhotoMainActivity.this.getContentResolver();
			    String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " +
			               MediaStore.Images.Media.MIME_TYPE + "=? or " +
			               MediaStore.Images.Media.MIME_TYPE + "=? ";
			    String[] selectionArgs = new String[] { "image/jpeg","image/png","image/gif" };
			    String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

			    //只查询jpeg、png和gif的图片
			    Cursor cursor = contentResolver.query(imageUri,
			                    null,
			                    selection,
			                    selectionArgs,
			                    orderBy);

			    // Running index in query order. onActivityResult matches preview results back to
			    // the originals by this id, not by object identity.
			    int id = 0;
			    while (cursor.moveToNext()) {
			        //获取每个item的图片的位置path
			    	String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					//获取此文件的父目录, 即此文件的目录名
					File parentFile = new File(path).getParentFile();
					String parentName = parentFile.getName();
					ImageInfo imageModel = new ImageInfo(path, id);
					// 添加到全部图片的集合中
					mGroupMap.get(ALL_IMAGE).add(imageModel);
					if (!mGroupMap.containsKey(parentName)) {
						//如果不存在该目录项, 那么新建一个子集合用来存放该目录下的图片
						List<ImageInfo> childList = new ArrayList<ImageInfo>();
						childList.add(imageModel);
						mGroupMap.put(parentName, childList);
					} else {
						//如果map包含此目录项, 说明是此目录下的图片,那么添加进去
						mGroupMap.get(parentName).add(imageModel);
					}
					id++;
			    }
			    cursor.close();

				handler.sendEmptyMessage(INIT_IMAGE_OK);
			}
		}).start();
	}

	/**
	 * Returns a directory name, not a path, because group keys are parent directory names.
	 */
	private String getCameraPath() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return "Camera";
		}
		return null;
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.photo_main_grid_list);
		photo_main_send = (Button) findViewById(R.id.photo_main_send);
		photo_main_send.setText(ImageContants.RIGHT_TITLE);
		photo_main_look = (Button) findViewById(R.id.photo_main_look);
		if (!ImageContants.LOOKFLAG) {
			photo_main_look.setVisibility(View.GONE);
		}
		photo_main_cur_photo_name = (TextView) findViewById(R.id.photo_main_cur_photo_name);
		photo_main_list_linea = (LinearLayout) findViewById(R.id.photo_main_list_linea);	
		photo_main_list = (ListView) findViewById(R.id.photo_main_list);
		photo_main_activity_back = (ImageView) findViewById(R.id.photo_main_activity_back);
		// The caller may set the selection limit with "num"; the default is 9.
		int num = getIntent().getIntExtra("num", 9);
		setMode(num);
	}

	@Override
	public void onClick(View v) {
		if (!cu.isDouble()) {
			switch (v.getId()) {
			case R.id.photo_main_activity_back:
				onBackPressed();
				break;

			case R.id.photo_main_send:
				ArrayList<String> filePathList = getSendFilePath();
				confirm(filePathList);
				break;
			case R.id.photo_main_cur_photo_name:
				if (!isSelectImageFolder) {
					photo_main_list_linea.setVisibility(View.VISIBLE);
				} else {
					photo_main_list_linea.setVisibility(View.GONE);
				}
				// Tracks whether the folder panel is open, so the next tap closes it and the back
				// key knows to close it first.
				isSelectImageFolder = !isSelectImageFolder;
				break;
			case R.id.photo_main_look:
				Intent intent = new Intent(PhotoMainActivity.this,PhotoLookActivity.class);
				// The preview starts at the first selected image and shows only the selected
				// images, not the whole folder.
				intent.putExtra("position", 0);
				intent.putExtra("imageModels", (Serializable) getSelectImage());
				startActivityForResult(intent, LOOK_PHOTO);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Paths of checked images, in all-images order, which is newest first.
	 */
	private ArrayList<String> getSendFilePath() {
		List<ImageInfo> selectImages = getSelectImage();
		ArrayList<String> filePathList = new ArrayList<String>();
		for (int i = 0; i < selectImages.size(); i++) {
			filePathList.add(selectImages.get(i).getPath());
		}
		return filePathList;
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View itemView, int position,
			long id) {
		if (!cu.isDouble()) {
			String folderName;
			switch (parentView.getId()) {
			case R.id.photo_main_grid_list:
				// Grid position 0 is the camera entry, so every image sits one position later and
				// position-1 is its index in the folder list.
				if(position == 0){
					toOpenCamera();
					break;
				}
					// Grid taps open the whole current folder in the preview, and only when
					// previewing is enabled.
					if(ImageContants.LOOKFLAG){
						Intent intent = new Intent(this,PhotoLookActivity.class);
						intent.putExtra("position", position-1);
						intent.putExtra("imageModels", (Serializable) mGroupMap.get(photoFolderName));
						startActivityForResult(intent, LOOK_PHOTO);
					}
				break;
			case R.id.photo_main_list:
				// The list shows the label for the all-images group, so it is translated back to
				// the ALL_IMAGE key before lookup.
				if(imageFolderBeans.get(position).getFolderName().equals(ALL_IMAGE_STRING)){
					folderName = ALL_IMAGE;
				}else{
					folderName = imageFolderBeans.get(position).getFolderName();
				}
				photo_main_cur_photo_name.setText(imageFolderBeans.get(position).getFolderName());
				// The grid list is replaced only when a different group is chosen.
				if (!folderName.equals(photoFolderName)) {
					photoFolderName = folderName;
					imageAdapter.setList(mGroupMap.get(photoFolderName));
				}
				if (currFolderPosition != position) {
					imageFolderAdapter.setCheckIndex(position);
					imageFolderAdapter.notifyDataSetChanged();
					currFolderPosition = position;
				}
				photo_main_list_linea.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Names the output file by the current time in milliseconds, so each capture gets a new file,
	 * and creates the parent directory if needed.
	 */
	public void toOpenCamera(){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		File imageFile = new File(ImageContants.CAMERA_PATH,  
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		if (!imageFile.exists()) {
			imageFile.getParentFile().mkdirs();
		}else if (imageFile.exists()) {
			imageFile.delete();
		}
		// Kept in a field, and in the saved state, because the camera result does not return the
		// path.
		filePath = imageFile.getPath();
		Uri cameraUri = Uri.fromFile(imageFile); 
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri); 
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	String filePath;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case LOOK_PHOTO:
				// Checked state comes back by id onto the all-images list, which holds every folder's
				// images; the shared objects carry it to every other group.
				List<ImageInfo> imageModels = (List<ImageInfo>) data.getSerializableExtra("imageModels");
				for (ImageInfo returned : imageModels) {
					for (ImageInfo model : mGroupMap.get(ALL_IMAGE)) {
						if(returned.getId() == model.getId()){
							model.setChecked(returned.getChecked());
						}
					}
				}
				// The preview screen can ask to send directly, which returns the checked paths at
				// once.
				boolean isSend = data.getBooleanExtra("isSend", false);
				if(isSend){
					ArrayList<String> filePathList = getSendFilePath();
					confirm(filePathList);
				}
				imageAdapter.notifyDataSetChanged();
				checkSendButtonState();
				break;
			// Registers the new photo with MediaStore and the media scanner, then returns at once
			// with the photo first. Example: with a and b checked, the result is [new photo, a,
			// b]. On FileNotFoundException nothing is returned and the picker stays open.
			case TAKE_PICTURE:
				File file= new File(filePath);  
		        try {  
		            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), null);
		            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
		            Uri uri = Uri.fromFile(file);  
		            intent.setData(uri);  
		            sendBroadcast(intent);  
		            ArrayList<String> filePathList = new ArrayList<String>();
		            filePathList.add(filePath);
					filePathList.addAll(getSendFilePath());
					confirm(filePathList);
		        } catch (FileNotFoundException e) {  
		            e.printStackTrace();
		        }  		        
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Uses the same "imageList" key that setNormalData reads, so the caller can pass the result
	 * back in as the next pre-selection.
	 */
	private void confirm(ArrayList<String> list) {
		SELECT_COUNT = 0;
		Intent intent = new Intent();
		intent.putExtra("imageList", list);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	
	
	@Override
	public void checkSendButtonState() {
		List<ImageInfo> list = getSelectImage();
		if (list == null || list.size() == 0) {
			photo_main_send.setEnabled(false);
			photo_main_send.setText(ImageContants.RIGHT_TITLE);
			photo_main_look.setText("预览");
			photo_main_look.setEnabled(false);
			return;
		} 
		photo_main_send.setText(ImageContants.RIGHT_TITLE+ "("+SELECT_COUNT+"/"+ImageContants.MAX_IMAGE_LENGTH+")");
		photo_main_send.setEnabled(true);
		photo_main_look.setText("预览("+list.size()+")");
		photo_main_look.setEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes an open folder panel, and leaves the screen only when the
		// panel is closed.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSelectImageFolder) {
			photo_main_list_linea.setVisibility(View.GONE);
			isSelectImageFolder = false;
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Checked state lives on the shared objects, so scanning only the all-images list finds every
	 * selection once.
	 */
	private List<ImageInfo> getSelectImage() {
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		List<ImageInfo> allImageInfos = mGroupMap.get(ALL_IMAGE);
		for (int i = 0; i < allImageInfos.size(); i++) {
			ImageInfo imageModel = allImageInfos.get(i);
			if (imageModel.getChecked()) {
				list.add(imageModel);
			}
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SELECT_COUNT = 0;
		// Stores the folder shown at exit, so the next launch opens on it through getNormalFolder.
		saveShare();
	}

	private void saveShare() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("normalImageFolder", photoFolderName);
		// commit writes synchronously and blocks until the preferences are saved.
		editor.commit();
	}
	
	/**
	 * A static nested class that holds the activity in a field. It is created in a field
	 * initializer, so it is bound to the main thread's looper and handles the query thread's
	 * message there.
	 */
	private static class MyHandler extends Handler {

		private PhotoMainActivity activity;

		public MyHandler(PhotoMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (activity != null) {
				switch (msg.what) {
				case INIT_IMAGE_OK:
					// Order matters: the folder must be chosen before the grid list is read, and
					// the grid adapter must exist before setNormalData refreshes it.
					// initImageFolder comes last because it needs currFolderPosition.
					activity.getNormalFolder();
					activity.photo_main_cur_photo_name.setText(activity.photoFolderName.equals(activity.ALL_IMAGE)?activity.ALL_IMAGE_STRING:activity.photoFolderName);
					activity.imageList = activity.mGroupMap.get(activity.photoFolderName);
					activity.imageAdapter = new ImageAdapter(activity, activity.imageList, activity.gridView);
					activity.gridView.setAdapter(activity.imageAdapter);
					activity.imageAdapter.setRadioButtonClickListener(activity);
					activity.setNormalData();
					activity.initImageFolder();
					break;
				default:
					break;
				}

			}
		}
	}
}
