/*
 * Holds intent keys and picker settings in static fields; the four-argument constructor overwrites
 * the shared settings, changing them for every reader.
 */
package com.image.util;

public class ImageContants {
	
	public static final String IMAGE_SHARE = "imageShare";
	
	public static final String IMAGE_LIST = "imageList";	

	public static final String NORMAL_IMAGE_FOLDER = "normalImageFolder";
	
	/**
	 * 最多可选择的图片个数
	 */
	public static int MAX_IMAGE_LENGTH = 9;
	
	/**
	 * 拍摄照片保存地址
	 */
	public static String CAMERA_PATH = "/storage/sdcard1/ExampleImageCache/";
	
	/**
	 * 右侧标题按钮文字
	 */
	public static String RIGHT_TITLE = "发送";
	
	public static boolean LOOKFLAG = true;
	
	public ImageContants(){};
	/**
	 * The values stay until another instance is built this way; the no-argument constructor leaves
	 * them unchanged.
	 */
	public ImageContants(int maxImage, String cacheFolder, String rightTitle, boolean lookFlag){
		MAX_IMAGE_LENGTH = maxImage;
		CAMERA_PATH = cacheFolder;
		RIGHT_TITLE = rightTitle;
		LOOKFLAG = lookFlag;
	}
}
