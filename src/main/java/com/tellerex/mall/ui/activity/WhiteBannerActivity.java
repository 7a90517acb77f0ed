/*
 * Shows the user's credit-line summary. On create it requests the current figures using the stored
 * login key and server URL. It then fills in the month title, the amount due and next month's bill
 * from the response map. The server's month_str is kept in month and passed to the bill screen
 * when the bill row is tapped. Only the bill row has a click listener; the next-month layout is
 * looked up but not wired.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.handler.HttpWhiteHandler;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class WhiteBannerActivity extends LActivity implements View.OnClickListener{
	
	private TitleBar titleBar;
	private TextView whiteMonth;
	private TextView whiteMoney;
	private TextView whiteBill;
	private TextView whiteDetail;
	private RelativeLayout billLayout;
	private RelativeLayout nextMonthLayout;
 
	private LSharePreference sp;
	private HttpWhiteHandler hwHandler;
	
	/**
	 * Month key from the server (month_str). It is passed to WhiteBillActivity, which splits it on
	 * "-" into year and month.
	 */
	private String month;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_wine_banner);
		initTitleBar();
		initWidgets();
		// initData runs after the views are bound but before doHttp, which needs sp and hwHandler.
		initData();
		doHttp();
	}
	
	private void initData() {
		sp = LSharePreference.getInstance(this);
		hwHandler = new HttpWhiteHandler(this);
	}
	
	private void doHttp() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		LReqEntity req = new LReqEntity(sp.getString("server_url")+"index.php?act=blank_note&op=index",params);
		// WHITE_INFO tags the request so onResultHandler can pick out its response by requestCode.
		hwHandler.request(req, HttpWhiteHandler.WHITE_INFO);
	}
	
	private void initTitleBar () {
		if (titleBar == null) {
			titleBar= new TitleBar(this, this.getWindow().getDecorView().findViewById(android.R.id.content));
		}
		titleBar.setTitle("我的白条");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}
	
	protected void initWidgets() {
		whiteMonth = (TextView) this.findViewById(R.id.white_month);
		whiteMoney = (TextView) this.findViewById(R.id.white_left);
		whiteDetail = (TextView) this.findViewById(R.id.white_info);
		whiteBill = (TextView) this.findViewById(R.id.white_bill);
		billLayout = (RelativeLayout) this.findViewById(R.id.white_bill_layout);
		nextMonthLayout = (RelativeLayout) this.findViewById(R.id.white_next_month_layout);
		billLayout.setOnClickListener(this);
	}
	
	@Override
	public void onResultHandler(LMessage msg, int requestCode) {
		super.onResultHandler(msg, requestCode);
		switch(requestCode) {
		case HttpWhiteHandler.WHITE_INFO:
			// Any code other than 200 shows the server's message from getStr as a toast.
			if(msg.getWhat()==200){
				progressData(msg);
			} else {
				T.ss(msg.getStr());
			}
			break;
		}
	}
	
	private void progressData(LMessage msg) {
		Map<String, String> map = msg.getMap();
		month = map.get("month_str");
		whiteMonth.setText(map.get("thitle_month"));
		// An empty or missing amount due is shown as 0.00 instead of a blank field.
		if (TextUtils.isEmpty(map.get("title_month_need_pay"))) {
			whiteMoney.setText("0.00");
		} else {
			whiteMoney.setText(map.get("title_month_need_pay"));
		}
		
		whiteBill.setText(map.get("next_month_need_pay")+"元");
		// The detail text shows only when the amount due is exactly "0"; "0.00" or an empty value
		// hides it.
		if ("0".equals(map.get("title_month_need_pay"))) {
			whiteDetail.setVisibility(View.VISIBLE);
		} else {
			whiteDetail.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.white_bill_layout:
			Intent intent = new Intent();
			intent.setClass(this, WhiteBillActivity.class);
			// Passes the server's month string so the bill screen opens on the same month.
			intent.putExtra("month", month);
			startActivity(intent);
			break;
		}
	}

}
