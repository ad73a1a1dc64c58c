/*
 * Shows the images from the "image_list" extra in a swipeable pager, starting at
 * "current_img_position", and lets the user delete the one on screen. It works on its own copy of
 * the list and sets that copy as the activity result again after every change, so the caller gets
 * the remaining images whether the user taps exit or presses back. Deleting the last image
 * finishes the activity.
 */
package com.veldarel.ifwApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.image.adapter.ImagePagerAdapter;
import com.image.util.CompressImageUtils;
import com.nui.multiphotopicker.model.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 全屏浏览选中的图片，可删除；返回时把剩下的图片放在 "list" 中
 */
public class ImageZoomActivity extends Activity implements View.OnClickListener {

	private ViewPager pager;
	private List<ImageItem> items;
	private List<ImageView> views = new ArrayList<ImageView>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zoom);
		List<ImageItem> given = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		// Copied so removals never touch the caller's list; a missing extra gives an empty pager.
		items = given == null ? new ArrayList<ImageItem>() : new ArrayList<ImageItem>(given);
		pager = (ViewPager) findViewById(R.id.viewpager);
		showPages(getIntent().getIntExtra("current_img_position", 0));
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
		// Set at once so that leaving without deleting anything still returns the full list.
		setResult();
	}

	/**
	 * Rebuilds every page view from items and installs a new adapter over them, because a deletion
	 * shifts every later index.
	 */
	private void showPages(int current) {
		views.clear();
		for (ImageItem item : items) {
			ImageView view = new ImageView(this);
			view.setImageBitmap(CompressImageUtils.zoomImage(item.sourcePath));
			views.add(view);
		}
		pager.setAdapter(new ImagePagerAdapter(views));
		pager.setCurrentItem(current);
	}

	private void setResult() {
		Intent data = new Intent();
		data.putExtra("list", (Serializable) items);
		setResult(RESULT_OK, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_del:
			int current = pager.getCurrentItem();
			// Guards the empty-list case, where getCurrentItem is 0 but there is nothing to
			// remove.
			if (current < items.size())
				items.remove(current);
			setResult();
			if (items.isEmpty())
				finish();
			else
				showPages(Math.min(current, items.size() - 1));
			break;
		case R.id.photo_bt_exit:
			finish();
			break;
		}
	}
}
