/*
 * Decodes local image files on a shared two-thread pool, downsampled toward a requested size, and
 * caches the bitmaps in memory by path. On a cache miss, loadNativeImage returns null and later
 * passes the bitmap, or null when decoding failed, to the callback on the main thread.
 */
package com.image.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台按需要的尺寸解码本地图片，并缓存在内存中
 */
public class NativeImageLoader {

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	private static NativeImageLoader instance = new NativeImageLoader();

	/**
	 * Capacity is one eighth of the maximum heap in bytes, which matches the byte count that
	 * sizeOf reports.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static NativeImageLoader getInstance() {
		return instance;
	}

	/**
	 * 屏幕的宽和高
	 */
	public static Point getWidthAndHeight(Context ctx) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * @return 已缓存的图片；没有时返回 null，解码后在主线程回调
	 */
	public Bitmap loadNativeImage(final String path, final Point size, final NativeImageCallBack cb) {
		Bitmap bitmap = cache.get(path);
		if (bitmap != null)
			return bitmap;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap decoded = decode(path, size == null ? 0 : size.x, size == null ? 0 : size.y);
				// Failed decodes are not cached, so the next request for the same path tries
				// again.
				if (decoded != null)
					cache.put(path, decoded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						cb.onImageLoader(decoded, path);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size while one more halving still keeps both sides at or above the
		// target. A 4000x3000 file requested at 500x400 stops at 4, giving 1000x750. A zero or
		// missing size keeps full resolution.
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
