/*
 * Lists the user's prize-winning records. Creation builds the title bar and list, creates the
 * preferences and handler, then requests the records from the address stored under "server_url",
 * the key ForgetPwdActivity writes. The result handler passes a non-empty list to setData, shows a
 * toast for an empty one, and shows the server's message for a non-200 status.
 */
package com.tellerex.mall.ui.activity;

import android.os.Bundle;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.GiftRecordBean;
import com.tellerex.mall.handler.HttpGetGiftHandler;
import com.tellerex.mall.ui.adapter.GiftRecordAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftRecordActivity extends LActivity {

	private TitleBar titleBar;
	private XListView giftRecordList;
	private GiftRecordAdapter giftRecordAdapter;
	private LSharePreference sp;
	private HttpGetGiftHandler hgHandler;
	private List<GiftRecordBean> rlist;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.gift_record_layout);
		initTitleBar();
		initView();

		// Must run before the request below, which uses sp and hgHandler.
		initData();

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		hgHandler.request(
				new LReqEntity(sp.getString("server_url")
						+ "index.php?act=lottery&op=winner", params), HttpGetGiftHandler.GET_GIFT_RECORD);
		showProgressDialog("");
	}

	private void initTitleBar() {
		if (titleBar == null) {
			// Attaches the title bar to the content view itself, not to its first child.
			titleBar = new TitleBar(this, getWindow().getDecorView()
					.findViewById(android.R.id.content));
		}
		titleBar.setTitle("中奖纪录");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	private void initData() {
		sp = LSharePreference.getInstance(this);
		hgHandler = new HttpGetGiftHandler(this);
	}

	private void initView() {
		giftRecordList = (XListView) findViewById(R.id.gift_record_list);
		giftRecordList.setPullLoadEnable(false);
		giftRecordList.setPullRefreshEnable(false);
	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// The dialog is dismissed first, for every request id, before the result is examined.
		dismissProgressDialog();
		super.onResultHandler(msg, requestId);
		switch (requestId) {
		case HttpGetGiftHandler.GET_GIFT_RECORD:
			if (msg.getWhat() == 200) {
				rlist = msg.getList();
				if (rlist == null || rlist.size() == 0) {
					T.ss("暂无数据");
				} else {
					setData();
				}
			} else {
				T.ss(msg.getStr());
			}
			break;
		}
	}

	/**
	 * Creates the adapter once from rlist and then sets it on the list view.
	 */
	private void setData() {
		if (giftRecordAdapter == null) {
			giftRecordAdapter = new GiftRecordAdapter(this, rlist);
		}
		giftRecordList.setAdapter(giftRecordAdapter);
	}
}
