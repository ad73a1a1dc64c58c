package com.veldarel.ifwApp.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.Serializable;

/**
 * Helper that sets the height of a ListView or GridView from the heights of its items.
 */
public class RefreshListViewHeightUtil implements Serializable {

	private static RefreshListViewHeightUtil refreshUtil = new RefreshListViewHeightUtil();

	/* Private constructor, the single instance is obtained through getInstance() */
	private RefreshListViewHeightUtil() {
	}

	public static synchronized RefreshListViewHeightUtil getInstance() {
		return refreshUtil;
	}

	/* Sets the listview height to the sum of its measured item heights plus the dividers */
	public void setListViewHeight(ListView listView) {
		// Get listview corresponding ListAdapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			// The number of entries
			int num = listAdapter.getCount();
			// Sum of the item heights
			int totalHeight = 0;
			// getView gets no convertView, so every item is built and measured anew. The cost
			// grows with the item count.
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// Obtain the item view at the specified position from the adapter
				View listItem = listAdapter.getView(i, null, listView);
				// Measure the item without constraints
				listItem.measure(0, 0);
				// Add up the item heights
				totalHeight += listItem.getMeasuredHeight();
			}
			android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
			// listView height, plus the dividers between the items
			params.height = totalHeight + listView.getDividerHeight() * Math.max(num - 1, 0);
			((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
			listView.setLayoutParams(params);
		}
	}

	/* Sets the listview height from the height of its first child, assuming all items have the same height */
	public void setListViewHeightFix(ListView listView) {
		// Get listview corresponding ListAdapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			// The number of entries
			int num = listAdapter.getCount();
			android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Use the measured height of the first child
			if (listView.getChildAt(0) != null) {
				View view = listView.getChildAt(0);
				int height = view.getMeasuredHeight();
				// For example, 4 items of 60 px with 2 px dividers give 240 + 6 = 246.
				params.height = height * num + listView.getDividerHeight() * (num - 1);
				((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
				listView.setLayoutParams(params);
			}
		}
	}

	/* Sets the gridview height to the sum of the tallest item of each row plus the vertical spacing */
	public void setGridViewHeight(GridView gridView) {
		// Get gridview corresponding ListAdapter
		ListAdapter gridAdapter = gridView.getAdapter();
		if (gridAdapter != null) {
			// The number of entries
			int num = gridAdapter.getCount();
			android.view.ViewGroup.LayoutParams params = gridView.getLayoutParams();
			int totalHeight = 0;
			if (num != 0) {
				// Number of columns the grid lays out
				int col = gridView.getNumColumns();
				// Add up the height of each row
				for (int i = 0; i <= num / col; i++) {
					// Height of the tallest item in this row
					int lineMax = 0;
					for (int j = 0; j < col; j++) {
						// Each item is built from the adapter and measured, since the grid may
						// hold views only for the items it shows.
						if (i * col + j < num) {
							View view = gridAdapter.getView(i * col + j, null, gridView);
							view.measure(0, 0);
							int itemHeight = view.getMeasuredHeight();
							if (itemHeight > lineMax) {
								lineMax = itemHeight;
							}
						}
					}
					totalHeight += lineMax;
				}
				// The product is taken before the division. For example, spacing 10, num 6 and col
				// 3 give 60 / 3 = 20.
				params.height = totalHeight + gridView.getVerticalSpacing() * num / col;
				((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
				gridView.setLayoutParams(params);
			}
		}
	}

	/* Sets the gridview height from the height of its first child, assuming all items have the same height */
	public void setGridViewHeightFix(GridView gridView) {
		// Get gridview corresponding ListAdapter
		ListAdapter gridAdapter = gridView.getAdapter();
		if (gridAdapter != null) {
			// The number of entries
			int num = gridAdapter.getCount();
			// The number of columns
			int columns = gridView.getNumColumns();
			android.view.ViewGroup.LayoutParams params = gridView.getLayoutParams();
			// Use the measured height of the first child
			if (gridView.getChildAt(0) != null) {
				View view = gridView.getChildAt(0);
				int height = view.getMeasuredHeight();
				// Integer division, rows rounded up. For example, 7 items, 3 columns, 100 px and
				// spacing 10 give (7 + 2) / 3 * 100 + 70 / 3 = 300 + 23 = 323.
				params.height = (num + columns - 1) / columns * height + gridView.getVerticalSpacing() * num / columns;
				((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
				gridView.setLayoutParams(params);
			}
		}
	}

	public void refreshHeight() {

	}

}
