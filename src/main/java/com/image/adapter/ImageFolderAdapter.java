/*
 * Feeds the picker's folder list: each row shows a folder's name, its image count and a scaled
 * cover, and only the row whose position equals checkIndex shows the check mark. The adapter reads
 * the caller's list directly, so changes to that list or to checkIndex appear only after the list
 * view is told to redraw.
 */
package com.image.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.image.bean.ImageFolderInfo;
import com.image.util.CompressImageUtils;
import com.veldarel.ifwApp.R;

import java.util.List;

/**
 * 选图界面的文件夹列表：封面、名称、张数，当前文件夹打勾
 */
public class ImageFolderAdapter extends BaseAdapter {

	private List<ImageFolderInfo> list;
	private Context context;
	/**
	 * Starts at 0, so the first row is checked until setCheckIndex is called.
	 */
	private int checkIndex;

	public ImageFolderAdapter(List<ImageFolderInfo> list, Context ctx, ListView lv) {
		this.list = list;
		this.context = ctx;
	}

	public void setCheckIndex(int checkIndex) {
		this.checkIndex = checkIndex;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.photo_main_imagefolder_item, null);
		ImageFolderInfo folder = list.get(position);
		((TextView) convertView.findViewById(R.id.photo_main_item_name)).setText(folder.getFolderName());
		((TextView) convertView.findViewById(R.id.photo_main_item_count)).setText(folder.getImageCounts() + "张");
		if (folder.getTopImagePath() != null)
			((ImageView) convertView.findViewById(R.id.photo_main_item_image))
					.setImageBitmap(CompressImageUtils.zoomImage(folder.getTopImagePath(), 100, 100));
		// GONE rather than INVISIBLE, so unchecked rows do not reserve space for the mark.
		convertView.findViewById(R.id.photo_main_item_checked).setVisibility(position == checkIndex ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
