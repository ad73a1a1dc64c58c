/*
 * Backs a grid of pictures waiting to be uploaded. Each item in the list gets one cell with a
 * 200×200 thumbnail made from its source path, and one extra cell after all of them shows the
 * add-picture icon.
 */
package com.nui.multiphotopicker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.image.util.CompressImageUtils;
import com.nui.multiphotopicker.model.ImageItem;
import com.veldarel.ifwApp.R;

import java.util.List;

/**
 * 要上传的图片，最后一格是添加图片
 */
public class ImagePublishAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference rather than copied, so changes the caller makes to the list show up once
	 * the adapter is told its data changed.
	 */
	private List<ImageItem> items;

	public ImagePublishAdapter(Context ctx, List<ImageItem> items) {
		this.context = ctx;
		this.items = items;
	}

	@Override
	public int getCount() {
		// One more than the list so the add cell always exists; an empty list still gives exactly
		// one cell.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell at position items.size() has no item behind it, so it gives null.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.item_publish, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grid_image);
		// With 3 items, positions 0–2 are thumbnails and position 3 is the add icon. zoomImage
		// runs again on every bind, recycled views included.
		if (position == items.size())
			image.setImageResource(R.drawable.add_pic);
		else
			image.setImageBitmap(CompressImageUtils.zoomImage(items.get(position).sourcePath, 200, 200));
		return convertView;
	}
}
