/*
 * Loads the user's gift packets with gift_status "0" once at start-up and shows them in a list
 * that cannot be pulled to refresh or load more. onLCreate first builds the title bar, then the
 * HTTP handler and preferences, then the views, and only then sends the request, because
 * requestData reads sp and httpGoodsDetailHandler. A header link opens NewHistoryGiftListActivity.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.UnionGiftBean;
import com.tellerex.mall.handler.HttpGoodsDetailHandler;
import com.tellerex.mall.ui.adapter.GiftListAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewGiftListActivity extends LActivity{
	
	private TitleBar titleBar;  //自定义标题栏
	private HttpGoodsDetailHandler  httpGoodsDetailHandler;
	private LSharePreference  sp;
	private XListView  giftList;
	private GiftListAdapter adapter;
	private TextView  history_packet ;

	
	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gift_list);
		initTitleBar();
		initData();
		initView();
		requestData();
		
		
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		if(titleBar == null){
			View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			titleBar = new TitleBar(this, root);
		}
		// Title and back button are set on each call, even when titleBar already exists.
		titleBar.setTitle("红包列表");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}
	
	private void initData() {
		httpGoodsDetailHandler = new HttpGoodsDetailHandler(this);
		sp = LSharePreference.getInstance(this);
	}
	
	private void initView() {
		giftList = (XListView)findViewById(R.id.gift_list_view);
		// Both pull actions are turned off, so this single request is the only load.
		giftList.setPullLoadEnable(false);
		giftList.setPullRefreshEnable(false);
		history_packet = (TextView)findViewById(R.id.history_packet);
		history_packet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewGiftListActivity.this, NewHistoryGiftListActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 请求网络
	 */	
	private void requestData(){
		showProgressDialog("正在加载数据...");
		Map<String , String> params = new HashMap<String , String>();
		params.put("key", sp.getString("login_key"));
		params.put("gift_status", "0");
		// The base URL comes from the "server_url" preference and is not built by MApplication.
		LReqEntity lr = new LReqEntity(sp.getString("server_url")+"index.php?act=gift&op=gift_group_list", params);
		httpGoodsDetailHandler.request(lr, HttpGoodsDetailHandler.REQUEST_GET_UNUSED_GIFT);
	}
	
	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		switch (requestId){
			case HttpGoodsDetailHandler.REQUEST_GET_UNUSED_GIFT:
				// The dialog is closed only for this request id, which is the only one this screen
				// sends.
				dismissProgressDialog();
				if (msg != null && msg.getWhat() == 200) {
					// An empty list leaves the view without an adapter and shows no message.
					if (msg.getList().size() != 0) {
						
						List<UnionGiftBean.PacketInfo> gift = msg.getList();	
						progressData(gift);				
					} 		
				} else { 
					if (msg != null) {
						// On failure the server's own string is shown as the toast; a null message
						// shows nothing.
						T.ss(msg.getStr());
					}
				}
				break;
			
		}
	
	}
	/**
	 * 处理数据
	 * @param data
	 */
	private void progressData(List<UnionGiftBean.PacketInfo> data) {
		// A new adapter replaces the list contents on every successful response.
		adapter = new GiftListAdapter(this, data, true);
		giftList.setAdapter(adapter);
	}
}
