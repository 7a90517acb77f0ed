/*
 * Lists orders with image, name, price, count, total and date, and in edit mode shows a checkbox
 * on each row. Checked order ids are kept in checkIds rather than in the views, so selections
 * survive row recycling and can be read through getCheckIds. setEdit only flips the flag, and rows
 * show or hide their checkboxes the next time getView binds them.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.OrderBean;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends LBaseAdapter<OrderBean> {
	public Context mContext;
	private ImageLoader imageLoader;
	/**
	 * Holds the order_id strings of checked rows. getCheckIds returns this same list, so callers
	 * see later changes.
	 */
	private List<String> checkIds = new ArrayList<String>();

	private boolean isEdit = false;// 判断是否进入编辑模式

	public final class ViewHolder {
		public ImageView imageIcon;
		public TextView firstInfo, orderPriceDec, orderNumDec, orderAllPriceDec,
				orderDate;
		public CheckBox orderCheck;
	}

	public OrderAdapter(Context context, List<OrderBean> list) {
		super(context, list);
		mContext = context;
		getAdapter().setUseImage(true);
		imageLoader = getAdapter().getImageLoader();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.order_list_item, null);
			holder = new ViewHolder();
			holder.imageIcon = (ImageView) convertView
					.findViewById(R.id.imgae_icon);
			holder.firstInfo = (TextView) convertView
					.findViewById(R.id.first_title);
			holder.orderPriceDec = (TextView) convertView
					.findViewById(R.id.order_price_dec);// 单价
			holder.orderNumDec = (TextView) convertView
					.findViewById(R.id.order_num_dec);// 数量
			holder.orderAllPriceDec = (TextView) convertView
					.findViewById(R.id.order_all_price_dec);// 总价
			holder.orderDate = (TextView) convertView
					.findViewById(R.id.order_date);// 订单创建时间
			holder.orderCheck = (CheckBox) convertView
					.findViewById(R.id.cart_goods_cb);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderBean orderBean = (OrderBean) getItem(position);
		if(!TextUtils.isEmpty(orderBean.goods_image_url)){
			imageLoader.displayImage(orderBean.goods_image_url, holder.imageIcon);
		} else {
			// Cancelling and clearing keeps a recycled row from showing the previous order's image
			// or receiving it from a load still in flight.
			imageLoader.cancelDisplayTask(holder.imageIcon);
			holder.imageIcon.setImageDrawable(null);
		}
		if (isEdit) {
			holder.orderCheck.setVisibility(View.VISIBLE);
		} else {
			holder.orderCheck.setVisibility(View.GONE);
		}
		holder.firstInfo.setText(orderBean.goods_name);
		String str = "<font color=#ED323F>￥" + orderBean.goods_price + "</font>"
				+ "<font color=#686868>" + "</font>" + "元";
		holder.orderPriceDec.setText(Html.fromHtml(str));
		holder.orderNumDec.setText(orderBean.goods_count);
		String str1 = "<font color=#ED323F>￥" + orderBean.goods_amount + "</font>"
				+ "<font color=#686868>" + "</font>" + "元";
		holder.orderAllPriceDec.setText(Html.fromHtml(str1));
		// add_time must have at least ten characters or substring throws; for a yyyy-MM-dd
		// HH:mm:ss value only the date part is kept.
		holder.orderDate.setText((orderBean.add_time).substring(0, 10));
		bindView(holder, position);
		return convertView;
	}

	private void bindView(final ViewHolder holder, int index) {
		final OrderBean orderBean = (OrderBean) getItem(index);
		// The old listener is detached before setChecked, so restoring the saved state does not
		// run a listener and add or remove an id during binding.
		holder.orderCheck.setOnCheckedChangeListener(null);
		// The id travels on the checkbox tag, and the listener reads it back at click time, so it
		// always refers to the order currently bound to this row.
		holder.orderCheck.setTag(orderBean.order_id);
		holder.orderCheck.setChecked(checkIds.contains(orderBean.order_id));
		holder.orderCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						String order_id = (String) holder.orderCheck.getTag();
						if (isChecked) {
							// Because binding detaches the listener first, this runs only on user
							// toggles: one add per check and one remove per uncheck.
							checkIds.add(order_id);
						} else {
							checkIds.remove(order_id);
						}
					}
				});
	}

	/*
	 * 是否为编辑模式
	 */
	public boolean isEdit() {
		return isEdit;
	}

	public List<String> getCheckIds() {
		return checkIds;
	}

	/**
	 * Visible rows change only when getView runs again, for example after notifyDataSetChanged.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
}
