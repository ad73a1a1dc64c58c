/*
 * Serializable bean for one picture: path and id are fixed at construction, while checked starts
 * false and is the only field that can change afterwards.
 */
package com.image.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	/** 扫描时的序号 */
	private int id;
	private boolean checked;

	public ImageInfo(String path, int id) {
		this.path = path;
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public int getId() {
		return id;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
