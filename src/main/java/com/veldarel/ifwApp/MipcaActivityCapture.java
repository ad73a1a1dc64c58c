/*
 * Scans a barcode from the camera preview. The camera is opened and shown in the layout's surface
 * while the activity is resumed and released when it pauses. Each preview frame is decoded with
 * ZXing until one succeeds, and the first decoded text goes back in the "result" extra before the
 * activity finishes.
 */
package com.veldarel.ifwApp;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫描条码：解码相机的预览画面，把条码的内容放在 "result" 中返回
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback {

	/**
	 * Non-null only between onResume and onPause.
	 */
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is removed before stopping and releasing, so no frame is delivered for a
		// released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	/**
	 * 预览画面为 NV21，取其亮度部分解码；没有条码时等下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop is the whole frame: offset 0,0 with full width and height. false asks ZXing not
		// to mirror the image horizontally.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width,
				size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Finishes on the first successful decode; frames already in flight may still arrive
			// before the camera is released in onPause.
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		} catch (ReaderException e) {
			// 这一帧中没有条码
		} finally {
			// Runs after every attempt, found or not, so the reader's state never carries into the
			// next frame.
			reader.reset();
		}
	}
}
