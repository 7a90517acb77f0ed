/*
 * Shows a paged list of member notices for the type given in the launching intent, with
 * pull-to-refresh and load-more. pageNum is the shared paging state. onRefresh resets it to "0",
 * onLoadMore advances it before calling reqData, and onResultHandler either resets or appends to
 * noticeList, or rolls pageNum back when a request fails. Tapping a row opens NoticeDetailActivity
 * with that row's NoticeBean.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.NoticeBean;
import com.tellerex.mall.handler.HttpNoticeHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.NoticeAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends LActivity implements XListView.IXListViewListener {
	private TitleBar titleBar;
	private HttpNoticeHandler httpNoticeHandler;
	private LSharePreference sp;
	private XListView noticeListView;
	private List<NoticeBean> noticeList = new ArrayList<NoticeBean>();
	private NoticeAdapter noticeAdapter;

	/**
	 * Kept as decimal text because it is sent as a request parameter, and parsed back to int only
	 * for arithmetic.
	 */
	private String pageNum;
	private String pageSize = "10";

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_msg);

		initData();
		initTitleBar();
		initWidget();
		// Relies on initData having set pageNum to "0" first, so the first request asks for page
		// 0.
		reqData(pageNum, pageSize);
	}

	private void initData() {
		httpNoticeHandler = new HttpNoticeHandler(this);
		sp = LSharePreference.getInstance(this);
		pageNum = "0";

	}

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, ((ViewGroup) findViewById(
					android.R.id.content)).getChildAt(0));
		}
		titleBar.setTitle(getIntent().getStringExtra("title"));
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	private void initWidget() {
		noticeListView = (XListView) findViewById(R.id.notice_list);
		addPullLoad2XListView(noticeListView);

		noticeListView.setOnItemClickListener(new ItemClick());

	}

	private void reqData(String pageNum, String pageSize) {
		showProgressDialog("正在加载数据");

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		// The notice category comes from the intent's "type" extra, so every page request for this
		// screen uses the same category.
		params.put("type", getIntent().getStringExtra("type"));
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);

		httpNoticeHandler.request(new LReqEntity(MApplication.get()
				.getAppServiceUrl()
				+ "index.php?act=member_notice&op=notice_list", params));
	}

	/**
	 * The first call creates the adapter. Later calls hand the list to the inner adapter and
	 * refresh. In practice the same noticeList object is passed each time.
	 */
	private void setData(List<NoticeBean> data) {
		if (noticeAdapter == null) {
			noticeAdapter = new NoticeAdapter(this, data);
			noticeListView.setAdapter(noticeAdapter);
		} else {
			noticeAdapter.getAdapter().setList(data);
			noticeAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);

		// Both indicators are stopped whatever the outcome, so a failed request does not leave the
		// list stuck loading.
		noticeListView.stopLoadMore();
		noticeListView.stopRefresh();
		if (null != msg && msg.getWhat() == 200) {
			// Page "0" clears the accumulated list so a refresh replaces it; other pages append.
			// An empty later page leaves the view as it was.
			if ("0".equals(pageNum)) {
				noticeList.clear();
			}
			@SuppressWarnings("unchecked")
			List<NoticeBean> dataList = msg.getList();
			noticeList.addAll(dataList);

			if (dataList.size() > 0 || "0".equals(pageNum)) {
				setData(noticeList);
			}
		} else if (!"0".equals(pageNum)) {
			// Undoes the increment from onLoadMore. For example, a failed load of page 3 sets
			// pageNum back to "2", so the next load-more asks for page 3 again.
			pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
		}
		dismissProgressDialog();
	}

	public final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Rows are offset by one, so row 1 maps to adapter item 0.
			NoticeBean bean = (NoticeBean) noticeAdapter.getItem(position - 1);
			Intent intent = new Intent(NoticeActivity.this,
					NoticeDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("notice_bean", bean);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	protected void addPullLoad2XListView(XListView listView) {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void onRefresh(XListView xListView) {
		pageNum = "0";
		reqData(pageNum, pageSize);
	}

	@Override
	public void onLoadMore(XListView xListView) {
		Log.d("Wine", "new Thread get notices");
		// Advances before requesting, so pageNum "0" becomes "1". onResultHandler rolls it back if
		// the request fails.
		pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
		reqData(pageNum, pageSize);
	}

	/**
	 * 恢复
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);

	}

	/**
	 * 暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);

	}
}
