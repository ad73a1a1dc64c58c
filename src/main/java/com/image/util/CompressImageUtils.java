package com.image.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description:操作图片工具类
 */
public class CompressImageUtils {

	/** 规定备份文件夹路径 */
	public static final String BACKUPS_NAME = "/backups";
	/** 图片备份文件夹 */
	public static String BACKUPS_PATH = Environment.getExternalStorageDirectory() + "/images_backups";
	/** compress图片 宽*/
	public static int NORMAL_WIDTH = 480;
	/** compress图片 高*/
	public static int NORMAL_HEIGHT = 800;

	/**
	 * 缩放图片枚举
	 */
	public enum ZoomType {
		FixHeight, //按高缩放
		FixWidth, //按宽缩放
		FixAll,    //按宽高兼顾的方式缩放
		FixFixWidth, //固定大小按宽缩放
		FixFixHeight,   //固定大小按高缩放
		FixFixAll     //固定大小兼顾宽高缩放
		
	}

	/**
	 * 大图缩放
	 * @param imageSrc 图片地址
	 * @param width  定义的宽
	 * @param height 定义的高
	 * @param type   缩放类型
	 * @return
	 */
	public static Bitmap zoomImage(String imageSrc,int width,int height,ZoomType type) {
		Bitmap res = null;
		// FixWidth, FixHeight and FixAll decode with a sample size. The FixFix types decode to
		// the fixed size. Either bitmap is then quality-compressed.
		switch (type) {
		case FixHeight:
		case FixWidth:
		case FixAll:
			res = compressImage(zoomBitmap(imageSrc, width, height, type));
			break;

		case FixFixWidth:
		case FixFixHeight:
		case FixFixAll:
			res = compressImage(zoomImageBitmapFix(imageSrc, width, height, type));
			break;
		default:
			break;
		}
		return res; // 压缩好比例大小后再进行质量压缩
	}

	/**
	 * 大图缩放
	 * @param imageSrc 图片地址
	 * @param width  定义的宽
	 * @param height 定义的高
	 * @return
	 */
	public static Bitmap zoomImage(String imageSrc, int width, int height) {
		return zoomImage(imageSrc, width,height, ZoomType.FixAll);
	}

	/**
	 * 用预定义的大小缩放大图
	 * @param imageSrc 图片地址
	 * @return
	 */
	public static Bitmap zoomImage(String imageSrc) {
		return zoomImage(imageSrc, NORMAL_WIDTH,NORMAL_HEIGHT);
	}

	/**
	 * 大图缩放   返回byte字节
	 * @param imageSrc 图片地址
	 * @param width  定义的宽
	 * @param height 定义的高
	 * @param type   缩放类型
	 * @return
	 */
	public static byte[] zoomImageBytes(String imageSrc, int width, int height,
			ZoomType type) {
		byte[] res = null;
		switch (type) {

		case FixHeight:
		case FixWidth:
		case FixAll:
			res = compressImageByte(zoomBitmap(imageSrc, width, height, type));
			break;

		case FixFixWidth:
		case FixFixHeight:
		case FixFixAll:
			res = compressImageByte(zoomImageBitmapFix(imageSrc, width, height,
					type));
			break;
		default:
			break;
		}
		return res;
	}

	/**
	 * 大图缩放   返回byte字节
	 * @param imageSrc 图片地址
	 * @param width  定义的宽
	 * @param height 定义的高
	 * @return
	 */
	public static byte[] zoomImageBytes(String imageSrc, int width, int height) {
		return zoomImageBytes(imageSrc, width, height, ZoomType.FixAll);
	}

	/**
	 * 用预定义的大小缩放大图
	 * @param imageSrc 图片地址
	 * @return
	 */
	public static byte[] zoomImageBytes(String imageSrc) {
		return zoomImageBytes(imageSrc, NORMAL_WIDTH, NORMAL_HEIGHT, ZoomType.FixAll);
	}

	/**
	 * 按预定的宽高
	 * @param imageSrc 图片地址
	 * @param width 定义的宽
	 * @param height 定义的高
	 * @param type 缩放类型
	 * @return
	 */
	private static Bitmap zoomImageBitmapFix(String imageSrc, int width, int height,
			ZoomType type) {

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageSrc, newOpts);
		int bitmapWidth = newOpts.outWidth;
		int bitmapHeight = newOpts.outHeight;
		int setWidth = 0;
		int setHeight = 0;
		newOpts.inJustDecodeBounds = false;
		switch (type) {

		case FixFixWidth:
			setWidth = width;
			// Keeps the source aspect ratio. A 1000x2000 source with width 480 gives height
			// 480*2000/1000 = 960.
			setHeight = width * bitmapHeight / bitmapWidth;
			break;
		case FixFixHeight:
			setHeight = height;
			setWidth = height * bitmapWidth / bitmapHeight;
			break;
		case FixFixAll:
			setWidth = width;
			setHeight = height;
			break;
		default:
			break;

		}
		// The decoder ignores outWidth and outHeight: it is asked for a whole-number reduction
		// that stays at least the set size, and the result is scaled to that size.
		newOpts.inSampleSize = Math.max(1, Math.min(bitmapWidth / setWidth, bitmapHeight / setHeight));
		return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imageSrc, newOpts), setWidth, setHeight, true);

	}
	
	/**
	 * 送入图片地址 得到压缩好的文件
	 * @param imageSrc 送入要压缩的图片地址
	 * @return
	 */
	public static File compressImageToFile(String imageSrc) {
		
			return compressImageToFile(imageSrc, NORMAL_WIDTH,NORMAL_HEIGHT);

	}

	/**
	 * 按宽高兼顾的方式压缩图片到文件
	 * @param imageSrc 送入图片地址
	 * @param width 宽
	 * @param height 高
	 * @return  返回将图片压缩好的文件
	 */
	public static File compressImageToFile(String imageSrc, int width, int height) {
		return compressImageToFile(imageSrc, width, height, ZoomType.FixAll);
	}

	/**
	 * 处理图片 压缩名为backup_+Src的文件
	 * @param imageSrc 送入图片地址
	 * @param width 宽
	 * @param height 高
	 * @param type  缩放类型
	 * @return  返回将图片压缩好的文件
	 */
	public static File compressImageToFile(String imageSrc, int width,
			int height, ZoomType type) {

		File file = new File(imageSrc);
		// Sources with the same file name from different folders map to one backup file, so the
		// later call overwrites it.
		File resultFile = new File(BACKUPS_PATH, "backup_" + file.getName());
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			// 建立备份文件1
			if (!resultFile.getParentFile().exists()) {
				resultFile.getParentFile().mkdirs();
			}
			// 建立备份文件2
			if (!resultFile.exists()) {
				resultFile.createNewFile();
			}
			// Opening the stream truncates any earlier content of the backup file.
			fos = new FileOutputStream(resultFile);
			bos = new BufferedOutputStream(fos);
			bos.write(zoomImageBytes(imageSrc, width, height, type));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {

				if (bos != null) {
					bos.close();
				}

				if (fos != null) {
					fos.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returned even when an exception was caught above, so the file may be empty or may not
		// exist.
		return resultFile;

	}

	/**
	 * 质量压缩
	 * @param image
	 * @return
	 */
	private static Bitmap compressImage(Bitmap image) {
		ByteArrayInputStream isBm = new ByteArrayInputStream(compressImageByte(image));
		// 把ByteArrayInputStream数据生成图片
		return BitmapFactory.decodeStream(isBm, null, null);
	}
	
	/**
	 * 质量压缩    
	 * @param image
	 * @return
	 */
	private static byte[] compressImageByte(Bitmap image){

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// 判断如果图片大于100kb,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出；质量最低到0
		while (baos.toByteArray().length / 1024 > 100 && options > 0) {
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			// Each pass re-encodes from the bitmap, not from the previous bytes, so the quality
			// steps 90, 80, 70 do not compound.
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		return baos.toByteArray();

	}
	/**
	 * 缩放地址下的大图地址
	 * 
	 * @param imgSrc
	 * @return
	 */
	private static Bitmap zoomBitmap(String imgSrc, int width, int height,
			ZoomType type) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();

		newOpts.inJustDecodeBounds = true;
		// This first pass reads only the bounds. The sample size is chosen from them before the
		// real decode.
		BitmapFactory.decodeFile(imgSrc, newOpts);

		int be = getSampleSize(newOpts, width, height, type);

		be = getSampleSize(be);
		newOpts.inSampleSize = be;
		newOpts.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(imgSrc, newOpts);
	}

	/**
	 * 缩放倍数
	 * 
	 * @param options
	 * @param baseWidth
	 * @param baseHeight
	 * @param type
	 * @return
	 */
	private static int getSampleSize(BitmapFactory.Options options,
			int baseWidth, int baseHeight, ZoomType type) {

		// baseWidth and baseHeight must be nonzero because they are used as divisors.
		int be = 1;
		int w = options.outWidth;
		int h = options.outHeight; // 获取宽、高
		switch (type) {
		case FixWidth:
			if (w > baseWidth) {
				// Rounds up, so the sampled width does not exceed baseWidth. For example, 1000
				// into 480 gives 3.
				if (w % baseWidth == 0) {
					be = w / baseWidth;
				} else {
					be = w / baseWidth + 1;
				}
			}
			break;

		case FixHeight:
			if (h > baseHeight) {
				if (h % baseHeight == 0) {
					be = h / baseHeight;
				} else {
					be = h / baseHeight + 1;
				}
			}
			break;

		case FixAll:
			// Takes the ceiling of each ratio and keeps the larger, so both sides fit. For
			// example, 3000x4000 into 480x800 gives 7 for width and 5 for height, so 7.
			if (h > baseHeight || w > baseWidth) {
				be = 1;
				int beHeight, beWidth;
				if (h % baseHeight == 0) {
					beHeight = h / baseHeight;
				} else {
					beHeight = h / baseHeight + 1;
				}
				if (w % baseWidth == 0) {
					beWidth = w / baseWidth;
				} else {
					beWidth = w / baseWidth + 1;
				}
				if (beHeight > beWidth) {
					be = beHeight;
				} else {
					be = beWidth;
				}
			}
			break;
		}

		return be;
	}

	/**
	 * 设置压缩的倍率
	 * 
	 * @param num
	 * @return
	 */
	private static int getSampleSize(int num) {
		// A value that is not a power of two is doubled once: 7 becomes 14 and 3 becomes 6. Values
		// 1, 2 and 4 pass unchanged.
		if ((num & (num - 1)) != 0) {
			num = num * 2;
		}
		return num;
	}

}
