/*
 * Shows the signed-in member's orders in one state as a paged, pull-to-refresh list, and lets the
 * user confirm receipt of an order or delete it. The "type" extra of the launching intent picks a
 * numeric state code and a title. reqData posts the state, page and page size to the order-list
 * endpoint, and onResultHandler merges each returned page into orderList, which the adapter
 * displays. The adapter is given mHandler, and each message it posts opens a confirmation dialog
 * whose button sends a receive or delete request for the chosen order. pageNum is the shared
 * paging cursor: refresh and onResume reset it to "0", load-more advances it, and a failed page
 * load steps it back.
 */
package com.tellerex.mall.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.NewOrderListBean;
import com.tellerex.mall.handler.HttpOrderHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.NewOrderAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.uiModify.activity.ModifyMainActivity;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewOrderActivity extends LActivity implements
		XListView.IXListViewListener {

	private XListView receiveListView;
	private LinearLayout receiveEmpty;
	private Dialog dialog;
	private NewOrderAdapter receiveAdapter;
	
	private HttpOrderHandler httpOrderHandler;
	private LSharePreference sp;
	/**
	 * Numeric order-state code sent with every list request, set once in initData from the "type"
	 * extra.
	 */
	private String state;
	private String type;
	/**
	 * Zero-based page index kept as a string; "0" also signals that the next result replaces
	 * orderList rather than appending to it.
	 */
	private String pageNum;
	private String pageSize = "10";
	/**
	 * The three fields below are captured when the dialog opens, so the confirm button acts on the
	 * order chosen at that moment.
	 */
	private String actOrderId;
	private int actType;

	private List<NewOrderListBean> orderList = new ArrayList<NewOrderListBean>();
	/**
	 * Row index from the last dialog message, used to remove that row after a receive or delete.
	 */
	private int positionOrder;
	private String key;
	
	private TitleBar titleBar;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wait_recieve_layout);
		initView();
		initData();
		initTitleBar();
		reqData(state, pageNum, pageSize);
	}

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, getWindow().getDecorView()
					.findViewById(android.R.id.content));
		}
		// Each test passes when the literal ends with type, so the full names pick titles the same
		// way initData picks state codes.
		if ("waitpay".endsWith(type)) {
			titleBar.setTitle("待付款");
		} else if ("send".endsWith(type)) {
			titleBar.setTitle("待发货");
		} else if ("recieve".endsWith(type)) {
			titleBar.setTitle("待收货");
		} else if ("complete".endsWith(type)) {
			titleBar.setTitle("已完成");
		} else if ("moneyback".endsWith(type)) {
			titleBar.setTitle("退款");
		}
		// The back arrow does not finish this screen; it starts ModifyMainActivity with an
		// ACTION_GO extra so that activity can choose what to show.
		titleBar.initLeftBtn(null,
				R.drawable.back_arrow, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(NewOrderActivity.this, ModifyMainActivity.class);
						intent.putExtra("ACTION_GO", "我的");
						startActivity(intent);
					}
				});
	}
	
	private void initView() {
		receiveListView = (XListView) findViewById(R.id.receive_goods_list);
		receiveEmpty = (LinearLayout) findViewById(R.id.receive_empty_layout);
		receiveListView.setOnItemClickListener(new ItemClick());
		addPullLoad2XListView(receiveListView);
	}

	protected void addPullLoad2XListView(XListView listView) {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}
	
	private void initData() {
		httpOrderHandler = new HttpOrderHandler(this);
		sp = LSharePreference.getInstance(this);
		type = getIntent().getStringExtra("type");
		pageNum = "0";
		// For example, type "send" gives state "20" and type "moneyback" gives "50"; when nothing
		// matches, state stays null.
		if ("waitpay".endsWith(type)) {
			state = "10";
		} else if ("send".endsWith(type)) {
			state = "20";
		} else if ("recieve".endsWith(type)) {
			state = "30";
		} else if ("complete".endsWith(type)) {
			state = "40";
		} else if ("moneyback".endsWith(type)) {
			state = "50";
		}
	}
	
	private void reqData(String state,String pageNum,String pageSize) {
		showProgressDialog("正在加载数据");
		Map<String, String> params = new HashMap<String, String>();
		// The session key is read from preferences on each call, so a key saved after login is
		// picked up.
		params.put("key", sp.getString("login_key"));
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		params.put("state", state);
		// The request id routes the reply to the SEL_ORDER_LIST case of onResultHandler, which
		// also dismisses the progress dialog shown above.
		httpOrderHandler.request(new LReqEntity(MApplication.get()
				.getAppServiceUrl()
				+ "index.php?act=member_order&op=order_list_combine", params), HttpOrderHandler.SEL_ORDER_LIST);	
	}
	
	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// The refresh and load-more indicators are stopped first, whatever the outcome of the
		// request.
		processListView();
		super.onResultHandler(msg, requestId);
		switch (requestId) {
		case HttpOrderHandler.SEL_ORDER_LIST:
			if (msg != null && msg.getWhat() == 200) {
				processReceiverData(msg, state);
			} else if (!"0".equals(pageNum)) {
				// A failed page load undoes the increment from onLoadMore: if page "2" fails,
				// pageNum returns to "1", so the next load-more asks for page "2" again.
				pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
			}
			break;
		case HttpOrderHandler.RECEIVE_ORDER_DETAIL:
			// Receipt only counts as done when the reply string is "1"; only then is the row
			// removed from the list.
			if (msg != null && msg.getWhat() == 200 && "1".equals(msg.getStr())) {
				orderList.remove(positionOrder);
				receiveAdapter.notifyDataSetChanged();
				T.ss("操作成功");
			} else {
				T.ss("操作失败");
			}
			break;
		default:
			break;
		}
		dismissProgressDialog();
	}
	
	private void processListView() {
		receiveListView.stopLoadMore();
		receiveListView.stopRefresh();
	}

	private void processReceiverData(LMessage msg, String state) {
		List<NewOrderListBean> dataList = msg.getList();
		// Page "0" comes from a refresh or a resume, so the old rows are dropped before the new
		// page is added.
		if ("0".equals(pageNum)) {
			orderList.clear();
		}
		if (dataList != null && dataList.size() > 0) {
			receiveListView.setPullLoadEnable(true);
			receiveListView.setVisibility(View.VISIBLE);
			receiveEmpty.setVisibility(View.GONE);
			orderList.addAll(dataList);
			setData(orderList, state);
		} else {
			T.ss("已经没有更多了");
		}
		// Checked after the merge, so the empty layout appears only when page "0" returned
		// nothing; load-more is then turned off.
		if (orderList.isEmpty()) {
			receiveListView.setVisibility(View.GONE);
			receiveEmpty.setVisibility(View.VISIBLE);
			receiveListView.setPullLoadEnable(false);
		}
	}
	
	private void setData(List<NewOrderListBean> data, String state) {
		// The adapter is built once and given mHandler so its rows can post messages; later pages
		// pass the updated list to the existing adapter instead.
		if (receiveAdapter == null) {
			receiveAdapter = new NewOrderAdapter(this,
					data, state, mHandler);
			receiveListView.setAdapter(receiveAdapter);
		} else {
			receiveAdapter.getAdapter().setList(data);
			receiveAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh(XListView xListView) {
		pageNum = "0";
		reqData(state, pageNum, pageSize);
	}

	@Override
	public void onLoadMore(XListView xListView) {
		// Advances the cursor before the request; onResultHandler steps it back if the request
		// fails.
		pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
		reqData(state, pageNum, pageSize);
	}
	
	private void getJumpIntent(Class<?> cls, String valueStrign) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("order_id", valueStrign);
		intent.putExtra("state", state);
		startActivity(intent);
	}

	/**
	 * Every message from the adapter opens the confirmation dialog. Its what field picks the
	 * action (30 means confirm receipt), arg1 carries the order id and arg2 the row position.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelOrder(msg);
		}
	};

	/**
	 * 确认收货/删除订单dialog
	 */
	private void cancelOrder(Message msg) {
		dialog = new Dialog(this, R.style.CancelDialog);
		dialog.setContentView(R.layout.delete_order_dialog);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// For example, on a screen 1080 pixels wide the dialog is 980 pixels wide.
		int width = wm.getDefaultDisplay().getWidth();
		// 设置dialog的宽度为屏幕宽度减100
		lp.width = width - 100;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp); // 设置生效
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		positionOrder = msg.arg2;
		if (msg.what == 30) {
			dialogTitle.setText("是否确认收货");
		} else {
			dialogTitle.setText("是否确定删除订单");
		}
		TextView confirm_dialog_text = (TextView) dialog.findViewById(R.id.confirm_dialog_text);
		confirm_dialog_text.setVisibility(View.GONE);
		Button cancelDialogBtn = (Button) dialog.findViewById(R.id.dialog_confirm_nagetive_button);
		cancelDialogBtn.setText("取消");
		Button confirmBtn = (Button) dialog.findViewById(R.id.dialog_confirm_positive_button);
		confirmBtn.setText("确定");
		
		key = sp.getString("login_key");
		// The order id arrives as an int in arg1 and is sent as its decimal string.
		actOrderId = msg.arg1 + "";
		actType = msg.what;
		cancelDialogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("key", key);
				params.put("order_id", actOrderId);
				// A receive reply is handled in onResultHandler, where the row is removed. For a
				// delete, the row is removed and success is shown here, right after the request is
				// sent.
				if (actType == 30) {
					httpOrderHandler.request(new LReqEntity(MApplication.get()
							.getAppServiceUrl() + "index.php?act=member_order&op=order_receive", params),
							HttpOrderHandler.RECEIVE_ORDER_DETAIL);
				} else {
					httpOrderHandler.request(new LReqEntity(MApplication.get()
							.getAppServiceUrl() + "index.php?act=member_order&op=order_delet",
							params), HttpOrderHandler.DEL_ORDER_LIST);
					orderList.remove(positionOrder);
					receiveAdapter.notifyDataSetChanged();
					T.ss("操作成功");
				}
				dialog.dismiss();
			}
		});
	}

	public final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String order_id;
			// Subtracts one to turn the list position into an adapter index; the bean's order_id
			// and the current state are passed to the detail screen.
			NewOrderListBean bean = (NewOrderListBean) receiveAdapter.getItem(position - 1);
			order_id = bean.order_id;
			getJumpIntent(UnionOrderDetaiActivity.class, order_id);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs after onLCreate and again each time the screen returns to the front. It
		// reloads from the first page with the current state.
		pageNum = "0";
		reqData(state, pageNum, pageSize);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
