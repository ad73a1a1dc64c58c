/*
 * ImageView that reports its measured width and height to an optional listener after every measure
 * pass.
 */
package com.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 量好尺寸后告诉监听者，以便按这个尺寸解码图片
 */
public class MyImageView extends ImageView {

	public interface OnMeasureListener {
		void onMeasureSize(int width, int height);
	}

	private OnMeasureListener onMeasureListener;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener l) {
		onMeasureListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Called after super.onMeasure so the sizes are final for this pass; a repeated pass
		// repeats the call.
		if (onMeasureListener != null)
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
	}
}
