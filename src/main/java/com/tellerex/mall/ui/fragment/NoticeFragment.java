/*
 * Shows the member's notices in an XListView with pull-to-refresh and load-more, and opens a
 * detail screen when a row is tapped. initData must run before reqData because it sets the
 * handler, the preferences and the starting page "0". Each refresh or load-more sets pageNum and
 * calls reqData. Replies arrive in onResultHandler, which resets or extends noticeList, hands it
 * to the adapter, and steps pageNum back when a later page fails or comes back empty.
 */
package com.tellerex.mall.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.NoticeBean;
import com.tellerex.mall.handler.HttpNoticeHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.activity.NoticeDetailActivity;
import com.tellerex.mall.ui.adapter.NoticeAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeFragment extends LFragment implements XListView.IXListViewListener{
	/**
	 * Holds every page loaded since the last refresh, in request order; the adapter is given this
	 * same list.
	 */
	private List<NoticeBean> noticeList = new ArrayList<NoticeBean>();
	/**
	 * Decimal page string, which stays null until initData sets it to "0".
	 */
	private String pageNum;
	private String pageSize = "10";
	private XListView noticeListView;
	private TitleBar titleBar;
	private View titleBarView;
	private LSharePreference sp;
	private HttpNoticeHandler httpNoticeHandler;
	private NoticeAdapter noticeAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_msg, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initTitleBar();
		initWidget();
		reqData(pageNum,pageSize);
	}
	
	private void initData(){
		httpNoticeHandler = new HttpNoticeHandler(this);	
		sp = LSharePreference.getInstance(mActivity);
		pageNum = "0";
	}
	
	private void initTitleBar() {
		// A new TitleBar is built when none exists or when the fragment's view has been replaced
		// since the last one was made.
		if(titleBar == null || titleBarView != getView()) {
			titleBarView = getView();
			titleBar = new TitleBar(mActivity, titleBarView);
		}
		titleBar.setTitle(getString(R.string.activity_title));
	}

	private void initWidget() {
		noticeListView = (XListView)mActivity.findViewById(R.id.notice_list);
		this.addPullLoad2XListView(noticeListView);
		noticeListView.setOnItemClickListener(new ItemClick());
	}
	
	private void reqData(String pageNum,String pageSize){
		showProgressDialog("正在加载数据");
		Map<String,String> params = new HashMap<String,String>();
		params.put("key", sp.getString("login_key"));
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		// No request id is passed, so onResultHandler treats every reply as a notice page.
		httpNoticeHandler.request(new LReqEntity(MApplication.get()
				.getAppServiceUrl()+"index.php?act=member_notice&op=notice_list", params));
	}
	
		
	private void setData(List<NoticeBean> items) {
		if(noticeAdapter == null){
			// The first call binds the adapter to noticeList; later calls hand it the same list
			// again and refresh.
			noticeAdapter = new NoticeAdapter(mActivity, items);
			noticeListView.setAdapter(noticeAdapter);
		}else{
			noticeAdapter.getAdapter().setList(items);
			noticeAdapter.notifyDataSetChanged();
		}      
    }
	
	
	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		// Both loaders are stopped on every reply, whether it succeeded or failed.
		noticeListView.stopLoadMore();
		noticeListView.stopRefresh();
		if(msg != null && msg.getWhat() == 200){
			// Page "0" replaces the list, and any other page appends to it.
			if("0".equals(pageNum)){
				noticeList.clear();
			}
			List<NoticeBean> dataList = (List<NoticeBean>) msg.getList();
			noticeList.addAll(dataList);
			// An empty later page leaves the adapter alone and the page counter goes back.
			if(dataList.size()>0 || "0".equals(pageNum)) setData(noticeList);
			else pageNum=Integer.toString(Integer.valueOf(pageNum)-1);
		}else if(!"0".equals(pageNum)){
			// A failed later page is stepped back, for example "3" becomes "2", so the next
			// load-more asks for page 3 again.
			pageNum=Integer.toString(Integer.valueOf(pageNum)-1);
		}
		dismissProgressDialog();	
	}
	
	protected void addPullLoad2XListView(XListView listview) {
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		// Routes both pull gestures to onRefresh and onLoadMore below.
		listview.setXListViewListener(this);
	}

	@Override
	public void onRefresh(XListView xListView) {
		pageNum="0";
		reqData(pageNum,pageSize);
	}

	@Override
	public void onLoadMore(XListView xListView) {
		   Log.d("Wine", "new Thread get notices");
		   // Advances the page string, for example "1" becomes "2".
		   pageNum=Integer.toString(Integer.valueOf(pageNum)+1);
	       reqData(pageNum,pageSize);
	}
	
	public final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
			StatService.onEvent(mActivity.getApplicationContext(), "activedetail","活动查看详情", 1);
			// The tapped position is shifted down by one before the adapter lookup, so position 1
			// maps to the first notice.
			NoticeBean bean = (NoticeBean) noticeAdapter.getItem(position-1);
			Intent intent = new Intent(mActivity,NoticeDetailActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("notice_bean",bean);
        	intent.putExtras(bundle);
        	startActivity(intent);
		}
	}

}
