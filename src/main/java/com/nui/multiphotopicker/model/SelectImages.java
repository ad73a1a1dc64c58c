/*
 * One process-wide static list, shared by every caller with no synchronization.
 */
package com.nui.multiphotopicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 在选图界面选中、尚未交给调用界面的图片
 */
public class SelectImages {

	public static List<ImageItem> nowSelect = new ArrayList<ImageItem>();
}
