/*
 * A compound checkbox: it inflates an icon and a label, takes its start state, label visibility,
 * label text and icon set from styled attributes, and swaps between two drawables on each accepted
 * tap. initView runs from every constructor and fills srcs before the first setChecked, which
 * reads it.
 */
package com.image.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.image.util.ImageAnimation;

public class MyCheckbox extends LinearLayout {
	private ImageView imageView;
	private TextView textview;
	private boolean isChecked = false;
	private ClickUtil cu = ClickUtil.getInstance();
	private void initView(final Context context, AttributeSet attr) {
		LinearLayout layout = (LinearLayout) inflate(context, R.layout.photo_my_check_box, null);
		imageView = (ImageView) layout.findViewById(R.id.my_check_box_image);
		textview = (TextView) layout.findViewById(R.id.my_check_box_text);
		TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.my_checked);
		// Styleable indices 0 to 3 give the start flag (default false), label visibility (default
		// true), label text and icon-set choice.
		isChecked = ta.getBoolean(0, false);
		String checkType=ta.getString(3);
		boolean textIsShow = ta.getBoolean(1, true);
		String status = ta.getString(2);
		
		// Only the trimmed text 1 picks the send-picture icons, so " 1 " matches but "2" or null
		// falls back to the photo_look pair.
		if(checkType != null && checkType.trim().equals("1")){
			srcs[0]=R.drawable.sends_pictures_select_icon_selected;
			srcs[1]=R.drawable.sends_pictures_select_icon_unselected;
		}else{
			srcs[0]=R.drawable.photo_look_check;
			srcs[1]=R.drawable.photo_look_no_check;
		}
		
		if (textIsShow) {
			textview.setVisibility(View.VISIBLE);
			textview.setText(status);
		} else {
			textview.setVisibility(View.GONE);
		}
		// Must follow the srcs assignments, since setChecked reads them.
		setChecked(isChecked);
		this.addView(layout);
		ta.recycle();

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap toggles only when cu.isDouble() returns false.
				if (!cu.isDouble()) {
					isChecked = !isChecked;
					setChecked(isChecked);
				}
			}
		});

	}

	// [0]: 选中图标, [1]: 未选中图标
	int[] srcs=new int[2];

	/**
	 * 设置多选框的样式 True: 选中 False:未选中
	 * 
	 * @param isChecked
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		// Checking replays the scale animation on the whole view even if already checked;
		// unchecking only swaps the icon.
		if (isChecked) {
			ImageAnimation.addScaleAnimation(this);
			imageView.setImageResource(srcs[0]);
		} else {
			imageView.setImageResource(srcs[1]);
		}
	}

	public boolean getChecked() {
		return isChecked;
	}

	/**
	 * Made in code: the attributes take their defaults.
	 */
	public MyCheckbox(Context context) {
		super(context);
		initView(context, null);
	}

	public MyCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public MyCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
}
