/*
 * Fills each grid cell with a category name and colors the name by whether that category is the
 * chosen one.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.ClassifyDetailBean;

import java.util.List;

/**
 * 筛选弹窗里的同级分类格子：显示分类名，当前选中的分类（is_choosen）用红字。
 */
public class ClassifyDetailAdapter extends LBaseAdapter<ClassifyDetailBean.FatherClass> {

    private Context mContext;

    public ClassifyDetailAdapter(Context context, List<ClassifyDetailBean.FatherClass> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without being attached, so the item layout's own layout
            // parameters apply.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_detail_grid_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.classify_detail_name);
        ClassifyDetailBean.FatherClass fc = getItem(position);
        name.setText(fc.gc_name);
        // Boolean.TRUE.equals treats a null is_choosen as not chosen, so only an explicit true
        // turns the text red. Reused cells are recolored on every call, so a red color never
        // carries over to another category.
        name.setTextColor(mContext.getResources().getColor(
                Boolean.TRUE.equals(fc.is_choosen) ? R.color.color_red : R.color.color_black));
        return convertView;
    }
}
