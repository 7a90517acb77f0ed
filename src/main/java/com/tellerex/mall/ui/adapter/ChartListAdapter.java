/*
 * Binds one conversation summary per store to a list row. The row shows the store's image, its
 * name, the last message or a picture placeholder, the time, and an unread count. newView inflates
 * a row and tags it with a ViewHolder, and getView fills that holder from a ChatStoreBean.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.ChatStoreBean;

import java.util.List;

public class ChartListAdapter extends LBaseAdapter<ChatStoreBean> {
	public Context mContext;
	private List<ChatStoreBean> chartList = null;
	private String headUrl;
	private ImageLoader imageLoader;

	public ChartListAdapter(Context c, List<ChatStoreBean> list) {
		super(c, list, true);
		this.mContext = c;
		this.chartList = list;
		imageLoader = this.getAdapter().getImageLoader();
	}

	public final class ViewHolder
	{
		/**
		 * getView compares this with the requested position before it reuses a recycled row.
		 */
		public int position_id = -1;
		
	    public ImageView store_label;
	    public TextView message;
	    public TextView store_name;
	    public TextView add_time;
	    public TextView count;
	}
	
	private View newView(int position, View convertView , ViewHolder viewHolder){
		View _con = LayoutInflater.from(mContext).inflate(R.layout.chart_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.message = (TextView)_con.findViewById(R.id.chat_list_item_las_msg);
		holder.store_name = (TextView)_con.findViewById(R.id.chat_list_item_store_name);
		holder.add_time = (TextView)_con.findViewById(R.id.chat_list_item_msg_date);
		holder.store_label = (ImageView)_con.findViewById(R.id.chat_list_item_img);
		holder.count = (TextView)_con.findViewById(R.id.chat_list_count);
		
		_con.setTag(holder);
		return _con;
	}
	
    @Override  
    public View getView(int position, View itemView, ViewGroup parent) {
    	ChatStoreBean bean = (ChatStoreBean) getItem(position);
    	ViewHolder viewHolder = null;
    	if (itemView == null) {
			itemView = newView(position,itemView,viewHolder);
		}else if (((ViewHolder)itemView.getTag()).position_id != position){
			itemView = newView(position,itemView,viewHolder);
		}
    	
    	viewHolder = (ViewHolder)itemView.getTag();
    	
    	//设置消息内容
    	if("0".endsWith(bean.is_image)){
    		viewHolder.message.setText("[图片]");
    	}else{
    		viewHolder.message.setText(bean.message);
    	}
    	
    	// The store image is requested only when a URL is present.
    	if (!TextUtils.isEmpty(bean.store_label)) {
			imageLoader.displayImage(bean.store_label, viewHolder.store_label);
			}
        viewHolder.store_name.setText(bean.store_name);
        // An unread count of "0" hides the badge but keeps its space, so the row layout does not
        // shift.
        if ("0".equals(bean.count)) {
        	viewHolder.count.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.count.setText(bean.count);
		}
        viewHolder.add_time.setText(bean.add_time);
        return itemView;
    }
	
}
