package com.veldarel.ifwApp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.image.util.CompressImageUtils;

/**
 * Two bitmap helpers. toSquareCorner crops the centred square of a bitmap and draws it scaled into
 * a new px×px ARGB_8888 bitmap; for a 400×300 source, side is 300 and left is 50, so columns
 * 50–350 are scaled to px. getimage wraps the result of CompressImageUtils.zoomImage in a drawable
 * and passes null straight through.
 */
public class PicUtil {

	/**
	 * 把图片居中裁成正方形并缩放到 px 像素
	 * @return src 为 null 时为 null
	 */
	public static Bitmap toSquareCorner(Context ctx, Bitmap src, int px) {
		if (src == null)
			return null;
		int side = Math.min(src.getWidth(), src.getHeight());
		int left = (src.getWidth() - side) / 2, top = (src.getHeight() - side) / 2;
		Bitmap out = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, new Rect(left, top, left + side, top + side), new Rect(0, 0, px, px), null);
		return out;
	}

	/**
	 * 读取本地图片，缩小到常规尺寸
	 */
	public static Drawable getimage(String path) {
		Bitmap bitmap = CompressImageUtils.zoomImage(path);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
