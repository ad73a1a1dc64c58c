/*
 * Bean for one album folder, filled through setters and shown by ImageFolderAdapter; a null
 * topImagePath makes the adapter skip setting the cover image.
 */
package com.image.bean;

/**
 * 相册中的一个文件夹
 */
public class ImageFolderInfo {

	private String folderName;
	private int imageCounts;
	private String topImagePath;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}
}
