/*
 * Renders the goods of a single order, one WechatGoodBean per row, showing a thumbnail, name, unit
 * price, quantity and total. Rows are recycled through a ViewHolder tag. The ImageLoader is read
 * from the base adapter after the constructor switches image use on.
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
import com.leo.base.util.LSharePreference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.WechatGoodBean;

import java.util.List;

/**
 * 微信端订单详情页面adapter
 */
public class WechatOrderDetailAdapter extends LBaseAdapter<WechatGoodBean>{
	
	private ImageLoader imageLoader;
	public Context mContext;
	private LSharePreference sp;

	public WechatOrderDetailAdapter(Context context, List<WechatGoodBean> datas) {
		super(context, datas);
		mContext = context;
		// Image use is enabled on the base adapter before its loader is fetched for the rows.
		getAdapter().setUseImage(true);
		imageLoader = getAdapter().getImageLoader();
		sp = LSharePreference.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wechat_order_detail_item, null);
			holder = new ViewHolder();
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.product_image_view);
			holder.waitPayName = (TextView) convertView.findViewById(R.id.wait_pay_wine_name);
			holder.winePrice = (TextView) convertView.findViewById(R.id.wait_pay_market_all_price);
			holder.wineNum = (TextView) convertView.findViewById(R.id.wait_pay_total_num);
			holder.wineTotalPrice = (TextView) convertView.findViewById(R.id.wait_pay_total_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WechatGoodBean wechatGoodBean = getItem(position);
		// An empty URL cancels any pending load on the recycled ImageView and clears it, so an
		// earlier item's image is not left showing.
		if (!TextUtils.isEmpty(wechatGoodBean.goodsThums)) {
			imageLoader.displayImage(wechatGoodBean.goodsThums, holder.imageIcon);
		} else {
			imageLoader.cancelDisplayTask(holder.imageIcon);
			holder.imageIcon.setImageDrawable(null);
		}
		holder.waitPayName.setText(wechatGoodBean.goodsName);
		// The unit price is labeled as a wholesale price per piece: shopPrice "88" reads
		// "批价:￥88元/件".
		holder.winePrice.setText("批价:￥" + wechatGoodBean.shopPrice + "元/件");
		holder.wineNum.setText("数量：" + wechatGoodBean.goodsNums + "件");
		// Html.fromHtml turns the font tags into color spans, so only the yuan sign and goodsSum
		// appear in red; the second font element is empty and adds no text.
		holder.wineTotalPrice.setText(Html.fromHtml("总价：<font color=#ED323F>￥" + wechatGoodBean.goodsSum + "</font><font color=#686868></font>元"));
		return convertView;
	}

	public final class ViewHolder {
		public TextView waitPayName;
		public TextView winePrice;
		public TextView wineNum;
		public TextView wineTotalPrice;
		public ImageView imageIcon;
	}

}
