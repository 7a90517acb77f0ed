/*
 * Shows the monthly bill detail for the credit line. The month arrives as a "year-month" extra: it
 * is split for the title button and sent as the month parameter of the bill-list request. The
 * response bean fills the due date, the totals and an order list. Tapping an order turns its state
 * text into a numeric code and opens the order detail screen. The title button opens a date-picker
 * dialog at the bottom; its onPick callback stores the choice in chooseDate, and confirming
 * updates year, month and date and requests the list again.
 */
package com.tellerex.mall.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.WhiteBillBean;
import com.tellerex.mall.handler.HttpWhiteHandler;
import com.tellerex.mall.ui.adapter.WhiteBillAdapter;
import com.tellerex.mall.ui.custom.NoScrollListview;
import com.tellerex.mall.ui.custom.timewhell.timepicker.TimePicker;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhiteBillActivity extends LActivity implements TimePicker.TimePickerListener{
	
	private String month;
	private String year;
	private String date;
	/**
	 * Last value the picker reported through onPick. While it is empty, confirming keeps the
	 * current month.
	 */
	private String chooseDate="";
	private TextView whiteDate;
	private TextView whiteMoney;
	private TextView whiteBill;
	private TextView whitePayed;
	private NoScrollListview nsl;
	private TitleBar titleBar;
	private Dialog dialog;
	private TimePicker mTimePicker;
	private WhiteBillAdapter wba;
	private WhiteBillBean wbb = new WhiteBillBean();
	private LSharePreference sp;
	private HttpWhiteHandler hwHandler;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_wine_banner_detail);
		// initData has to come before initTitleBar, which builds the button label from year and
		// month.
		initData();
		initTitleBar();
		initWidgets();
		doHttp();
	}
	
	private void initData() {
		sp = LSharePreference.getInstance(this);
		hwHandler = new HttpWhiteHandler(this);
		// Expects "Y-M": s[0] becomes year and s[1] becomes month. date keeps the whole string for
		// the request.
		date = getIntent().getStringExtra("month");
		String[] s = date.split("-");
		year = s[0];
		month = s[1];
	}
	
	private void doHttp() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		// date is the full year-month string. Confirming a pick replaces it with chooseDate, so
		// later calls fetch the chosen month.
		params.put("month", date);
		LReqEntity req = new LReqEntity(sp.getString("server_url")+"index.php?act=blank_note&op=blank_note_list",params);
		hwHandler.request(req, HttpWhiteHandler.WHITE_BILL);
	}
		
	private void initTitleBar() {
		if (titleBar ==null) {
			titleBar= new TitleBar(this, this.getWindow().getDecorView().findViewById(android.R.id.content));
		}
		titleBar.setTitle("账单详情");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
		titleBar.initRightBtn(year+"年"+month+"月", R.drawable.white_arrow_down, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// click to choose date
				showDateSel();
			}
		});
	}
	
	protected void initWidgets() {
		whiteDate = (TextView) this.findViewById(R.id.white_date);
		whiteMoney = (TextView) this.findViewById(R.id.white_money);
		whiteBill = (TextView) this.findViewById(R.id.white_bill_sb);
		whitePayed = (TextView) this.findViewById(R.id.white_bill_backed);
		nsl = (NoScrollListview) this.findViewById(R.id.white_bill_list);
		nsl.setOnItemClickListener(new ItemClick());
	}
	
	@Override
	public void onResultHandler(LMessage msg, int requestCode) {
		super.onResultHandler(msg, requestCode);
		switch(requestCode) {
		case HttpWhiteHandler.WHITE_BILL:
			// A null message is ignored; a non-200 one shows the server's message.
			if(msg != null && msg.getWhat()==200){
				progressData(msg);
			} else if (msg != null) {
				T.ss(msg.getStr());
			}
			break;
		}
	}
	
	private void progressData(LMessage msg) {
		wbb = (WhiteBillBean) msg.getObj();
		
		if (wbb !=null) {
			// INVISIBLE instead of GONE keeps the row's space in the layout when there is no due
			// date.
			if (TextUtils.isEmpty(wbb.need_pay_date)) {
				whiteDate.setVisibility(View.INVISIBLE);
			} else {
				whiteDate.setVisibility(View.VISIBLE);
				whiteDate.setText("还款日"+wbb.need_pay_date);
			}
			whiteMoney.setText(wbb.total_need_pay);
			whiteBill.setText(wbb.total_order_amount);
			whitePayed.setText(wbb.total_pay);
			setData(wbb.order_list);
		}
	}
	
	private void setData(List<WhiteBillBean.OrderItem> order_list) {
		// The first response creates the adapter. Later month changes swap the list inside that
		// adapter and notify it, so the list view keeps the same adapter.
		if (wba == null) {
			wba = new WhiteBillAdapter(this,order_list);
			nsl.setAdapter(wba);
		} else {
			wba.getAdapter().setList(order_list);
			wba.notifyDataSetChanged();
		}
	}
	
    protected void showDateSel() {
		// A new dialog is built on every tap, and the picker starts at the current year and month.
		dialog = new Dialog(this,R.style.CancelDialog);
		
		dialog.setContentView(R.layout.dialog_timepicker_layout);
		mTimePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
		mTimePicker.setTimePickerListener(this);
		mTimePicker.setdata(year,month);
		TextView positiveBtn = (TextView) dialog.findViewById(R.id.choose_confirm);
		TextView negtiveBtn = (TextView) dialog.findViewById(R.id.choose_cancel);
		// Makes the dialog full width and places it at the bottom of the screen.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(lp);
		
		dialog.show();
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When nothing was picked, confirm still requests the current month again.
				if (!TextUtils.isEmpty(chooseDate)) {
					String[] s = chooseDate.split("-");
					year = s[0];
					month =s[1];
					titleBar.initRightBtn(s[0] + "年" + s[1] + "月", R.drawable.white_arrow_down, null);
					date = chooseDate;
				}
				doHttp();
				dialog.dismiss();
			}
		});
		negtiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
    }

	@Override
	public void onPick(String time) {
		chooseDate = time;
	}
	
	/**
	 * Opens cls with the order id and state code in the extras "order_id" and "state".
	 */
	private void getJumpIntent(Class<?> cls, String args,String args2) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("order_id", args);
		intent.putExtra("state", args2);
		startActivity(intent);
	}
	
	public final class ItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the adapter's current list, so items always belong to the month
			// loaded last.
			WhiteBillBean.OrderItem info = (WhiteBillBean.OrderItem) wba.getItem(position);
    		String order_id = info.order_id;
    		String order_state = info.order_state;
    		// 将订单状态文字转换为状态码
    		if ("待收货".equals(order_state)) {
    			order_state = "30";
			} else if ("待发货".equals(order_state)) {
				order_state = "20";
			} else if("已完成".equals(order_state)) {
				order_state = "40";
			} else if("已取消".equals(order_state)) {
				order_state = "50";
			}
    		getJumpIntent(UnionOrderDetaiActivity.class,order_id,order_state);
		}
		
	}
}
