/*
 * Lists goods categories in recycled rows with a cached ViewHolder, each row showing the category
 * name and count from a StoreClassifyBean.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.StoreClassifyBean;

import java.util.List;

public class StoreClassifyAdapter extends LBaseAdapter<StoreClassifyBean> {

	/**
	 * Builds the adapter without an initial list, through the base adapter's one-argument
	 * constructor.
	 */
	public StoreClassifyAdapter(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * The context used to inflate rows; both constructors assign it.
	 */
	public Context mContext;

	public StoreClassifyAdapter(Context context, List<StoreClassifyBean> datas) {
		super(context, datas, true);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.goods_classify_item, null);
			holder = new ViewHolder();
			holder.classifyName = (TextView) convertView.findViewById(R.id.classify_name);
			holder.claaifyNum = (TextView) convertView.findViewById(R.id.classify_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StoreClassifyBean scBean = getItem(position);
		holder.classifyName.setText(scBean.gc_name);
		// count goes straight to setText, so it is shown exactly as the bean holds it.
		holder.claaifyNum.setText(scBean.count);
		return convertView;
	}

	public final class ViewHolder {
		/**
		 * These are private, yet getView reads and writes them, because an enclosing class can
		 * reach a nested class's private members.
		 */
		private TextView classifyName;
		private TextView claaifyNum;
	}

}
