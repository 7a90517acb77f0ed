/*
 * Lists per-store points totals from CreditBean items, one row each, showing store_name and
 * total_points with the category view hidden. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.CreditBean;

import java.util.List;

public class CreditAdapter extends LBaseAdapter<CreditBean> {

    public Context mContext;

    public CreditAdapter(Context context, List<CreditBean> list) {
        super(context, list, true);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_credit_list_item, null);

            holder = new ViewHolder();
            holder.goodName = (TextView) convertView.findViewById(R.id.biz_name_text_view);
            holder.goodCatagory = (TextView) convertView.findViewById(R.id.biz_category_text_view);
            // The category view is hidden once, at inflation; no later step makes it visible, so
            // recycled rows keep it hidden.
            holder.goodCatagory.setVisibility(View.GONE);
            holder.goodCredit = (TextView) convertView.findViewById(R.id.biz_credits_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each entry must be a non-null CreditBean, since its fields are read without checks.
        CreditBean bean = (CreditBean) getItem(position);
        holder.goodName.setText(bean.store_name);
        holder.goodCredit.setText(bean.total_points);
        return convertView;
    }

    public final class ViewHolder {
        public TextView goodName;
        public TextView goodCatagory;
        public TextView goodCredit;
    }
}
