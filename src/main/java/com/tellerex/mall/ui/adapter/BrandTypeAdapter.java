/*
 * Feeds an expandable list in which each group is one key of a map of brand-type lists, and each
 * group has a single child row holding a grid of that key's items. setData must run before the
 * list is drawn, because keyList, taken from the map's key order, fixes group positions. setImages
 * supplies logo URLs that are looked up by the same key when a group header is bound. Group
 * headers show the logo, the key text and an arrow that follows the expansion state.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.base.application.LApplication;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.BrandTypeBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BrandTypeAdapter extends BaseExpandableListAdapter {
	private Context context;
	private Map<String, List<BrandTypeBean>> data = null;
	private Map<String, String> images = null;
	private List<String> keyList = new ArrayList<String>();
	private LayoutInflater layoutInflater;
	@SuppressWarnings("unused")
	private int[] logos = { R.drawable.wine_icon, R.drawable.grape_icon,
			R.drawable.beer_icon, R.drawable.foreign_icon,
			R.drawable.yellow_rice_icon, R.drawable.earn_goods };

	public BrandTypeAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	private String getImgUrl(String key) {
		if(TextUtils.isEmpty(key)) {
		}
		// The URL is found by group key, so setImages must have supplied an entry for every key in
		// keyList before any group is bound.
		return images.get(key).toString();
	}

	public void setData(Map<String, List<BrandTypeBean>> data) {
		this.data = data;
		// Takes a snapshot of the keys in the map's iteration order, and group positions index
		// into it. A map whose order is unpredictable gives an unpredictable group order. Changes
		// made to the map later only show up here after another setData call.
		keyList = Arrays.asList(data.keySet().toArray(new String[0]));
	}

	public void setImages(Map<String, String> images) {
		this.images = images;
	}

	// 返回分组的个数
	@Override
	public int getGroupCount() {
		return keyList.size();
	}

	// 获取指定分组中的子View个数
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, a row whose grid shows the group's whole list, rather
		// than one child per bean.
		return 1;
	}

	// 返回指定分组对象
	@Override
	public Object getGroup(int groupPosition) {
		return keyList.get(groupPosition);
	}

	// 获取指定分组中的指定子View的数据
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is always 0 here, so this returns the first bean of the group's list. For
		// example, group 2 gives data.get(keyList.get(2)).get(0).
		return data.get(keyList.get(groupPosition)).get(childPosition);
	}

	// 获取指定分组的 ID
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 获取指定分组中的指定子View的 ID
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		// Holder pattern: views are looked up once when the row is inflated and reused through the
		// tag when the row is recycled.
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.brand_type_listview_group, null);
			groupViewHolder.logo = (ImageView) convertView
					.findViewById(R.id.band_type_logo);
			groupViewHolder.status = (ImageView) convertView
					.findViewById(R.id.band_type_status);
			groupViewHolder.name = ((TextView) convertView
					.findViewById(R.id.band_type_name));
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		bindGroupView(groupViewHolder, groupPosition, isExpanded);

		return convertView;
	}

	private void bindGroupView(GroupViewHolder groupViewHolder, int position,
			boolean isExpanded) {
		LApplication.getInstance().getImageLoader()
				.displayImage(getImgUrl(keyList.get(position)), groupViewHolder.logo);
		groupViewHolder.name.setText(keyList.get(position));
		// Arrow down while the group is open, right while it is collapsed, re-set on every bind
		// because headers are recycled.
		if (isExpanded) {
			groupViewHolder.status.setImageResource(R.drawable.arrow_down);
		} else {
			groupViewHolder.status.setImageResource(R.drawable.arrow_right);
		}
	}

	// 获取显示指定分组中的数据
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.brand_type_listview_child, null);

			childViewHolder = new ChildViewHolder();
			childViewHolder.gridView = (GridView) convertView
					.findViewById(R.id.listview_item_gridview);

			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		bindChildView(childViewHolder, groupPosition, childPosition);

		return convertView;
	}

	private void bindChildView(ChildViewHolder viewHolder,
			int groupPosition, int childPosition) {
		List<BrandTypeBean> childList = data.get(keyList.get(groupPosition));
		// A fresh grid adapter is built on every bind, so a recycled child row always switches to
		// the current group's list.
		BrandTypeGridViewAdapter gridViewAdapter = new BrandTypeGridViewAdapter(
				context, childList);
		viewHolder.gridView.setAdapter(gridViewAdapter);

	}

	// 指定位置上的子元素是否可选中
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupViewHolder {
		private ImageView logo;
		private TextView name;
		private ImageView status;
	}

	class ChildViewHolder {
		private GridView gridView;
	}
}
