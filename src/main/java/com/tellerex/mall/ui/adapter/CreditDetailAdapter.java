/*
 * Shows OrderBean rows in a points-detail list through a plain BaseAdapter whose data arrives by
 * setList, not the constructor. Images load through the ImageFetcher passed in, while the no-image
 * case cancels and clears through the Universal Image Loader singleton. Per row, only the image
 * and the goods name are bound; the other holder views keep what the layout gives them.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.OrderBean;
import com.tellerex.mall.bitmapUtil.ImageFetcher;

import java.util.List;

public class CreditDetailAdapter extends BaseAdapter {

	public Context mContext;
	private List<OrderBean> list;
	private ImageFetcher mImageFetcher;

	public CreditDetailAdapter(Context context, ImageFetcher mImageFetcher) {
		super();
		this.mContext = context;
		this.mImageFetcher = mImageFetcher;
	}

	/**
	 * The list is kept by reference and getCount reads it without a null check, so setList has to
	 * run before the adapter is asked for its count.
	 */
	public void setList(List<OrderBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A size of zero returns zero and any positive size returns itself, so the result always
		// equals list.size().
		return list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the row id, so an id follows the slot, not the order item, when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_credit_detail_list_item, null);

			holder = new ViewHolder();
			holder.goodName = (TextView) convertView
					.findViewById(R.id.goods_name_text_view);
			holder.goodImg = (ImageView) convertView
					.findViewById(R.id.goods_image_view);
			holder.goodNum = (TextView) convertView
					.findViewById(R.id.goods_num_text_view);
			holder.goodPrice = (TextView) convertView
					.findViewById(R.id.goods_price_text_view);
			holder.goodTotalPrice = (TextView) convertView
					.findViewById(R.id.goods_totol_price_text_view);
			holder.goodDate = (TextView) convertView
					.findViewById(R.id.credit_date_text_view);
			holder.goodDate = (TextView) convertView
					.findViewById(R.id.credit_data);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderBean bean = (OrderBean) getItem(position);
		// With no URL, the pending load on this ImageView is cancelled and the drawable cleared,
		// so a recycled row does not show the previous order's picture.
		if (!TextUtils.isEmpty(bean.goods_image_url))
			mImageFetcher.loadImage(bean.goods_image_url, holder.goodImg);
		else {
			ImageLoader.getInstance().cancelDisplayTask(holder.goodImg);
			holder.goodImg.setImageDrawable(null);
		}
		holder.goodName.setText(bean.goods_name);
		return convertView;
	}

	/**
	 * Holds the row's child views after inflation, stored as the row's tag for reuse when the row
	 * is recycled.
	 */
	public final class ViewHolder {
		public ImageView goodImg;
		public TextView goodName;
		public TextView goodDate;
		public TextView goodData;
		public TextView goodNum;
		public TextView goodPrice;
		public TextView goodTotalPrice;
	}
}
