/*
 * Backs a swipeable list of orders, with one row per OrderBean showing image, name, unit price,
 * count, total and date. Opening a row's swipe menu and clicking it closes the row and sends the
 * order id to the Handler passed in. In edit mode each row shows a checkbox, and its state is kept
 * in checkIds by order id. Each bind re-reads that list, so ticks survive view recycling. Callers
 * toggle setEdit and refresh the list, then read the live id list through getCheckIds.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.OrderBean;
import com.tellerex.mall.ui.swip.SimpleSwipeListener;
import com.tellerex.mall.ui.swip.SwipeLayout;
import com.tellerex.mall.ui.swip.adapters.ArraySwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public class CancelOrderAdapter extends ArraySwipeAdapter<OrderBean> {

	public Context mContext;
	private Handler myHandler;
	private boolean isEdit = false;
	private List<String> checkIds = new ArrayList<String>();
	private ImageLoader imageLoader;

	public CancelOrderAdapter(Context context, List<OrderBean> list,
			Handler mHandler) {
		super(context, 0, list);
		mContext = context;
		// Enables image use on the base adapter and then reuses its loader for the row thumbnails.
		getAdapter().setUseImage(true);
		imageLoader = getAdapter().getImageLoader();
		myHandler = mHandler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final boolean isNewView = convertView == null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cancel_oreder_list_item, null);
			holder = new ViewHolder();
			holder.imageIcon = (ImageView) convertView
					.findViewById(R.id.imgae_icon);
			holder.firstInfo = (TextView) convertView
					.findViewById(R.id.first_title);
			holder.orderPriceDec = (TextView) convertView
					.findViewById(R.id.order_price_dec);
			holder.orderNumDec = (TextView) convertView
					.findViewById(R.id.order_num_dec);
			holder.orderAllPriceDec = (TextView) convertView
					.findViewById(R.id.order_all_price_dec);
			holder.orderDate = (TextView) convertView
					.findViewById(R.id.order_date);

			holder.orderCheck = (CheckBox) convertView
					.findViewById(R.id.cart_goods_cb);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderBean orderBean = (OrderBean) getItem(position);
		final SwipeLayout swipeLayout = (SwipeLayout) convertView
				.findViewById(getSwipeLayoutResourceId(position));
		// The swipe listener is added only when the row is first inflated, so recycled rows do not
		// pile up listeners. The double-click listener goes through a setter, so it is simply
		// replaced on each bind.
		if (isNewView)
			swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		swipeLayout
				.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {

					@Override
					public void onDoubleClick(SwipeLayout layout,
							boolean surface) {
					}
				});

		// swipe menu click: pass the order id to the handler
		convertView.findViewById(R.id.ll_menu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						swipeLayout.close();
						Message msg = new Message();
						// order_id must be an integer string, or parseInt throws
						// NumberFormatException. The id travels in arg1 and what stays 0.
						msg.arg1 = Integer.parseInt(orderBean.order_id);
						myHandler.sendMessage(msg);
					}
				});

		// With no URL, any pending load is cancelled so a late image of the item previously shown
		// in this recycled view cannot land here, and the view is then cleared.
		if (!TextUtils.isEmpty(orderBean.goods_image_url)) {
			imageLoader.displayImage(orderBean.goods_image_url,
					holder.imageIcon);
		} else {
			imageLoader.cancelDisplayTask(holder.imageIcon);
			holder.imageIcon.setImageDrawable(null);
		}

		if (isEdit)
			holder.orderCheck.setVisibility(View.VISIBLE);
		else
			holder.orderCheck.setVisibility(View.GONE);

		holder.firstInfo.setText(orderBean.goods_name);
		// Renders the price in red with a ￥ prefix and a 元 suffix. For example, goods_price
		// "12.50" shows as "￥12.50元".
		holder.orderPriceDec
				.setText(Html
						.fromHtml("<font color=#ED323F>￥"
								+ orderBean.goods_price
								+ "</font><font color=#686868></font>元"));
		holder.orderNumDec.setText(orderBean.goods_count);
		holder.orderAllPriceDec
				.setText(Html
						.fromHtml("<font color=#ED323F>￥"
								+ orderBean.goods_amount
								+ "</font><font color=#686868></font>元"));
		// add_time must hold at least 10 characters, otherwise substring throws. Only a leading
		// yyyy-MM-dd part is shown.
		holder.orderDate.setText(orderBean.add_time.substring(0, 10));

		bindView(holder, position);

		return convertView;
	}
	private void bindView(final ViewHolder holder, int position) {

		final OrderBean orderBean = (OrderBean) getItem(position);
		// The listener is detached before setChecked, so restoring a recycled row's state does not
		// fire the previous row's listener and change checkIds.
		holder.orderCheck.setOnCheckedChangeListener(null);
		holder.orderCheck.setChecked(checkIds.contains(orderBean.order_id));
		holder.orderCheck.setTag(orderBean.order_id);

		holder.orderCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Reads the id from the tag set during this bind rather than from a
						// captured bean, so it always matches the row currently shown.
						String order_id = (String) holder.orderCheck.getTag();
						if (isChecked)
							checkIds.add(order_id);
						else
							checkIds.remove(order_id);
					}
				});

	}

	public boolean isEdit() {
		return isEdit;
	}

	public List<String> getCheckIds() {
		// Returns the live list, so the caller sees later ticks and any change it makes affects
		// the adapter.
		return checkIds;
	}

	public void setEdit(boolean isEdit) {
		// Takes effect only when rows are rebound, so the caller must refresh the list after
		// changing it.
		this.isEdit = isEdit;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	public final class ViewHolder {
		public ImageView imageIcon;
		public TextView firstInfo;
		public TextView orderPriceDec;
		public TextView orderNumDec;
		public TextView orderAllPriceDec;
		public TextView orderDate;
		public CheckBox orderCheck;
	}
}
