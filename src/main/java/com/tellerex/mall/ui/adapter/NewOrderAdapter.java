/*
 * Shows a list of orders in which each order expands to one row per goods item, with the order
 * header shown only on its first row and the totals footer only on its last. The state string
 * given to the constructor decides the action button on every row. Pay opens PayActivity.
 * Confirm-receipt and delete send a Message to the caller's Handler carrying the order id and list
 * position, and the adapter itself changes nothing for those actions.
 */
package com.tellerex.mall.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.leo.base.util.LSharePreference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.NewOrderListBean;
import com.tellerex.mall.ui.activity.PayActivity;

import java.util.List;

public class NewOrderAdapter extends LBaseAdapter<NewOrderListBean> {
	public Context mContext;
	private ImageLoader imageLoader;
	private LSharePreference sp;
	/**
	 * Order status code that the list was built for; it is the same for every row.
	 */
	private String state;
	private Dialog dialog;
	private Handler myHandler;

	public final class ViewHolder {
		public ImageView imageIcon;
		public TextView orderTime, goodName, goodStandard, goodPirce, goodNum,
				goodMoney, orderMoney, orderNum, orderId, orderAct, orderType;
		public RelativeLayout listTopLayout, listBottomLayout;
		public View line;
	}

	public NewOrderAdapter(Context context, List<NewOrderListBean> list,
			String type, Handler mHandler) {
		super(context, list);
		mContext = context;
		getAdapter().setUseImage(true);
		imageLoader = getAdapter().getImageLoader();
		sp = LSharePreference.getInstance(context);
		state = type;
		myHandler = mHandler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; each call builds a fresh vertical container with one inflated
		// row per goods item, so its child count always matches this order's goods list.
		LinearLayout lyout = new LinearLayout(mContext);
		lyout.setOrientation(LinearLayout.VERTICAL);
		final NewOrderListBean orderBean = (NewOrderListBean) getItem(position);
		View view;
		// An order with an empty goods list yields an empty container.
		for (int i = 0; i < orderBean.goods.size(); i++) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.new_order_list_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.imageIcon = (ImageView) view
					.findViewById(R.id.product_image_view);
			holder.orderTime = (TextView) view.findViewById(R.id.order_time);
			holder.goodName = (TextView) view.findViewById(R.id.order_good_name);
			holder.goodStandard = (TextView) view
					.findViewById(R.id.order_good_standard);
			holder.goodPirce = (TextView) view
					.findViewById(R.id.order_good_price);
			holder.goodNum = (TextView) view.findViewById(R.id.order_good_num);
			holder.goodMoney = (TextView) view
					.findViewById(R.id.order_good_money);
			holder.orderMoney = (TextView) view
					.findViewById(R.id.order_total_price);
			holder.orderNum = (TextView) view
					.findViewById(R.id.order_total_gift);
			holder.orderType = (TextView) view.findViewById(R.id.order_type);
			holder.orderAct = (TextView) view.findViewById(R.id.go_pay_order);
			holder.listTopLayout = (RelativeLayout) view
					.findViewById(R.id.order_list_top);
			holder.line = (View) view.findViewById(R.id.line);
			holder.listBottomLayout = (RelativeLayout) view
					.findViewById(R.id.list_bottom_layout);
			view.setTag(holder);
			// Order-level fields are written on every goods row but appear only where the header
			// or footer is made visible below.
			holder.orderTime.setText(orderBean.add_time);
			holder.orderType.setText(orderBean.order_state);
			holder.orderNum
					.setText("已优惠：￥" + orderBean.voucher_price + "元");
			holder.orderMoney.setText("实付款：￥" + orderBean.order_amount + "元");
			final NewOrderListBean.goods goodbean = orderBean.goods.get(i);
			if(!TextUtils.isEmpty(goodbean.goods_image_url)){
				imageLoader.displayImage(goodbean.goods_image_url,holder.imageIcon);
			}
			holder.goodName.setText(goodbean.goods_name);
			holder.goodStandard.setText("规格："
					+ goodbean.goods_standard
					+ goodbean.goods_unit + "/件");
			holder.goodPirce.setText("单价：￥" + goodbean.goods_price + "元/件");
			holder.goodNum.setText("数量:" + goodbean.goods_num + "件");
			holder.goodMoney.setText("总价：￥" + goodbean.goods_total_price + "元");
			// For a one-item order, i is both 0 and size - 1, so that single row shows both header
			// and footer.
			if (i == 0) {
				holder.listTopLayout.setVisibility(View.VISIBLE);
			}
			if (i == orderBean.goods.size() - 1) {
				holder.listBottomLayout.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
			}
			
			// The check asks whether the literal ends with state: for state "30", "10" and "20"
			// fail and "30".endsWith("30") selects confirm-receipt. A state matching no branch
			// leaves the button with its layout text and no listener.
			if("10".endsWith(state)){
				holder.orderAct.setText("去付款");
				holder.orderAct.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmPay(orderBean);
					}
				});
			}else if("20".endsWith(state)){
				// This branch sets only the label; no click listener is attached.
				holder.orderAct.setText("查看详情");
			}else if("30".endsWith(state)){
				holder.orderAct.setText("确认收货");
				holder.orderAct.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						// order_id must parse as an int, or Integer.parseInt throws
						// NumberFormatException on the click. what carries the status code, so the
						// Handler can tell confirm-receipt (30) from the two delete states (40,
						// 50).
						msg.arg1 = Integer.parseInt(orderBean.order_id);
						// arg2 is the order's position in the list, not the index of the goods
						// row.
						msg.arg2 = position;
						msg.what = 30;
						myHandler.sendMessage(msg);
					}
				});
			}else if("40".endsWith(state)){
				holder.orderAct.setText("删除订单");
				holder.orderAct.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.arg1 = Integer.parseInt(orderBean.order_id);
						msg.arg2 = position;
						msg.what = 40;
						myHandler.sendMessage(msg);
					}
				});
			}else if("50".endsWith(state)){
				holder.orderAct.setText("删除订单");
				holder.orderAct.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.arg1 = Integer.parseInt(orderBean.order_id);
						msg.arg2 = position;
						msg.what = 50;
						myHandler.sendMessage(msg);
					}
				});
			}
			lyout.addView(view);
		}
		return lyout;
	}
	
	/**
	 * Hands the order's amount, payment serial and title and body text to PayActivity with type
	 * "confirm"; the payment itself happens there.
	 */
	private void confirmPay(NewOrderListBean orderBean){
		Intent intent = new Intent();
		intent.setClass(mContext, PayActivity.class);
		intent.putExtra("money", orderBean.order_amount);
		intent.putExtra("pay_sn", orderBean.pay_sn);
		intent.putExtra("goods_title",orderBean.pay_title);
		intent.putExtra("goods_detail",orderBean.pay_body);
		intent.putExtra("type", "confirm");
		mContext.startActivity(intent);
	}
}
