/*
 * Renders a list of point-change records, with one row per PointBean showing its time, reason and
 * the size of the point change. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag. It then colors the amount and picks an icon background from the amount's sign, and
 * alternates the row background by position.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.PointBean;

import java.util.List;

public class PointAdapter extends LBaseAdapter<PointBean> {

	private ImageLoader imageLoader;
	public Context mContext;

	public PointAdapter(Context context, List<PointBean> datas) {
		super(context, datas, true);
		mContext = context;
		imageLoader = getAdapter().getImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its child lookups are then
		// cached in the tag so later calls skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.point_list_item, null);
			holder = new ViewHolder();
			holder.pointDec = (TextView) convertView.findViewById(R.id.point_dec);
			holder.pointTime = (TextView) convertView.findViewById(R.id.point_time);
			holder.pointNum = (TextView) convertView.findViewById(R.id.point_text);
			holder.plus_red = (TextView) convertView.findViewById(R.id.plus_red);
			holder.point_item_layout = (LinearLayout) convertView.findViewById(R.id.point_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PointBean data = getItem(position);
		holder.pointTime.setText(data.addtime);
		holder.pointDec.setText(data.reason);
		// pl_points must parse as an integer, otherwise parseInt throws NumberFormatException.
		// Negative amounts get opaque green text and the point_red background; zero and positive
		// amounts get opaque red text and the point_plus background.
		if(Integer.parseInt(data.pl_points) < 0){
			holder.pointNum.setTextColor(0xff00ff00); 
			holder.plus_red.setBackgroundResource(R.drawable.point_red);
		}else{
			holder.pointNum.setTextColor(0xffff0000); 
			holder.plus_red.setBackgroundResource(R.drawable.point_plus);
		}
		
		 // Both branches set a color because a recycled row keeps whatever background it had
		 // before; even positions (0, 2, 4…) are grey and odd ones white.
		 if(position%2==0){
			 holder.point_item_layout.setBackgroundColor(mContext.getResources().getColor(R.color.commmon_grey));
			 
		 }else{
			 holder.point_item_layout.setBackgroundColor(Color.WHITE);
		 }

		
		// The sign is already shown by color and icon, so only the magnitude is displayed: "-30"
		// shows as "30".
		holder.pointNum.setText(""+Math.abs(Integer.parseInt(data.pl_points)));
		return convertView;
	}

	public final class ViewHolder {
		public TextView pointDec, pointTime, pointNum,plus_red;
		public LinearLayout point_item_layout;
	}

}
