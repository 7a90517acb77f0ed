/*
 * Binds each notice to a reused row. getView inflates the row once, keeps its three views in a
 * ViewHolder stored as the view's tag, and then sets the title, time and picture for the current
 * position.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.NoticeBean;

import java.util.List;

/**
 * 公告列表适配器: 每行显示公告图片、标题和时间。
 */
public class NoticeAdapter extends LBaseAdapter<NoticeBean> {

    private Context mContext;

    public NoticeAdapter(Context context, List<NoticeBean> list) {
        super(context, list, true);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_list_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.notice_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.notice_item_title);
            holder.time = (TextView) convertView.findViewById(R.id.notice_item_time);
            convertView.setTag(holder);
        } else {
            // A reused row already holds its holder as the tag, so findViewById is not repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        NoticeBean bean = getItem(position);
        holder.title.setText(bean.notice_name);
        holder.time.setText(bean.notice_time);
        // Called on every bind, so a reused row is always given the current notice's picture URL.
        getAdapter().getImageLoader().displayImage(bean.notice_img_url, holder.image);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    private static class ViewHolder {
        ImageView image;
        TextView title;
        TextView time;
    }
}
