/*
 * Lists prize draw records, one row per bean showing the prize and its time, and stripes alternate
 * rows with a grey background.
 */
package com.tellerex.mall.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.GiftRecordBean;

import java.util.List;

public class GiftRecordAdapter extends LBaseAdapter<GiftRecordBean> {
	public Context mContext;

	public GiftRecordAdapter(Context context, List<GiftRecordBean> listBean) {
		super(context, listBean, true);
		mContext = context;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gift_record_list_item, null);
			holder = new ViewHolder();
			holder.pointDec = (TextView) convertView
					.findViewById(R.id.gift_record_dec);
			holder.pointTime = (TextView) convertView
					.findViewById(R.id.gift_record_time);
			holder.lyt = (RelativeLayout) convertView
					.findViewById(R.id.gift_lyt);
			// Captured once from the inflated layout, so a row striped grey earlier can get its
			// original background back when recycled.
			holder.defaultBg = holder.lyt.getBackground();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GiftRecordBean bean = (GiftRecordBean) getItem(position);
		holder.pointTime.setText(bean.lottery_time);
		holder.pointDec.setText(bean.lottery_gift);
		// Position 1 gives 2 % 2 == 0, so the second, fourth and later rows at odd positions turn
		// grey, while positions 0, 2 and so on restore the default background.
		if((position+1)%2==0){
			holder.lyt.setBackgroundResource(R.color.commmon_grey);
		} else {
			holder.lyt.setBackgroundDrawable(holder.defaultBg);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView pointTime;
		public TextView pointDec;
		public RelativeLayout lyt;
		public Drawable defaultBg;
	}

}
