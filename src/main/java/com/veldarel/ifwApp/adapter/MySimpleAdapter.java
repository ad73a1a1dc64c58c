/*
 * Binds the row fields through the normal SimpleAdapter path, then wires each row's btn_getTask
 * button. A tap on that button posts a SHOW_MAP message to MainActivity's handler, carrying the
 * tapped row index and the whole data list.
 */
package com.veldarel.ifwApp.adapter;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.veldarel.ifwApp.MainActivity;
import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.utils.ClickUtil;

import java.util.List;
import java.util.Map;

/**
 * 列表项中的“接单”按钮把所在行号发给 MainActivity
 * */
public class MySimpleAdapter extends SimpleAdapter {
	private Context	context;
	private List<? extends Map<String, Object>> data;
	/**
	 * A shared ClickUtil instance; a tap is acted on only when cu.isDouble() returns false.
	 */
	private ClickUtil cu = ClickUtil.getInstance ( );
	
	public MySimpleAdapter( Context context, List<? extends Map<String, Object>> data, int resource, String[] from, int[] to ) {
		super ( context, data, resource, from, to );
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent ) {
		// The superclass binds the row and handles recycling; the listener is set again on every
		// call, so a recycled button always reports the current position.
		View view = super.getView ( position, convertView, parent );
		Button btn_getTask = (Button) view.findViewById ( R.id.btn_getTask );
		btn_getTask.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				if ( !cu.isDouble ( ) ) {
					// The message is sent only when the context is a MainActivity; for any other
					// context the tap does nothing.
					if ( context instanceof MainActivity ) {
						Message msg = Message.obtain ( );
						// SHOW_MAP carries the row index in arg1 and the whole data list in obj.
						msg.what = MainActivity.SHOW_MAP;
						msg.arg1 = position;
						msg.obj = data;
						( (MainActivity) context ).handler.sendMessage ( msg );
					}
				}
			}
		} );
		return view;
	}
}
