/*
 * One local picture's path, Serializable so lists of these can travel as intent extras.
 */
package com.nui.multiphotopicker.model;

import java.io.Serializable;

/**
 * 一张待上传的本地图片
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String sourcePath;
}
