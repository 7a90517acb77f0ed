/*
 * Fills each grid cell with the name of the category at its position.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.NewClassifyBean;

import java.util.List;

/**
 * Grid of category names, one cell per NewClassifyBean.Cate.
 */
public class ClassifyAdapter extends LBaseAdapter<NewClassifyBean.Cate> {

	private Context mContext;

	public ClassifyAdapter(Context context, List<NewClassifyBean.Cate> list) {
		super(context, list);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell is inflated once and then reused. Only its text changes for each position, and
		// the text view is found with findViewById on every call because no holder is kept.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.new_brand_type_gridview_item, null);
		}
		((TextView) convertView.findViewById(R.id.gridview_item_button)).setText(getItem(position).gc_name);
		return convertView;
	}
}
