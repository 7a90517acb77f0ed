/*
 * Lists the user's conversations with stores. On create and on each pull-down it sends one
 * mytalk_msg request with the saved login key, mapping type 3 to requestId LIST_GET. A successful
 * non-empty result replaces the adapter. Tapping a row opens ChartActivity with that store's id
 * and name.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.ChatStoreBean;
import com.tellerex.mall.handler.HttpChartHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.ChartListAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与店家沟通列表
 */
public class ChartListActivity extends LActivity implements XListView.IXListViewListener{

    private HttpChartHandler httpChartHandler;
    private TitleBar titleBar;
    private List<ChatStoreBean> pageList = new ArrayList<ChatStoreBean>();
	private XListView chartStoreListView;
	private ChartListAdapter chartListAdapter;
	private LSharePreference sp;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.activity_chart_list_layout);
		// initData must run before doHttp, because it creates the handler and preferences that
		// doHttp uses.
		initData();
        initTitleBar();
		doHttp(3);
	}

	private void initData() {
		chartStoreListView = (XListView) findViewById(R.id.chart_store_list_view);
		addPullLoad2XListView(chartStoreListView);
		chartStoreListView.setOnItemClickListener(new ItemClick());// 条目单击事件
		httpChartHandler = new HttpChartHandler(this);
		sp = LSharePreference.getInstance(this);
	}

	protected void addPullLoad2XListView(XListView listView) {
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		}
		titleBar.setTitle("消息会话");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	/**
	 * Only type 3 sends anything, and its result arrives under LIST_GET, not 3.
	 */
	private void doHttp(int type) {
		Map<String, String> params = new HashMap<String, String>();
		switch (type) {
			case 3:
				params.put("key", sp.getString("login_key"));
				httpChartHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
						+ "index.php?act=talk_msg&op=mytalk_msg", params), HttpChartHandler.LIST_GET);
				break;
		}

	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// Both indicators are stopped for any result, so a refresh spinner ends even on failure.
		chartStoreListView.stopLoadMore();
		chartStoreListView.stopRefresh();
		switch (requestId) {
			case HttpChartHandler.LIST_GET:
				if(null == msg || msg.getWhat() != 200){
					break;
				}
				pageList = msg.getList();
				// A failed or empty result leaves the previous adapter in place, so earlier rows
				// stay visible after such a refresh.
				if(pageList != null && pageList.size() > 0){
					setData(pageList);
				}
				break;
			default:
				break;
		}
		// The base handler runs after the list has been updated.
		super.onResultHandler(msg, requestId);
	}

	private void setData(List<ChatStoreBean> data) {
		// A new adapter is built each time, replacing the rows wholesale rather than merging them.
		chartListAdapter = new ChartListAdapter(this, data);
		chartStoreListView.setAdapter(chartListAdapter);
	}

	@Override
	public void onRefresh(XListView xListView) {
		doHttp(3);
	}

	@Override
	public void onLoadMore(XListView xListView) {}

	public final class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StatService.onEvent(getApplicationContext(),"chart","及时沟通",1);
				// The click position is reduced by one before indexing the adapter, so view row 1
				// maps to item 0.
				ChatStoreBean bean = (ChatStoreBean) chartListAdapter.getItem(position - 1);
				Intent chatintent = new Intent(ChartListActivity.this, ChartActivity.class);
				chatintent.putExtra("store_id", bean.store_id);
				chatintent.putExtra("store_name",bean.store_name);
				startActivity(chatintent);
		}
	}

	/**
	 * StatService onResume and onPause are paired so the statistics library can time this page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
