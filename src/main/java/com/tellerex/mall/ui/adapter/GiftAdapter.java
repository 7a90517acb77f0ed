/*
 * Shows a list of vouchers, each row giving the amount, description, minimum spend, validity
 * dates, an optional image and a status with matching backgrounds. The constructor decodes six
 * background bitmaps once. getView then picks a pair of them for each row from gift_status, so all
 * rows share those drawables instead of decoding them on every bind. Selection mode is fixed at
 * construction: when it is on, each row shows a checkbox whose icon follows the bean's hasSelect
 * flag, which this adapter only reads.
 */
package com.tellerex.mall.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.GiftBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GiftAdapter extends LBaseAdapter<GiftBean> {
	/**
	 * Panel and icon backgrounds for the not-started, in-use and used states; expired vouchers
	 * reuse the used pair.
	 */
	private BitmapDrawable giftNotStart, giftUseing, giftUsed;
	private BitmapDrawable giftNotStartIcon, giftUseingIcon, giftUsedIcon;
	/**
	 * Scratch fields reused by each decode in the constructor; after it ends, bmp still refers to
	 * the last bitmap decoded.
	 */
	private InputStream is;
	private Bitmap bmp;
	public Context mContext;
	public Boolean mEnableSelect;
	/**
	 * Initialised after the super constructor returns, so getAdapter() already refers to the base
	 * adapter set up there.
	 */
	public ImageLoader imageLoader = getAdapter().getImageLoader();

	public GiftAdapter(Context context, List<GiftBean> listArr,
			boolean enableSelect) {
		super(context, listArr, true);
		mContext = context;
		mEnableSelect = enableSelect;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel with no alpha channel, half the memory of ARGB_8888,
		// so these backgrounds carry no transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		is = mContext.getResources().openRawResource(R.drawable.gift_not_start_bg);
		bmp = BitmapFactory.decodeStream(is, null, opt);
		giftNotStart = new BitmapDrawable(mContext.getResources(), bmp);
		closeQuietly(is);

		is = mContext.getResources().openRawResource(R.drawable.gift_using_bg);
		bmp = BitmapFactory.decodeStream(is, null, opt);
		giftUseing = new BitmapDrawable(mContext.getResources(), bmp);
		closeQuietly(is);

		is = mContext.getResources().openRawResource(R.drawable.gift_used_bg);
		bmp = BitmapFactory.decodeStream(is, null, opt);
		giftUsed = new BitmapDrawable(mContext.getResources(), bmp);
		closeQuietly(is);

		is = mContext.getResources().openRawResource(R.drawable.gift_using_icon);
		bmp = BitmapFactory.decodeStream(is, null, opt);
		giftUseingIcon = new BitmapDrawable(mContext.getResources(), bmp);
		closeQuietly(is);

		is = mContext.getResources().openRawResource(R.drawable.gift_used_icon);
		bmp = BitmapFactory.decodeStream(is, null, opt);
		giftUsedIcon = new BitmapDrawable(mContext.getResources(), bmp);
		closeQuietly(is);

		is = mContext.getResources().openRawResource(
				R.drawable.gift_not_start_icon);
		bmp = BitmapFactory.decodeStream(is, null, opt);
		giftNotStartIcon = new BitmapDrawable(mContext.getResources(), bmp);

		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// bmp is still drawn by giftNotStartIcon, so it must not be recycled here
	}

	/**
	 * Closes a stream if one is present, printing an IOException instead of rethrowing it so
	 * construction carries on.
	 */
	private void closeQuietly(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.new_gift_detail_item, null);

			holder = new ViewHolder();
			holder.checkboxImageView = (ImageView) convertView
					.findViewById(R.id.checkbox_imageview);
			holder.gift_img = (ImageView) convertView
					.findViewById(R.id.gift_img);
			holder.giftMoney = (TextView) convertView
					.findViewById(R.id.gift_money);
			holder.giftInfo = (TextView) convertView
					.findViewById(R.id.gift_info);
			holder.giftState = (TextView) convertView
					.findViewById(R.id.gift_state);
			holder.giftLimit = (TextView) convertView
					.findViewById(R.id.gift_limit);
			holder.giftDate = (TextView) convertView
					.findViewById(R.id.gift_date);
			holder.group_top_item = (RelativeLayout) convertView
					.findViewById(R.id.group_top_item);
			holder.gift_type_layout = (LinearLayout) convertView
					.findViewById(R.id.gift_type_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mEnableSelect) {
			holder.checkboxImageView.setVisibility(View.VISIBLE);
		} else {
			holder.checkboxImageView.setVisibility(View.GONE);
		}

		final GiftBean bean = (GiftBean) getItem(position);
		holder.giftMoney.setText("￥" + bean.gift_money + "代金劵一张");
		holder.giftInfo.setText(bean.gift_detail);
		// The minimum-spend line appears only for voucher_type "1" with a non-empty limit.
		// Otherwise it is blanked so a recycled row shows no stale limit.
		if (!TextUtils.isEmpty(bean.gift_limit)
				&& "1".equals(bean.voucher_type)) {
			holder.giftLimit.setText("非秒杀商品满" + bean.gift_limit + "可用");
		} else {
			holder.giftLimit.setText("");
		}

		// Status codes are "3" not yet started, "0" unused, "1" used and "2" expired. Any other
		// code leaves the text and backgrounds the recycled row last had.
		if ("3".equals(bean.gift_status)) {

			holder.giftState.setText("即将生效");
			holder.group_top_item.setBackgroundDrawable(giftNotStart);
			holder.gift_type_layout.setBackgroundDrawable(giftNotStartIcon);
		} else if ("0".equals(bean.gift_status)) {

			holder.giftState.setText("未使用");
			holder.group_top_item.setBackgroundDrawable(giftUseing);
			holder.gift_type_layout.setBackgroundDrawable(giftUseingIcon);
		} else if ("1".equals(bean.gift_status)) {

			holder.giftState.setText("已使用");
			holder.group_top_item.setBackgroundDrawable(giftUsed);
			holder.gift_type_layout.setBackgroundDrawable(giftUsedIcon);
		} else if ("2".equals(bean.gift_status)) {

			holder.giftState.setText("已过期");
			holder.group_top_item.setBackgroundDrawable(giftUsed);
			holder.gift_type_layout.setBackgroundDrawable(giftUsedIcon);
		}
		// Whether gift_date is empty decides if the line shows, but its text is built from
		// start_time and end_time.
		if (!TextUtils.isEmpty(bean.gift_date)) {
			holder.giftDate.setText("使用日期：" + bean.start_time + "~"
					+ bean.end_time);
		} else {
			holder.giftDate.setText("");
		}

		if (bean.hasSelect) {
			// The icon is set on every bind, so a recycled row always matches the current bean's
			// hasSelect value.
			holder.checkboxImageView.setImageResource(R.drawable.ic_checkbox_sel);
		} else {
			holder.checkboxImageView.setImageResource(R.drawable.ic_checkbox_nor);
		}

		// INVISIBLE rather than GONE keeps the image's space, so rows without an image keep the
		// same layout as those with one.
		if (!TextUtils.isEmpty(bean.image_url)) {
			holder.gift_img.setVisibility(View.VISIBLE);
			imageLoader.displayImage(bean.image_url, holder.gift_img);
		} else {
			holder.gift_img.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public final class ViewHolder {
		public ImageView checkboxImageView;
		public ImageView gift_img;
		public TextView giftMoney;
		public TextView giftInfo;
		public TextView giftState;
		public TextView giftLimit;
		public TextView giftDate;
		public RelativeLayout group_top_item;
		public LinearLayout gift_type_layout;
	}

}
