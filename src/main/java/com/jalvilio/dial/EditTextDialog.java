/*
 * A titleless dialog with a text field prefilled from defaultStr and OK and Cancel buttons; OK
 * hands the current text to the MyTextDialogListener and then closes, Cancel only closes. The
 * constructor stores the default text and listener before initView, because initView writes
 * defaultString into the field, and the context must be an Activity since initView casts it to
 * read the screen size.
 */
package com.jalvilio.dial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.utils.ClickUtil;

public class EditTextDialog extends Dialog implements View.OnClickListener
{
	private EditText et_dialog_content;
	private MyTextDialogListener myTextDialogListener = null;
	private String defaultString = "";
	private ClickUtil cu = ClickUtil.getInstance();

	public EditTextDialog(Context context, String defaultStr, MyTextDialogListener myTextDialogListener)
	{
		super(context);
		this.defaultString = defaultStr;
		this.myTextDialogListener = myTextDialogListener;
		initView(context);
	}

	private void initView(Context context)
	{
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.edittext_dialog, null);
		Button btn_ok = (Button) view.findViewById(R.id.edittext_dialog_ok_btn);
		btn_ok.setOnClickListener(this);
		Button btn_cancel = (Button) view.findViewById(R.id.edittext_dialog_cancel_btn);
		btn_cancel.setOnClickListener(this);
		et_dialog_content = (EditText) view.findViewById(R.id.edittext_dialog_text);
		et_dialog_content.setText(defaultString);
		setContentView(view);

		// 设置弹窗宽高
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is 90% of the screen, so a 1080-pixel-wide display gives a 972-pixel dialog.
		params.width = (int) (dm.widthPixels * 0.9);
		params.alpha = 0.9f;
		dialogWindow.setAttributes(params);
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v)
	{
		// Clicks for which cu.isDouble() reports true are ignored.
		if (!cu.isDouble())
		{
			switch (v.getId())
			{
			case R.id.edittext_dialog_ok_btn:
				// The listener is called before dismiss, so it receives the text while the dialog
				// is still open.
				myTextDialogListener.ClickBtnOk(et_dialog_content.getText().toString());
				EditTextDialog.this.dismiss();
				break;

			case R.id.edittext_dialog_cancel_btn:
				EditTextDialog.this.dismiss();
				break;
			}
		}
	}
	
	/**
	 * 实现此接口就能返回EdiText中的内容
	 *
	 */
	public interface MyTextDialogListener
	{
		void ClickBtnOk(String content);
	}

}
