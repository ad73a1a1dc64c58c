/*
 * Plain bean with one file-name field that is set and read without checks.
 */
package com.veldarel.ifwApp.bean;

/**
 * 工单已上传的图片（upload/voucher/finish/ 下的文件名）
 */
public class DownPicUrl {

	private String fileUrl;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
