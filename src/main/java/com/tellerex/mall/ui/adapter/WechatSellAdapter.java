/*
 * Renders sellable stock items. Each row shows a thumbnail, name, sale info, sold count, stock
 * level, market price, discounted price and an optional gift label. Rows are recycled through a
 * ViewHolder tag. Every field is rewritten on each call, including the gift label's visibility, so
 * a reused row keeps nothing from its earlier item.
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
import com.tellerex.mall.bean.WechatSellBean;

import java.util.List;

/**
 * 微信库存adapter
 */

public class WechatSellAdapter extends LBaseAdapter<WechatSellBean> {

	private ImageLoader imageLoader;
	public Context mContext;
	private LSharePreference sp;

	public WechatSellAdapter(Context context, List<WechatSellBean> datas) {
		super(context, datas);
		mContext = context;
		getAdapter().setUseImage(true);
		imageLoader = getAdapter().getImageLoader();
		sp = LSharePreference.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wechat_sell_list_item, null);
			holder.wineView = (ImageView) convertView.findViewById(R.id.wine_view);
			holder.wineName = (TextView) convertView.findViewById(R.id.wine_name);
			holder.wineDesc = (TextView) convertView.findViewById(R.id.wine_description);
			holder.wineSall = (TextView) convertView.findViewById(R.id.wine_sall);
			holder.wineStock = (TextView) convertView.findViewById(R.id.wine_stock);
			holder.wineMarketAllPrice = (TextView) convertView.findViewById(R.id.wine_market_price);
			holder.wineSallPrice = (TextView) convertView.findViewById(R.id.wine_store_price);
			holder.sendGiftLabel = (TextView) convertView.findViewById(R.id.send_gift_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WechatSellBean wechatSellBean = getItem(position);
		// With no URL, the pending load is cancelled and the image cleared, so a recycled row does
		// not keep the previous goods image.
		if (!TextUtils.isEmpty(wechatSellBean.goodsThums)) {
			imageLoader.displayImage(wechatSellBean.goodsThums, holder.wineView);
		} else {
			imageLoader.cancelDisplayTask(holder.wineView);
			holder.wineView.setImageDrawable(null);
		}
		holder.wineName.setText(wechatSellBean.goodsName);
		// Concatenating with an empty string turns a null sale_info into the text "null" instead
		// of passing null to setText.
		holder.wineDesc.setText("" + wechatSellBean.sale_info);
		holder.wineSall.setText("已售：" + wechatSellBean.saleCount + "件");
		// goodsStock must parse as an integer, otherwise parseInt throws. Above 99, only a
		// "sufficient" label is shown: "150" reads "库存:充足", while "99" reads "库存：99件".
		if (Integer.parseInt(wechatSellBean.goodsStock) > 99) {
			holder.wineStock.setText("库存:充足");
		} else {
			holder.wineStock.setText("库存：" + wechatSellBean.goodsStock + "件");
		}
		holder.wineMarketAllPrice.setText("市场价：￥" + wechatSellBean.marketPrice + "元/瓶");
		// The label and unit render grey and the price red through font spans; the empty grey font
		// element adds no text.
		String shopprice = "<font color=#686868>优惠价：￥</font><font color=#ED323F>" + wechatSellBean.shopPrice + "</font><font color=#686868></font>元/瓶";
		holder.wineSallPrice.setText(Html.fromHtml(shopprice));
		// Both branches set visibility because a recycled row may still have the label hidden or
		// shown from a previous item. GONE also removes the label's space from the row.
		if (TextUtils.isEmpty(wechatSellBean.mysale)) {
			holder.sendGiftLabel.setVisibility(View.GONE);
		} else {
			holder.sendGiftLabel.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView wineName;
		public TextView wineDesc;
		public TextView wineSall;
		public TextView wineStock;
		public TextView wineMarketAllPrice;
		public ImageView wineView;
		public TextView wineSallPrice;
		public TextView sendGiftLabel;
	}
}
