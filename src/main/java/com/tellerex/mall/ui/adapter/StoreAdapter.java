/*
 * Renders goods as list rows showing an image, name, supplier, certification text, price and pack
 * size. getView recycles rows through a ViewHolder stored in the view's tag. It loads each goods
 * image through the ImageLoader that the constructor takes from the base adapter.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.GoodsBean;

import java.util.List;

public class StoreAdapter extends LBaseAdapter<GoodsBean> {

	private ImageLoader imageLoader;
	public Context mContext;

	public StoreAdapter(Context context, List<GoodsBean> datas) {
		super(context, datas, true);
		mContext = context;
		// Fetched from the base adapter once and reused for every row's image.
		imageLoader = getAdapter().getImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.store_list_item, null);
			holder.wineView = (ImageView) convertView.findViewById(R.id.wine_view);
			holder.wineName = (TextView) convertView.findViewById(R.id.wine_name);
			holder.wineDesc = (TextView) convertView.findViewById(R.id.wine_desc);
			holder.certificated = (TextView) convertView.findViewById(R.id.certificated);
			holder.winePrice = (TextView) convertView.findViewById(R.id.wine_price);
			holder.wineNum = (TextView) convertView.findViewById(R.id.wine_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsBean goodsBean = getItem(position);
		// A URL starts an asynchronous load into the row's ImageView. With no URL, any load still
		// pending on this recycled view is cancelled and the image cleared, so the row does not
		// keep the previous item's picture.
		if (!TextUtils.isEmpty(goodsBean.goods_image_url)) {
			imageLoader.displayImage(goodsBean.goods_image_url, holder.wineView);
		} else {
			imageLoader.cancelDisplayTask(holder.wineView);
			holder.wineView.setImageDrawable(null);
		}
		holder.wineName.setText(goodsBean.goods_name);
		// The store name follows a supplier label and the price follows a yuan sign.
		// goods_standard is followed by a bottle-set suffix, so "6" shows as "6瓶套装".
		holder.wineDesc.setText("供货商：" + goodsBean.store_name);
		holder.certificated.setText(goodsBean.store_certificated);
		holder.winePrice.setText("￥" + goodsBean.goods_price);
		holder.wineNum.setText(goodsBean.goods_standard + "瓶套装");
		return convertView;
	}

	public final class ViewHolder {
		public TextView wineName;
		public TextView wineDesc;
		public TextView certificated;
		public TextView winePrice;
		public TextView wineNum;
		public ImageView wineView;
	}
}
