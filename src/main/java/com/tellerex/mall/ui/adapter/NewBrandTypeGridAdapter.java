/*
 * Shows a grid of category cells, each a label with an optional arrow, and turns a tap into either
 * a swap of the displayed list or a launch of WineCatagoryActivity. The adapter keeps two lists:
 * the one passed as category, which is shown first, and child_class2. Tapping the 更多 cell replaces
 * the displayed list with child_class2, and tapping 收起 restores category, so each list needs to
 * carry the cell that switches to the other. Cells are recycled through a ViewHolder, so every
 * visual property is set again on each bind.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.BrandTypeBean;
import com.tellerex.mall.ui.activity.WineCatagoryActivity;

import java.util.List;

public class NewBrandTypeGridAdapter extends LBaseAdapter<BrandTypeBean> {

	private Context mContext;
	private List<BrandTypeBean> lList;//收起数据源
	private List<BrandTypeBean> mList;//更多数据源
	private ImageLoader imageLoader = getAdapter().getImageLoader();

	public NewBrandTypeGridAdapter(Context mContext,
			List<BrandTypeBean> category, List<BrandTypeBean> child_class2) {
		super(mContext, category,true);
		this.mContext = mContext;
		this.lList = category;
		this.mList = child_class2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.new_brand_type_gridview_item, null, false);
			holder.button = (TextView) convertView.findViewById(R.id.gridview_item_button);
			holder.image = (ImageView) convertView.findViewById(R.id.gridview_item_image);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.bt_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem reads from whichever list was last passed to setList, so the same position maps
		// to a different bean after a swap.
		final BrandTypeBean bt = (BrandTypeBean) getItem(position);
		if (bt != null && holder.button != null) {
			holder.button.setText(bt.class_name);
			if("收起".equals(bt.class_name)){
				holder.image.setBackgroundResource(R.drawable.classify_up);
				holder.button.setTextColor(mContext.getResources().getColor(R.color.common_orange));
			}else if("更多".equals(bt.class_name)){
				holder.image.setBackgroundResource(R.drawable.classify_down);
				holder.button.setTextColor(mContext.getResources().getColor(R.color.common_orange));
			}else{
				// Clears the arrow that a recycled 更多 or 收起 cell would otherwise still show after
				// being rebound to an ordinary category.
				holder.image.setBackgroundResource(0);
				holder.button.setTextColor(mContext.getResources().getColor(R.color.color_black));
			}
			// A new listener replaces the old one on every bind, so a tap always acts on the bean
			// captured for this position.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if("更多".equals(bt.class_name)){
						// Only the displayed list changes here; notifyDataSetChanged redraws the
						// grid from child_class2 without fetching anything.
						getAdapter().setList(mList);
						notifyDataSetChanged();
					}else if("收起".equals(bt.class_name)){
						getAdapter().setList(lList);
						notifyDataSetChanged();
					}else if("低价扫货".equals(bt.class_name)){
						Intent intent = new Intent(mContext,WineCatagoryActivity.class);
						// 低价扫货 and 热销商品 open the category screen with an order value ("1" and "4")
						// instead of a gc_id; every other label passes its own gc_id.
						intent.putExtra("order", "1");
						intent.putExtra("title", bt.class_name);
						mContext.startActivity(intent);
					}else if("热销商品".equals(bt.class_name)){
						Intent intent = new Intent(mContext,WineCatagoryActivity.class);
						intent.putExtra("order", "4");
						intent.putExtra("title", bt.class_name);
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext,WineCatagoryActivity.class);
						intent.putExtra("gc_id", bt.gc_id);
						intent.putExtra("title", bt.class_name);
						mContext.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView button;
		ImageView image;
		RelativeLayout layout;
	}
}
