/*
 * Lists the shop's goods on sale with paging, pull-to-refresh and sorting by price or sales count.
 * pageNum holds the zero-based page of the last request. doHttp sends the page, page size and
 * optional sort fields, and all replies arrive in onResultHandler. Results are appended, but the
 * list is cleared first when page "0" was requested or a sort is pending. A sort tap refetches
 * every loaded record from page 0 in one request without moving pageNum.
 */
package com.tellerex.mall.ui.activity.wechatStore;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.WechatSellBean;
import com.tellerex.mall.handler.HttpWeChatStoreHandler;
import com.tellerex.mall.ui.adapter.WechatSellAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WechatSellingActivity extends LActivity implements View.OnClickListener, XListView.IXListViewListener {
	private TitleBar titleBar;
	private XListView sellingListView;
	private LSharePreference sp;
	/**
	 * Decimal string, parsed with Integer on each use; it starts at "0" in initData.
	 */
	private String pageNum;
	private String gc_id = "";// 分类id
	private String keyword = "";// 搜索词
	private String pageSize = "10";// 每页记录数
	private String is_activity = "";// 是否是活动
	private String is_new = "";// 是否新品
	/**
	 * "1" means a sort request is pending, so the next result replaces the list instead
	 * of appending to it.
	 */
	private String sortFlag = "0";// 排序
	private List<WechatSellBean> list = new ArrayList<WechatSellBean>();
	private TextView price_collections, salenum_collections;

	private HttpWeChatStoreHandler httpWeChatStoreHandler;
	/**
	 * Toggle per column: false means the next tap sorts ascending, true descending.
	 */
	private boolean isPriceSort = false;
	private boolean isSalenumSort = false;
	/**
	 * 0 sends no sort fields (the default branch in doHttp); otherwise one of the ORDER_
	 * constants.
	 */
	private int order = 0;
	public static final int ORDER_PRICE_ASC = 1;
	public static final int ORDER_PRICE_DESC = 2;
	public static final int ORDER_SALENUM_ASC = 3;
	public static final int ORDER_SALENUM_DESC = 4;
	private LinearLayout emptyLayout;
	private LinearLayout wechatSellLayout;
	private WechatSellAdapter wechatSellAdapter;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wechat_selling);
		initData();
		initTitleBar();
		initView();
		// initData must run first so pageNum is "0" and the handler exists.
		doHttp(pageNum, pageSize, order);
	}

	private void initData() {
		sp = LSharePreference.getInstance(this);
		pageNum = "0";
		httpWeChatStoreHandler = new HttpWeChatStoreHandler(this);
	}

	private void initView() {
		sellingListView = (XListView) findViewById(R.id.wechat_selling_list_view);
		price_collections = (TextView) findViewById(R.id.price_collections);
		salenum_collections = (TextView) findViewById(R.id.salenum_collections);
		addPullLoad2XListView(sellingListView);
		sellingListView.setOnItemClickListener(new ItemClick());
		price_collections.setOnClickListener(this);
		salenum_collections.setOnClickListener(this);

		wechatSellLayout = (LinearLayout) findViewById(R.id.wechat_sell_layout);
		emptyLayout = (LinearLayout) findViewById(R.id.wechat_sell_empty_layout);
	}

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		}
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
		titleBar.setTitle("我的微店-出售中");
	}

	protected void addPullLoad2XListView(XListView listView) {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	private void doHttp(String pageNum, String pageSize, int order) {
		showProgressDialog("加载中");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		// Maps order to order_field plus order_type, where "1" is ascending and "2" is descending.
		switch (order) {
		case ORDER_PRICE_ASC:
			params.put("order_field", "price");
			params.put("order_type", "1");
			break;
		case ORDER_PRICE_DESC:
			params.put("order_field", "price");
			params.put("order_type", "2");
			break;
		case ORDER_SALENUM_ASC:
			params.put("order_field", "salenum");
			params.put("order_type", "1");
			break;
		case ORDER_SALENUM_DESC:
			params.put("order_field", "salenum");
			params.put("order_type", "2");
			break;
		default:
			break;
		}
		httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url") + "index.php/Api/goods/goods_list", params), HttpWeChatStoreHandler.GET_SELLING_LIST);
	}

	@Override
	public void onClick(View v) {
		// Stops any pull indicator, since the sort request replaces whatever was loading.
		sellingListView.stopLoadMore();
		sellingListView.stopRefresh();
		switch (v.getId()) {
		case R.id.price_collections:
			// Taps alternate ascending and descending. The two columns keep separate flags, so
			// switching columns resumes that column's own toggle.
			if (isPriceSort == false) {
				price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
				isPriceSort = true;
				order = ORDER_PRICE_ASC;
			} else {
				price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
				isPriceSort = false;
				order = ORDER_PRICE_DESC;
			}
			break;
		case R.id.salenum_collections:
			if (isSalenumSort == false) {
				salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
				isSalenumSort = true;
				order = ORDER_SALENUM_ASC;
			} else {
				salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
				isSalenumSort = false;
				order = ORDER_SALENUM_DESC;
			}
			break;
		}
		sortFlag = "1";
		// 重新排序时一次拉取当前已加载的全部记录
		doHttp("0", "" + (Integer.parseInt(pageNum) + 1) * Integer.parseInt(pageSize), order);
	}

	public final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}

	@Override
	public void onRefresh(XListView xListView) {
		// A refresh restarts at page 0, and onResultHandler clears the list for it.
		pageNum = "0";
		doHttp(pageNum, pageSize, order);
	}

	@Override
	public void onLoadMore(XListView xListView) {
		// Advanced before the request; onResultHandler steps it back if that request fails.
		pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
		doHttp(pageNum, pageSize, order);
	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		sellingListView.stopLoadMore();
		sellingListView.stopRefresh();
		if (msg != null && msg.getWhat() == 200) {
			// Either a first-page request or a pending sort means the reply holds the full list,
			// so the old rows are dropped.
			if ("0".equals(pageNum)) {
				list.clear();
			}
			if ("1".equals(sortFlag)) {
				sortFlag = "0";
				list.clear();
			}
			processReceiverData(msg);
		} else if ("0".equals(sortFlag) && !"0".equals(pageNum)) {
			pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
		}
		// Cleared on every outcome so a failed sort does not make the next page result wipe the
		// list.
		sortFlag = "0";
		dismissProgressDialog();
	}

	@SuppressWarnings("unchecked")
	private void processReceiverData(LMessage msg) {
		List<WechatSellBean> dataList = (List<WechatSellBean>) msg.getList();
		if ("0".equals(pageNum)) {
			list.clear();
		}
		// An empty page keeps the rows already shown and only toasts "no more"; pageNum is not
		// rolled back in this case.
		if (dataList != null && dataList.size() > 0) {
			sellingListView.setPullLoadEnable(true);
			sellingListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			list.addAll(dataList);
			setData(list);
		} else {
			T.ss("已经没有更多了");
		}
		// Only when nothing at all is loaded does the empty view replace the list and load-more
		// turn off.
		if (list.isEmpty()) {
			sellingListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			sellingListView.setPullLoadEnable(false);
		}
	}

	private void setData(List<WechatSellBean> data) {
		// Reuses the adapter after the first call and swaps in the same shared list, so rows
		// reflect every addAll above.
		if (wechatSellAdapter == null) {
			wechatSellAdapter = new WechatSellAdapter(this, data);
			sellingListView.setAdapter(wechatSellAdapter);
		} else {
			wechatSellAdapter.getAdapter().setList(data);
			wechatSellAdapter.notifyDataSetChanged();
		}
	}
}
