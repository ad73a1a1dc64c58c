/*
 * Shows the tasks of the user from DataClass as a list that grows page by page while scrolling,
 * with a search box that restarts the list from page 1. onCreateView calls initView, which reads
 * the fragment arguments, resets paging and asks for page 1. updateListView fetches a page through
 * TaskDao on a new thread and posts the result to MyHandler, which builds the adapter on the first
 * data and appends to it afterwards. pageNow and endFlag are shared between the UI thread and
 * those worker threads, which step pageNow back or set endFlag when a page fails or comes back
 * empty. Tapping a row opens the task's details or returns the task to the calling activity,
 * depending on the argument flags.
 */
package com.veldarel.ifwApp.componment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.veldarel.ifwApp.AddFeeActivity;
import com.veldarel.ifwApp.PartsApplyActivity;
import com.veldarel.ifwApp.R;
import com.veldarel.ifwApp.TaskDetailedActivity;
import com.veldarel.ifwApp.utils.ClickUtil;
import com.jalvilio.beans.ResponseInfo;
import com.jalvilio.beans.Task;
import com.jalvilio.beans.User;
import com.jalvilio.dao.TaskDao;
import com.jalvilio.resourse.DataClass;
import com.jalvilio.responseinfo.TaskInfo;
import com.jalvilio.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click, scroll and item-click listener; initView registers it on the
 * search button and on the ListView.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class TaskFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	// Host activity taken in onCreateView; used for the adapter, toasts, the dialog and for
	// returning results.
	Activity activity;

	Bundle bundle;

	// Read in initView before the first request, then read by every worker thread for its TaskDao
	// call.
	User user = null;
	// onItemClick reads rows by position from this list, so it must keep the same order and length
	// as taskList; the handler and onClick always change both together.
	ArrayList<Task> tasks = null; // 数据源
	String queryString = ""; // 查询字符串值 默认为""
	EditText task_query_value = null; // 查询参数
	TextView task_query_bt = null; // 查询button

	// From the "selectTask" argument; when true, a row tap returns the task to the caller instead
	// of opening details.
	private boolean isSelectTask;

	private ClickUtil cu = ClickUtil.getInstance();

	// Last page asked for; the scroll handler pre-increments it before each request, and a worker
	// thread decrements it when that page fails or a later page comes back null.
	int pageNow = 1; // 当前页

	// While true, updateListView sends nothing; only the search button clears it.
	boolean endFlag = false; // 标志是否为最后一页标志

	ListView listView = null; // 定义ListView 对象

	// simpleadapter 指定没有值得内容
	String task_simple_key[] = new String[] {

	"task_list_ExpectantTime_value", "task_list_BuyerName_value",
			"task_list_ServiceClassify_value", "task_list_items_state",
			"task_list_buyerphone_value", "task_list_buyeraddress",
			"task_list_Price", "task_list_ProductBreed",
			"task_list_BuyerDistrict", "task_list_addTime_value"

	};

	// 指定没有值得组件 id
	int task_simple_id[] = new int[] { R.id.task_list_ExpectantTime_value,
			R.id.task_list_BuyerName_value,
			R.id.task_list_ServiceClassify_value, R.id.task_list_items_state,
			R.id.task_list_buyerphone_value, R.id.task_list_buyeraddress,
			R.id.task_list_Price, R.id.task_list_ProductBreed,
			R.id.task_list_BuyerDistrict, R.id.task_list_addTime_value

	};

	// One map per task, filled by getData; it backs the adapter, so once the adapter exists it is
	// cleared and appended in place, never replaced.
	List<Map<String, Object>> taskList = null;
	// Null until the first TaskInfo arrives; the handler uses null to tell the first page (create
	// and attach) from later ones (append).
	SimpleAdapter adapter = null; // 创建simpleadapter

	private ProgressDialog progressDialog = null; // 等待对话框

	private boolean isGrabSign = false;
	private boolean isAddFee = false;
	// From the "StateType" argument, defaulting to Task.StateType.ALL, and sent unchanged with
	// every page request.
	Integer stateType;
	// Only when set through setLoad does updateListView show the dialog and the handler dismiss
	// it.
	private boolean showLoading = false;

	private RelativeLayout relative_getTaskId;

	TextView info;

	/**
	 * 该是否显示加载对话框
	 * 
	 * @param showLoading
	 */
	public void setLoad(boolean showLoading) {
		this.showLoading = showLoading;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.activity_task_main, null);
		initView(view);
		return view;
	}

	// Handler created with the fragment and tied to the looper of the thread that builds the
	// fragment, so messages sent from worker threads are handled there.
	private MyHandler handler = new MyHandler(this);

	// Static class with an explicit fragment reference. msg.obj is the page's TaskInfo for data;
	// otherwise a String: "null" for an empty first page, anything else is shown as a toast.
	public static class MyHandler extends Handler {

		/**
		 * handleMessage writes this fragment's fields and views directly.
		 */
		private TaskFragment fragment;

		public MyHandler(TaskFragment fragment) {
			this.fragment = fragment;

		}

		@Override
		public void handleMessage(Message msg) {
			if (fragment != null) {
				Object message = msg.obj;
				// Each message carries its own request's page, so overlapping requests can't
				// swap pages.
				if (message instanceof TaskInfo) {
					TaskInfo taskInfo = (TaskInfo) message;
					// The first TaskInfo after initView wraps its task list in a new adapter;
					// later pages are appended to the same two lists, so earlier rows stay on
					// screen.
					if (fragment.adapter == null) {
						fragment.tasks = taskInfo.getTasks();
						fragment.taskList = fragment.getData(fragment.tasks);
						fragment.adapter = new SimpleAdapter(fragment.activity,
								fragment.taskList, R.layout.task_list_items,
								fragment.task_simple_key, fragment.task_simple_id);
						fragment.listView.setAdapter(fragment.adapter);
					} else {
						fragment.tasks.addAll(taskInfo.getTasks());
						fragment.taskList.addAll(fragment.getData(taskInfo
								.getTasks()));
						fragment.adapter.notifyDataSetChanged();
					}
					ResponseInfo info = taskInfo.getResponseInfo();
					// A page count below 20 ends paging: "13" sets endFlag, "20" leaves it open
					// for the next scroll.
					if (Integer.parseInt(info.getPageCount()) < 20) {
						fragment.endFlag = true;
					}
					fragment.info.setVisibility(View.GONE);
				} else if (message.equals("null")) {
					fragment.info.setText("暂无记录");
					fragment.info.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(fragment.activity, (String) message, Toast.LENGTH_LONG)
							.show();
					fragment.info.setVisibility(View.GONE);
				}
				// Dismissed under the same flag that showed it in updateListView.
				if (fragment.showLoading) {
					fragment.progressDialog.dismiss();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.task_list);
		task_query_value = (EditText) view.findViewById(R.id.task_query_value);
		task_query_bt = (TextView) view.findViewById(R.id.task_query_bt);
		info = (TextView) view.findViewById(R.id.info);

			task_query_bt.setOnClickListener(this);

			// getArguments() must return a bundle here; each flag falls back to its default when
			// its key is missing.
			bundle = this.getArguments();
			isGrabSign = bundle.getBoolean("isGrabSign", false);
			isAddFee = bundle.getBoolean("isAddFee", false);
			stateType = bundle.getInt("StateType", Task.StateType.ALL);
			isSelectTask = bundle.getBoolean("selectTask", false);

			// A view made again (the fragment kept) starts its list over: the old adapter
			// belongs to the old ListView.
			adapter = null;
			pageNow = 1;
			endFlag = false;

			progressDialog = new ProgressDialog(activity,
					ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setTitle("提示信息");
			progressDialog.setMessage("正在加载...");
			progressDialog.setCanceledOnTouchOutside(false);
			// Loaded before the first request, because the worker thread reads this field.
			user = DataClass.getUser(getActivity().getApplicationContext());

			// The reply is handled on the UI thread after initView returns, so the listeners set
			// below are in place before rows appear.
			updateListView(pageNow, stateType, queryString);

			changeHideSize();

		listView.setOnItemClickListener(TaskFragment.this);

		listView.setOnScrollListener(TaskFragment.this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows already held, for example after returning from the details screen;
		// nothing is fetched again.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void updateListView(final int page, final Integer state,
			final String queryStr) {

		if (!endFlag) {

			if (showLoading) {// 是否显示加载对话框
				progressDialog.show();
			}

			// The network call runs off the UI thread; page, state and queryStr are final copies,
			// so later changes to the fields don't alter this request.
			Thread thread = new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					TaskDao taskDao = new TaskDao();
					try {
						// 网络获取任务数据
						TaskInfo taskInfo = taskDao.getTaskList(user, state, page,
								queryStr);
						if (taskInfo != null) {
							msg.obj = taskInfo;
						} else {
							// 首页若为NULL记录即！=true
							if (page <= 1) {
								msg.obj = "null";
							} else {
								msg.obj = "已经到最后一页了";
								// Undoes the scroll's increment: scrolling past page 3 asks for
								// page 4, gets null, leaves pageNow at 3 and stops further
								// requests.
								pageNow--;
								endFlag = true;
							}
						}
					} catch (Exception e) {
						// Any failure is shown as a toast. pageNow steps back, so the next request
						// asks for the failed page again.
						msg.obj = "网络通讯出现异常请稍后再尝试";
						pageNow--;
					}
					// Sent on every outcome, so the handler always runs and can dismiss the
					// dialog.
					handler.sendMessage(msg);
				}
			};
			thread.start();

		}
	}

	/** 设置图片大小 */
	public void changeHideSize() {
		// The array is ordered left, top, right, bottom; only the top drawable is halved (48x48
		// becomes 24x24), and setCompoundDrawables keeps those bounds. info must have a top
		// drawable.
		Drawable[] drawables = info.getCompoundDrawables();
		drawables[1].setBounds(0, 0, drawables[1].getIntrinsicWidth() / 2,
				drawables[1].getIntrinsicHeight() / 2);
		info.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}

	// Returns the last page asked for, which a worker thread may already have stepped back.
	public int getPage() {
		return pageNow;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// Puts each display value under its key so SimpleAdapter copies it into the view whose id sits
	// at the same index of task_simple_id; a classify of "X" shows as "[X]", and district and town
	// are joined with no separator.
	private List<Map<String, Object>> getData(ArrayList<Task> taskList) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// 将tasks数组中的值存入list
		for (Task t : taskList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(task_simple_key[0], t.getExpectantTimeStr());
			map.put(task_simple_key[1], t.getBuyerName());
			map.put(task_simple_key[2], "[" + t.getServiceClassify() + "]");
			map.put(task_simple_key[3], t.getStateStr());
			map.put(task_simple_key[4], t.getBuyerPhone_Incept());
			map.put(task_simple_key[5], t.getBuyerAddress());
			map.put(task_simple_key[6], t.getPriceStr());
			map.put(task_simple_key[7],
					t.getProductBreed() + t.getProductClassify());
			map.put(task_simple_key[8], t.getBuyerDistrict() + t.getBuyerTown());
			map.put(task_simple_key[9], Tools.expectantDateForString(t
					.getAddTime()));
			list.add(map);
		}

		return list;
	}

	public void onClick(View v) {

		if (!cu.isDouble()) {
			switch (v.getId()) {
			case R.id.task_query_bt:
				// Clearing endFlag lets updateListView run again; emptying both lists in place
				// blanks the rows at once while the adapter stays attached, so the next page is
				// appended to empty lists.
				endFlag = false;
				if (tasks != null) {
					tasks.clear();
				}
				if (taskList != null) {
					taskList.clear();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				queryString = (task_query_value.getText() + "").trim(); // 常去接受查询字符串
				// Set to 0 so the pre-increment below asks for page 1.
				pageNow = 0; // 初始化当前页为=0
				updateListView(++pageNow, stateType, queryString);
				break;
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动状态改变时会调用此方法
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		// 定义但前状态为目标状态了当滚动状态为静止状态,如果最后可见的item=滚动ListView总数
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断最后一条是否可见 LastVisibleItem
			if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
				updateListView(++pageNow, stateType, queryString);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	// Request code for the details screen.
	final int TASK_DETAILED = 100;

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (!cu.isDouble()) {

			Bundle mBundle = new Bundle();
			// position indexes tasks directly, which holds because the rows are built from tasks
			// in the same order.
			mBundle.putSerializable("TaskDetailed", tasks.get(position));

			if (!isSelectTask) {
				if (isAddFee) {
					Task task = tasks.get(position);
					// Only a task with payMoney above 0 and addMoney not above 0 is returned for a
					// fee; for example 50 and 0 passes.
					if (task.getPayMoney() <= 0) {
						Toast.makeText(activity, "此单不是在线支付,请选择其他工单...",
								Toast.LENGTH_SHORT).show();
					} else if (task.getAddMoney() > 0) {
						Toast.makeText(activity, "此单已追加过费用,不能再次追加...",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(activity,
								AddFeeActivity.class);
						intent.putExtras(mBundle);
						// Returns the intent as the result to whoever started the host activity,
						// then closes it.
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					}
				} else {
					mBundle.putBoolean("isGrabSign", isGrabSign);
					Intent intent = new Intent(activity,
							TaskDetailedActivity.class);
					intent.putExtras(mBundle);
					// Started from the host activity, so its onActivityResult gets request code
					// 100.
					getActivity().startActivityForResult(intent, TASK_DETAILED);
				}
			} else {
				Intent intent = new Intent(activity, PartsApplyActivity.class);
				intent.putExtras(mBundle);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		}

	}

}
