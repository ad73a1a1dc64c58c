/*
 * A compound view that inflates the home_icon layout into this RelativeLayout, pairing an image
 * with a text label. Every constructor passes into initView, which applies the home_icon styleable
 * attributes to the text, color, size, image and visibility. The getters expose both child views
 * for later changes.
 */
package com.veldarel.ifwApp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldarel.ifwApp.R;

@SuppressLint("Recycle")
public class HomeIcon extends RelativeLayout {

	private ImageView imageView;
	private TextView textView;

	public HomeIcon(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context, attrs);
	}

	public HomeIcon(Context context) {
		super(context);
		initView(context, null);
	}

	public HomeIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public HomeIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// Because this view is the inflation root, the children are attached to it, and the
		// returned view is this layout.
		View view = View.inflate(context, R.layout.home_icon, this);
		imageView = (ImageView) view.findViewById(R.id.home_icon_image);
		textView = (TextView) view.findViewById(R.id.home_icon_text);

		// Attribute indices within R.styleable.home_icon
		TypedArray homeIcon = context.obtainStyledAttributes(attrs,
				R.styleable.home_icon);
		// Indices 0 to 4 are text size, text color, text, image resource and visibility; when
		// unset they fall back to 12sp, 0, no text, man and visible. The size is read in pixels.
		String text = homeIcon.getString(2);
		// The 12sp default is converted to pixels with the display metrics, giving for example
		// 24px at a scaled density of 2.
		float textSize = homeIcon.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		int textColor = homeIcon.getColor(1, 0);

		int resourceId = homeIcon.getResourceId(3, R.drawable.man);
		boolean isVisible = homeIcon.getBoolean(4, true);

		setText(text);
		// A color of 0, whether unset or explicitly transparent, is replaced with black.
		textView.setTextColor(textColor != 0 ? textColor : Color.BLACK);
		// PX is used because getDimension already returned pixels; the default sp unit would scale
		// the size a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		imageView.setImageResource(resourceId);

		// INVISIBLE hides both children but keeps their space in the layout.
		if (!isVisible) {
			textView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.INVISIBLE);
		}

		// The TypedArray is released only after every attribute has been read.
		homeIcon.recycle();
	}

	public String getText() {
		return textView.getText().toString();
	}

	public void setText(String content) {

		textView.setText(content);
	}

	public void setImage(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public TextView getTextView() {
		return this.textView;
	}

	public ImageView getImageView() {
		return this.imageView;
	}
}
