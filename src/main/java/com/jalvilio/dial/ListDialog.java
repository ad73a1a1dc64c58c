/*
 * An IDialog that lets the user pick an add-fee cause from a list. create shows a WaitDialog2,
 * builds the list dialog and, in initView, fetches the causes through AddFeeDao for the task's
 * FromUserID when the host is an AddFeeActivity; choosing a row sends the text as an ADD_FEE_CAUSE
 * message to that activity's handler. show, dismiss and canCancel use the Dialog made in create,
 * so create must be called first.
 */
package com.jalvilio.dial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veldarel.ifwApp.AddFeeActivity;
import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.bean.AddFeeCauseItem;
import com.veldarel.ifwApp.inter.IDialog;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.jalvilio.dao.AddFeeDao;

import java.util.ArrayList;

/**
 * 加费原因选择框
 * 
 */
public class ListDialog implements IDialog {

	private static final int DISMISS_DIALOG = 0x000001;

	private Activity activity;
	private Dialog dialog;
	private IDialog iDialog;
	private ListView listView;
	private ArrayList<String> list;
	private String returnStr;

	/**
	 * A Handler built without a Looper binds to the thread that constructs this ListDialog, which
	 * must therefore have one; messages posted from delayDismiss run there.
	 */
	private MyHandler handler = new MyHandler(this);

	private static class MyHandler extends Handler {
		private ListDialog dialog;

		public MyHandler(ListDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				switch (msg.what) {
				case DISMISS_DIALOG:
					dialog.dismiss();
					break;
				}
			}
		}
	}


	private ClickUtil cu = ClickUtil.getInstance();

	@Override
	public void create(Activity activity) {
		iDialog = new WaitDialog2();
		iDialog.create(activity);
		iDialog.show();

		this.activity = activity;
		dialog = new Dialog(activity, R.style.MyDialog);
		View v = LayoutInflater.from(activity).inflate(
				R.layout.dialog_add_fee, null);
		dialog.setContentView(v);
		initView(v);
	}

	private void initView(View v) {
		listView = (ListView) v.findViewById(R.id.lv_add_fee_cause);
		list = new ArrayList<String>();
		ArrayList<AddFeeCauseItem> causes = null;
		if (activity instanceof AddFeeActivity) {
			AddFeeActivity addFee = (AddFeeActivity) activity;
			AddFeeDao dao = AddFeeDao.getInstance();
			// The causes are loaded synchronously inside create, while the wait dialog is showing.
			causes = dao.getAddFeeCause(addFee.getTask().getFromUserID());
		}
		// With no causes, no adapter is set, the list stays empty and no row can be clicked.
		if (causes != null && causes.size() > 0) {
			for (AddFeeCauseItem addFee : causes) {
				list.add(addFee.getName());
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_list_item_1, list);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (!cu.isDouble()) {
					returnStr = list.get(position);
					if (activity instanceof AddFeeActivity) {
						AddFeeActivity addFee = (AddFeeActivity) activity;
						Message msg = Message.obtain();
						// The chosen cause text goes to AddFeeActivity's handler in obj.
						msg.what = AddFeeActivity.ADD_FEE_CAUSE;
						msg.obj = returnStr;
						addFee.handler.sendMessage(msg);
					}
					dialog.dismiss();
				}
				
			}
		});
		// The wait dialog is closed 100 ms after the list is ready, through its own delayDismiss.
		iDialog.delayDismiss(100);
	}

	@Override
	public void show() {
		dialog.show();
	}

	@Override
	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void canCancel(boolean canCancel) {
		dialog.setCancelable(canCancel);
	}

	@Override
	public void delayDismiss(final int time) {
		// Sleeps on a new thread and then posts DISMISS_DIALOG, so dismiss itself runs on the
		// handler's thread; an interrupted sleep still leads to the dismiss.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(DISMISS_DIALOG);
			}
		}).start();
	}

}
