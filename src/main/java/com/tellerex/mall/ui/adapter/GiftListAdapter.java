/*
 * Shows union red packets, each row giving the amount, name, minimum spend and expiry, styled by
 * whether the packet applies only to certain goods. getView styles the row first by packet kind,
 * then overrides the colours with grey when selection is disabled. bindView makes the usage line
 * of a goods-restricted packet toggle a numbered list of those goods. The list's expanded state
 * lives only in the view and is collapsed again on every bind.
 */
package com.tellerex.mall.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.UnionGiftBean;

import java.util.List;

public class GiftListAdapter extends LBaseAdapter<UnionGiftBean.PacketInfo> {
	public Context mContext;
	public Boolean mEnableSelect;
	public ImageLoader imageLoader = getAdapter().getImageLoader();

	public GiftListAdapter(Context context, List<UnionGiftBean.PacketInfo> listArr,
			boolean enableSelect) {
		super(context, listArr, true);
		mContext = context;
		mEnableSelect = enableSelect;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.union_gift_item, null);

			holder = new ViewHolder();
			holder.money = (TextView) convertView
					.findViewById(R.id.packet_money);
			holder.time = (TextView) convertView
					.findViewById(R.id.packet_time);
			holder.name = (TextView) convertView
					.findViewById(R.id.packet_name);
			holder.limitation = (TextView) convertView
					.findViewById(R.id.packet_use_limitation);
			holder.limit = (TextView) convertView
					.findViewById(R.id.packet_limit);
			holder.status = (TextView) convertView
					.findViewById(R.id.used_packet_status);
			holder.sel = (ImageView) convertView
					.findViewById(R.id.packet_sel);
			holder.packetLayout = (TextView) convertView
					.findViewById(R.id.packet_color);
			holder.directedTxt=(TextView) convertView
					.findViewById(R.id.directed_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UnionGiftBean.PacketInfo bean = (UnionGiftBean.PacketInfo) getItem(position);
		// A non-null goods_id_arr marks a packet tied to specific goods, which gets orange
		// styling, a down arrow and a goods list built from goods_name_arr; goods_name_arr must
		// then be non-null too.
		if (bean.goods_id_arr != null) {
			holder.limitation.setText("购买以下商品可用");
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.gift_arrow_down);
			// setCompoundDrawables draws with the bounds already set, so they are first taken from
			// the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.limitation.setCompoundDrawables(null, null, drawable , null);
			holder.packetLayout.setBackgroundResource(R.drawable.packet_item_color_orange);
			holder.status.setBackgroundResource(R.drawable.packet_dirceted);
			holder.money.setTextColor(mContext.getResources().getColor(R.color.classify_light_orange));
			String s="";
			// Numbers the names from one, each on its own line, so ["A","B"] gives "1.A\n2.B\n".
			for(int i=0;i<bean.goods_name_arr.length;i++){
				 s=s+(i+1)+"."+bean.goods_name_arr[i]+"\n";
			}
			holder.directedTxt.setText(s);
			// The list is built but hidden; tapping the usage line reveals it.
			holder.directedTxt.setVisibility(View.GONE);
		}else{
			holder.directedTxt.setVisibility(View.GONE);
			holder.limitation.setText("全场酒水类商品可用");
			holder.limitation.setCompoundDrawables(null, null, null, null);
			holder.status.setBackgroundResource(R.drawable.packet_normal);
			holder.packetLayout.setBackgroundResource(R.drawable.packet_item_color_red);
			holder.money.setTextColor(mContext.getResources().getColor(R.color.classify_light_red));
		}
		// The doubled small tags render the currency sign two steps smaller than the amount.
		String money="<small><small>￥</small></small>"+bean.gift_money;
		holder.money.setText(Html.fromHtml(money));
		holder.name.setText(bean.gift_detail);
		holder.limit.setText("满"+bean.gift_limit+"可用");
		holder.time.setText("有效期至"+bean.gift_date);
		
		// Runs after the kind-specific styling, so the grey panel and amount colour override
		// orange or red. Status "1" and "2" swap in used or expired badges; other codes keep the
		// badge set above.
		if(!mEnableSelect){
			holder.packetLayout.setBackgroundResource(R.drawable.packet_item_color_grey);
			holder.money.setTextColor(mContext.getResources().getColor(R.color.classify_light_grey));
			if("1".equals(bean.gift_status)){
				holder.status.setBackgroundResource(R.drawable.packet_used);
			}else if("2".equals(bean.gift_status)){
				holder.status.setBackgroundResource(R.drawable.packet_outtime);
			}
		}
		
		bindView(holder, bean);
		return convertView;
	}

	private void bindView(final ViewHolder holder, final UnionGiftBean.PacketInfo bean) {
		// Only goods-restricted packets get a toggle, which flips the list's visibility and
		// switches the arrow between up and down.
		if(bean.goods_id_arr!=null){
		holder.limitation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(holder.directedTxt.getVisibility()==View.GONE){
					holder.directedTxt.setVisibility(View.VISIBLE);
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.gift_arrow_up);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.limitation.setCompoundDrawables(null, null, drawable , null);
				}else{
					holder.directedTxt.setVisibility(View.GONE);
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.gift_arrow_down);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.limitation.setCompoundDrawables(null, null, drawable , null);
				}
				
			}
		});
		}else{
			holder.limitation.setClickable(false);
		}
		
	}

	public final class ViewHolder {
		private TextView money,limitation,name,time;
		private TextView limit;
		private ImageView sel;
		private TextView status;
		private TextView packetLayout,directedTxt;
	}

}
