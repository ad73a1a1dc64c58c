package com.veldarel.ifwApp.utils;

import android.os.Handler;
import android.text.Editable;
import android.widget.EditText;

import java.text.DecimalFormat;

public class EditTextFormat {

	private EditTextFormat() {
	}

	/**
	 * Rewrites the money text in place and posts ENABLE_BTN or UNENABLE_BTN. beforeStr is restored
	 * once the value reaches 100000.
	 */
	public static void formatEditTextMoney(Editable s, Handler handler, final String beforeStr) {
		if (s == null || s.toString() == null || s.toString().length() == 0) {
			handler.sendEmptyMessage(Contants.UNENABLE_BTN);
			return;
		}
		String textNow = s.toString();
		// ".5" becomes "0.5". textNow keeps the old text, so the block below is skipped for this
		// call.
		if (!textNow.equals("") && textNow.startsWith(".")) {
			s.clear();
			s.append("0" + textNow);
		}
		if (!textNow.startsWith(".")) {
			double nowMoney = 0;
			if (textNow.equals("")) {
				// 空着的没啥，执行后面的语句
			} else if (textNow.endsWith(".")) {
				// Text such as "1.2." has two dots. The last dot is dropped and no handler message
				// is sent.
				if (textNow.indexOf(".") != textNow.lastIndexOf(".")) {
					// 多个.点
					s.clear();
					s.append(textNow.substring(0, textNow.length() - 1));
					return;
				}
				String realMoney = textNow.substring(0, textNow.length() - 1);
				nowMoney = Double.parseDouble(realMoney);
			} else {
				nowMoney = Double.parseDouble(textNow);
			}
			// 超出上限则恢复为之前的内容
			if (!textNow.equals("") && nowMoney >= 100000) {
				// Text such as "123456" is replaced by beforeStr. The message below is still based
				// on textNow.
				s.clear();
				s.append(beforeStr);
			}
			// 金额判断
			if (textNow.equals("")) {
				handler.sendEmptyMessage(Contants.UNENABLE_BTN);
			} else if (!textNow.endsWith(".") && !textNow.endsWith(".0")) {
				// 不以点结尾
				double nowMoney2 = Double.parseDouble(textNow);
				// 只保留小数点后两位
				String moneyNow = new DecimalFormat("#.##").format(nowMoney2);
				// "#.##" keeps at most two decimals and drops trailing zeros, so "1.456" becomes
				// "1.46" and "12.50" becomes "12.5".
				if (!moneyNow.equals(textNow)) {
					s.clear();
					s.append(moneyNow);
				}
				// A zero value such as "0" or "0.00" sends no message, so the button keeps its
				// last state.
				if (nowMoney2 != 0) {
					handler.sendEmptyMessage(Contants.ENABLE_BTN);
				}
			} else if (nowMoney == 0) {
				handler.sendEmptyMessage(Contants.UNENABLE_BTN);
			} else {
				handler.sendEmptyMessage(Contants.ENABLE_BTN);
			}
		}
	}

	public static String cutTail(EditText editText) {
		String str = editText.getText().toString();
		if (str.endsWith(".")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	public static String cutTail(String str) {
		if (str.endsWith(".")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	public static boolean checkZero(String str) {
		if (str.endsWith(".")) {
			str = cutTail(str);
		}
		// parseDouble throws on non-numeric text, including "." because it becomes "".
		if (Double.parseDouble(str) == 0) {
			return true;
		}
		return false;
	}

	public static boolean checkZero(EditText et) {
		String str = cutTail(et);
		if (Double.parseDouble(str) == 0) {
			return true;
		}
		return false;
	}
	
	public static boolean checkNothing(EditText et){
		if(et == null||et.getText()==null ||et.getText().toString() ==null || et.getText().toString().equals("")){
			return true;
		}
		return false;
	}
	
	public static boolean checkNothing(Editable et){
		if(et == null ||et.toString()==null ||et.toString().equals("")){
			return true;
		}
		return false;
	}
	/**
	 * str must not be null. Only the empty string returns true.
	 */
	public static boolean checkNothing(String str){
		if(str.equals("")){
			return true;
		}
		return false;
	}

}
