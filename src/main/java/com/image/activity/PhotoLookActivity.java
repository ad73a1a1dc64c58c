/*
 * Shows a full-screen, swipeable preview of the images passed in through the launching Intent, and
 * lets the user check or uncheck each one before returning to PhotoMainActivity. onCreate finds
 * the views, builds one MyImageView per ImageInfo, and then attaches listeners. Each view starts
 * with a cached bitmap or a placeholder, and the loader callback may replace it later. The
 * selection count lives in the static PhotoMainActivity.SELECT_COUNT, which is shared with that
 * activity and capped at ImageContants.MAX_IMAGE_LENGTH. The back button, the back key and send
 * all end in backPhotoMain, which hands the edited list back as the result.
 */
package com.image.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.image.adapter.ImagePagerAdapter;
import com.image.bean.ImageInfo;
import com.image.util.ImageContants;
import com.image.util.NativeImageLoader;
import com.image.view.MyCheckbox;
import com.image.view.MyImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览界面
 */
public class PhotoLookActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Holds one view per entry of imageModels, in the same order, so a single pager index
	 * addresses both lists.
	 */
	List<ImageView> imageViews = new ArrayList<ImageView>();
	List<ImageInfo> imageModels;
	ViewPager viewPager;
	ImageView photo_look_main_back;
	Button photo_look_main_send;
	TextView photo_look_main_position;
	MyCheckbox photo_look_main_check;
	/**
	 * Index of the page on screen; it is seeded from the intent extra, updated by onPageSelected,
	 * and onClick edits the entry at this index.
	 */
	int position = 0;
	ImagePagerAdapter imagePagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photo_look_activity);
		// initView must run first because initData writes into the views it finds; listeners are
		// attached only after the pager has its adapter and start page.
		initView();
		initData();
		setListener();
	}

	private void setListener() {
		photo_look_main_back.setOnClickListener(this);
		photo_look_main_send.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		photo_look_main_check.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			position = intent.getIntExtra("position", 0);
			imageModels = (List<ImageInfo>) intent.getSerializableExtra("imageModels");
			if (imageModels != null) {
				for (int i = 0; i < imageModels.size(); i++) {
					final MyImageView imageView = new MyImageView(this);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// Thumbnails are requested at one sixth of the screen size in each dimension,
					// so a 1080x1920 screen asks for 180x320.
					Point outSize = NativeImageLoader.getWidthAndHeight(this);
					// When the loader already has the bitmap it returns it here; otherwise the
					// callback later sets it on the same view, which the callback captures as
					// final.
					Bitmap cached = NativeImageLoader.getInstance().loadNativeImage(
							imageModels.get(i).getPath(), new Point(outSize.x / 6, outSize.y / 6),
							new NativeImageLoader.NativeImageCallBack() {

								@Override
								public void onImageLoader(Bitmap bitmap, String path) {
									if (bitmap != null && imageView != null) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});
					if (cached != null) {
						imageView.setImageBitmap(cached);
					} else {
						// The placeholder stays until the callback delivers the decoded bitmap.
						imageView.setImageResource(R.drawable.image_default);
					}
					imageViews.add(imageView);
				}
			}
		}
		imagePagerAdapter = new ImagePagerAdapter(imageViews);
		viewPager.setAdapter(imagePagerAdapter);
		if ((position > 0) || (position < imageViews.size())) {
			viewPager.setCurrentItem(position);
		}
		// The count is shown only when something is selected; with 2 selected and a maximum of 9
		// the label reads RIGHT_TITLE(2/9).
		if (PhotoMainActivity.SELECT_COUNT > 0) {
			photo_look_main_send.setText(ImageContants.RIGHT_TITLE + "(" + PhotoMainActivity.SELECT_COUNT + "/"
					+ ImageContants.MAX_IMAGE_LENGTH + ")");
		} else {
			photo_look_main_send.setText(ImageContants.RIGHT_TITLE);
		}
		photo_look_main_check.setChecked(imageModels.get(position).getChecked());
		// The counter is 1-based, so index 0 of five images shows 1/5.
		photo_look_main_position.setText((position + 1) + "/" + imageViews.size());
	}

	private void initView() {
		viewPager = (ViewPager) this.findViewById(R.id.photo_look_viewpager);
		photo_look_main_back = (ImageView) this.findViewById(R.id.photo_look_main_back);
		photo_look_main_send = (Button) this.findViewById(R.id.photo_look_main_send);
		photo_look_main_send.setText(ImageContants.RIGHT_TITLE);
		photo_look_main_position = (TextView) this.findViewById(R.id.photo_look_main_position);
		photo_look_main_check = (MyCheckbox) this.findViewById(R.id.photo_look_main_check);
	}

	/** 防止重复点击 */
	private ClickUtil cu = ClickUtil.getInstance();

	@Override
	public void onClick(View v) {
		// Taps that ClickUtil reports as repeated are ignored entirely.
		if (!cu.isDouble()) {
			switch (v.getId()) {
			case R.id.photo_look_main_back:
				backPhotoMain(false);
				break;
			case R.id.photo_look_main_send:
				// Sending with nothing selected first selects the image on screen, so that image
				// is returned as checked.
				if (PhotoMainActivity.SELECT_COUNT == 0) {
					imageModels.get(position).setChecked(true);
					PhotoMainActivity.SELECT_COUNT++;
					photo_look_main_send.setText(ImageContants.RIGHT_TITLE + "(" + PhotoMainActivity.SELECT_COUNT
							+ "/" + ImageContants.MAX_IMAGE_LENGTH + ")");
				}
				backPhotoMain(true);
				break;
			case R.id.photo_look_main_check:
				// The new state is the inverse of the stored one, and only checking is limited by
				// the cap; at the maximum, checking shows the toast and nothing changes, while
				// unchecking always proceeds.
				boolean isCheck = !imageModels.get(position).getChecked();
				boolean allowed = true;
				if (isCheck && PhotoMainActivity.SELECT_COUNT >= ImageContants.MAX_IMAGE_LENGTH) {
					allowed = false;
				}
				if (allowed) {
					if (isCheck) {
						PhotoMainActivity.SELECT_COUNT++;
					} else {
						PhotoMainActivity.SELECT_COUNT--;
					}
					if (PhotoMainActivity.SELECT_COUNT > 0) {
						photo_look_main_send.setText(ImageContants.RIGHT_TITLE + "(" + PhotoMainActivity.SELECT_COUNT
								+ "/" + ImageContants.MAX_IMAGE_LENGTH + ")");
					} else {
						photo_look_main_send.setText(ImageContants.RIGHT_TITLE);
					}
					// The checkbox and the model are both updated so that onPageSelected shows the
					// right state when the user swipes back to this page.
					photo_look_main_check.setChecked(isCheck);
					imageModels.get(position).setChecked(isCheck);
				} else {
					Toast.makeText(this, "最多只能选择" + ImageContants.MAX_IMAGE_LENGTH + "张图片...",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Refreshes the checkbox and counter from the model and records the page so later clicks
		// act on it.
		photo_look_main_check.setChecked(imageModels.get(pos).getChecked());
		photo_look_main_position.setText((pos + 1) + "/" + imageViews.size());
		position = pos;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed and treated as a return without sending, so the caller still
		// receives the edited selections.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPhotoMain(false);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void backPhotoMain(boolean isSend) {
		Intent intent = new Intent(this, PhotoMainActivity.class);
		// The result is RESULT_OK even for back, so the caller must read isSend to tell sending
		// from leaving.
		intent.putExtra("isSend", isSend);
		intent.putExtra("imageModels", (Serializable) imageModels);
		setResult(RESULT_OK, intent);
		this.finish();
	}
}
