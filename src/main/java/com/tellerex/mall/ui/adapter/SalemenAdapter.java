/*
 * Shows one salesperson name per row. It inflates salemen_list_item only when no row is offered
 * for reuse, then sets its saleman_name text from the item at that position.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.SalemanBean;

import java.util.List;

/**
 * 选择业务员（经纪人）对话框的列表：每行一个业务员姓名。
 */
public class SalemenAdapter extends LBaseAdapter<SalemanBean> {

    private Context mContext;

    public SalemenAdapter(Context context, List<SalemanBean> list) {
        super(context, list);
        mContext = context;
    }

    /**
     * A reused row keeps its inflated layout, and only its name text is rewritten for the new
     * position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.salemen_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.saleman_name)).setText(getItem(position).name);
        return convertView;
    }
}
