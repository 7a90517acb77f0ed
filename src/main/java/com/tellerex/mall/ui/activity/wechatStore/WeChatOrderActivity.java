/*
 * Shows a paged, pull-to-refresh list of store orders filtered by the status string passed in as
 * "orderStatus". pageNum is a string page counter that starts at "0": refresh and onResume reset
 * it, load-more increments it, and a failed request rolls it back. Each response lands in
 * onResultHandler and then processReceiverData, which clears or appends to the shared list before
 * handing it to the adapter. Tapping a row opens the order detail with the order id and a status.
 */
package com.tellerex.mall.ui.activity.wechatStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.WechatOrderBean;
import com.tellerex.mall.handler.HttpWeChatStoreHandler;
import com.tellerex.mall.ui.adapter.WechatOrderAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeChatOrderActivity extends LActivity implements View.OnClickListener, XListView.IXListViewListener {

	private WechatOrderAdapter orderAdapter;
	private String pageNum, status;
	private String pageSize = "10";
	private XListView orderListView;
	private TitleBar titleBar;// 标题
	private HttpWeChatStoreHandler httpWeChatStoreHandler;
	private List<WechatOrderBean> list = new ArrayList<WechatOrderBean>();
	private LinearLayout emptyLayout;
	private LSharePreference sp;

	/**
	 * initData must run before initTitleBar, because the title is chosen from the status read in
	 * initData.
	 */
	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wechat_order_layout);
		initData();
		initTitleBar();
		initView();
		doHttp(pageNum, pageSize);
	}
	
	

	@Override
	protected void onResume() {
		// Reset before the reload, so coming back from a detail screen always refetches the first
		// page and replaces the list.
		pageNum = "0";
		super.onResume();
		doHttp(pageNum, pageSize);
	}

	private void initData() {
		sp = LSharePreference.getInstance(this);
		pageNum = "0";
		httpWeChatStoreHandler = new HttpWeChatStoreHandler(this);
		// Stays null when the caller adds no extra; none of the title branches match then, so the
		// title is left unset.
		status = getIntent().getStringExtra("orderStatus");
	}

	private void initView() {
		orderListView = (XListView) findViewById(R.id.wechat_order_list);
		emptyLayout = (LinearLayout) findViewById(R.id.wechat_order_empty_layout);
		addPullLoad2XListView(orderListView);
		orderListView.setOnItemClickListener(new ItemClick());
	}

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		}
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
		if("1".equals(status)){
			titleBar.setTitle("我的微店-待付款");
		}else if("2".equals(status)){
			titleBar.setTitle("我的微店-待发货");
		}else if("7".equals(status)){
			titleBar.setTitle("我的微店-退款中");
		}else if("6".equals(status)){
			titleBar.setTitle("我的微店-待关闭");
		}else if("today".equals(status)){
			titleBar.setTitle("我的微店-今日订单");
		}else if("4".equals(status)){
			titleBar.setTitle("我的微店-待确认");
		}
	}

	/**
	 * http请求入口
	 * 
	 * @param pageNum
	 *            页码，从0开始
	 * @param pageSize
	 *            每页条数
	 */
	private void doHttp(String pageNum, String pageSize) {
		showProgressDialog("加载中");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		
		// "today" uses its own endpoint and sends no orderStatus parameter; every other status is
		// sent as a filter to order_list.
		if("today".equals(status)){
			httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url") + "index.php/Api/Order/order_today", params), HttpWeChatStoreHandler.GET_ORDER_LIST);
		}else{
			params.put("orderStatus", status);
			httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url") + "index.php/Api/Order/order_list", params), HttpWeChatStoreHandler.GET_ORDER_LIST);
		}
		
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		dismissProgressDialog();
		// Both indicators are stopped whichever gesture started the request.
		orderListView.stopLoadMore();
		orderListView.stopRefresh();
		switch (requestId) {
		case HttpWeChatStoreHandler.GET_ORDER_LIST: // 加载数据
			if (msg != null && msg.getWhat() == 200) {
				processReceiverData(msg);
			} else {
				if (msg != null) {
					T.ss(msg.getStr());
				}
				// Rolls back a failed load-more so the same page is asked for again; for example,
				// a failure on page "2" leaves "1", and the next load-more requests "2" again.
				if (!"0".equals(pageNum)) {
					pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
				}
				// The empty view appears only if nothing was loaded before; a failed later page
				// keeps the rows already shown.
				if (list.isEmpty()) {
					emptyLayout.setVisibility(View.VISIBLE);
					orderListView.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 处理Bean数据
	 * 
	 * @param msg
	 */
	private void processReceiverData(LMessage msg) {

		List<WechatOrderBean> dataList = msg.getList();

		// Page "0" replaces the list; later pages append to it.
		if ("0".equals(pageNum)) {
			list.clear();
		}
		if (dataList != null && dataList.size() > 0) {
			orderListView.setPullLoadEnable(true);
			orderListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			list.addAll(dataList);
			setData(list);
		} else {
			// An empty page after the first leaves the rows as they are and only shows the toast.
			T.ss("已经没有更多了");
		}
		// With no rows at all, load-more is turned off so the footer cannot keep requesting pages.
		if(list.isEmpty()){
			orderListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			orderListView.setPullLoadEnable(false);
		}
	}

	private void setData(List<WechatOrderBean> data) {
		// The adapter is created once with the shared list; later calls pass the list to the
		// existing adapter and redraw it.
		if (orderAdapter == null) {
			orderAdapter = new WechatOrderAdapter(this,data);
			orderListView.setAdapter(orderAdapter);
		} else {
			orderAdapter.getAdapter().setList(data);
			orderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 列表点击事件监听
	 * 
	 */
	public final class ItemClick implements AdapterView.OnItemClickListener {
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, int position,
		 long id) {
		
				// 列表带下拉刷新头部，位置需减一
				WechatOrderBean bean = (WechatOrderBean) orderAdapter.getItem(position - 1);
				String order_id = bean.orderId;
				String order_status = bean.orderStatus;
				getJumpIntent(WechatOrderDetailActivity.class, order_id,order_status);
			
		 }
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh(XListView xListView) {
		pageNum = "0";
		doHttp(pageNum, pageSize);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore(XListView xListView) {
		// Integer.valueOf parses the string counter; for example, "0" becomes "1" before the
		// request is sent.
		pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
		doHttp(pageNum, this.pageSize);
	}

	protected void addPullLoad2XListView(XListView listView) {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	private void getJumpIntent(Class<?> cls, String order_id, String order_status) {
		Intent intent = new Intent(this, cls);
		// Without an order id the detail screen is still started, but it gets no extras.
		if (order_id != null && order_id.length() > 0) {
			intent.putExtra("order_id", order_id);
			intent.putExtra("order_type_text", order_status);
			// The "today" list mixes statuses, so each row's own status is used; other lists pass
			// the filter status they were opened with.
			if("today".equals(status)){
				intent.putExtra("order_type", order_status);
			}else{
				intent.putExtra("order_type", status);
			}
		}
		startActivity(intent);
	}
}
