/*
 * Binds red packet entries to rows that show the amount, expiry date, spending threshold and where
 * the packet can be used. A packet whose goods_id_arr is non-null is treated as directed: it gets
 * orange styling and a numbered list of goods names, hidden until the user taps the limitation
 * text, which toggles the list and its arrow. Any other packet gets red styling and a fixed text
 * for the whole store. getView sets the shared fields, then bindView wires or disables the toggle
 * on the same holder.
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
import com.tellerex.mall.bean.UnionGiftBean.PacketInfo;

import java.util.List;

public class NewGiftAdapter extends LBaseAdapter<PacketInfo>{
	
	public Context mContext;
	public ImageLoader imageLoader = getAdapter().getImageLoader();
	public Boolean mEnableSelect;
	
	public final class ViewHolder{
		private TextView money,time,name,status,limitation,limit;
		private TextView directedTxt;//红包去向
		private ImageView sel;
		private TextView packetLayout;
	}

	public NewGiftAdapter(Context context,List<PacketInfo> list,boolean EnableSelect){
		super(context, list,true);
		mContext = context;
		mEnableSelect = EnableSelect;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;  
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.union_gift_item, null);
			holder = new ViewHolder();
			holder.money=(TextView)convertView.findViewById(R.id.packet_money);
			holder.time=(TextView)convertView.findViewById(R.id.packet_time);
			holder.name = (TextView)convertView.findViewById(R.id.packet_name);
			holder.limitation = (TextView)convertView.findViewById(R.id.packet_use_limitation);
			holder.limit=(TextView)convertView.findViewById(R.id.packet_limit);
			holder.status=(TextView)convertView.findViewById(R.id.used_packet_status);
			holder.sel=(ImageView)convertView.findViewById(R.id.packet_sel);
			holder.packetLayout = (TextView)convertView.findViewById(R.id.packet_color);
			holder.directedTxt = (TextView)convertView.findViewById(R.id.directed_txt);
			convertView.setTag(holder);  
		} else { 
			holder = (ViewHolder)convertView.getTag();  
		} 

		final PacketInfo bean = (PacketInfo) getItem(position);
		if(bean.goods_id_arr != null){//判断是否指向性红包
			holder.limitation.setText("购买以下商品可用");
			//设置右侧箭头
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.gift_arrow_down);
			// setCompoundDrawables draws nothing without bounds, so the bounds are taken from the
			// drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.limitation.setCompoundDrawables(null, null, drawable, null);
			holder.packetLayout.setBackgroundResource(R.drawable.packet_item_color_orange);
			holder.status.setBackgroundResource(R.drawable.packet_dirceted);
			holder.money.setTextColor(mContext.getResources().getColor(R.color.classify_light_orange));
			//获取商品名称，并添加序号
			String name = "";
			// Requires goods_name_arr to be non-null whenever goods_id_arr is. Builds one numbered
			// line per name: for names A and B, i+1 is summed as an int before concatenation,
			// giving "1.A\n2.B\n".
			for(int i = 0; i < bean.goods_name_arr.length; i++){
				String s = bean.goods_name_arr[i];
				name += i+1 + "." + s + "\n";
			}
			holder.directedTxt.setText(name);
			// The list always starts collapsed on bind, so a recycled row that was expanded for
			// another packet does not stay open.
			holder.directedTxt.setVisibility(View.GONE);
		}else{
			holder.directedTxt.setVisibility(View.GONE);
			holder.limitation.setText("全场酒水类商品可用");
			// Removes any arrow that a recycled directed row left on the limitation text.
			holder.limitation.setCompoundDrawables(null, null, null, null);
			holder.status.setBackgroundResource(R.drawable.packet_normal);
			holder.packetLayout.setBackgroundResource(R.drawable.packet_item_color_red);
			holder.money.setTextColor(mContext.getResources().getColor(R.color.classify_light_red));
		}
		if(bean.hasSelect){
			holder.sel.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the mark's space, so rows line up whether or not
			// the packet is selected.
			holder.sel.setVisibility(View.INVISIBLE);
		}
		// The doubled small tag shrinks the currency sign twice relative to the amount; for
		// gift_money 50 the row shows a small ￥ followed by 50.
		String moneyStr="<small><small>￥</small></small>" + bean.gift_money;
		holder.time.setText("有效期至"+bean.gift_date);
		holder.money.setText(Html.fromHtml(moneyStr));
		holder.name.setText(bean.gift_detail);
		holder.limit.setText("满"+bean.gift_limit+"可用");
		bindView(holder,bean);
		return convertView;
	}

	
	private void bindView(final ViewHolder holder,final PacketInfo bean) {
		if(bean.goods_id_arr != null){//判断是否指向性红包
			holder.limitation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The expanded state lives only in the view's visibility, so it is reset
					// whenever the row is rebound.
					if(holder.directedTxt.getVisibility() == View.GONE){
						holder.directedTxt.setVisibility(View.VISIBLE);
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.gift_arrow_up);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						holder.limitation.setCompoundDrawables(null, null, drawable, null);
					}else{
						holder.directedTxt.setVisibility(View.GONE);
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.gift_arrow_down);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						holder.limitation.setCompoundDrawables(null, null, drawable, null);
					}
				}
			});
		}else{
			// Non-directed packets have no list to expand, so the limitation text is made
			// non-clickable.
			holder.limitation.setClickable(false);
		}
	}
}
