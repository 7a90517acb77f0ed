/*
 * Renders bill entries from WhiteBillBean.OrderItem, showing the first goods name as the title,
 * plus the time, payment description, order amount and store logo. Rows are recycled through a
 * ViewHolder tag, and the logo is loaded through the ImageLoader taken from the base adapter.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.WhiteBillBean;

import java.util.List;

public class WhiteBillAdapter extends LBaseAdapter<WhiteBillBean.OrderItem> {

	private ImageLoader imageLoader;
	public Context mContext;

	public WhiteBillAdapter(Context context, List<WhiteBillBean.OrderItem> datas) {
		super(context, datas, true);
		mContext = context;
		imageLoader = getAdapter().getImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.white_bill_item, null);
			holder = new ViewHolder();
			holder.billTitle = (TextView) convertView.findViewById(R.id.bill_title);
			holder.billDate = (TextView) convertView.findViewById(R.id.bill_date);
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.bill_image);
			holder.billMoney = (TextView) convertView.findViewById(R.id.bill_money);
			holder.billState = (TextView) convertView.findViewById(R.id.bill_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WhiteBillBean.OrderItem data = getItem(position);
		// Only the first goods entry titles the row, so goods must hold at least one entry or
		// get(0) throws.
		holder.billTitle.setText(data.goods.get(0).goods_name);
		holder.billDate.setText("时间：" + data.add_time);
		holder.billState.setText(data.pay_desc);
		// Html.fromHtml wraps the yuan sign and order_amount in a red font span; the rest keeps
		// the view's default text color.
		holder.billMoney.setText(Html.fromHtml("总价：<font color=#ED323F>¥" + data.order_amount + "</font>元"));
		// Without a logo URL, any pending load on this recycled view is cancelled and the image
		// cleared, so the previous bill's logo is not left showing.
		if (!TextUtils.isEmpty(data.store_logo)) {
			imageLoader.displayImage(data.store_logo, holder.imageIcon);
		} else {
			imageLoader.cancelDisplayTask(holder.imageIcon);
			holder.imageIcon.setImageDrawable(null);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView billTitle, billDate, billState, billMoney;
		public ImageView imageIcon;
	}

}
