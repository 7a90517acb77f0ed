/*
 * Lists product categories; each row shows the category image and name above a nested grid of its
 * subcategories. getView reuses rows through a ViewHolder, then builds the grid's item list from
 * child_class2. When there are more children than class_show_num, the list is cut to that many
 * entries plus a trailing 更多 placeholder. A new NewBrandTypeGridAdapter is given to the nested
 * grid on every bind.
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
import com.tellerex.mall.bean.BrandTypeBean;
import com.tellerex.mall.ui.custom.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类适配器
 *
 */
public class NewBrandTypeAdapter extends LBaseAdapter<BrandTypeBean> {

    private Context mContext;
    private List<BrandTypeBean> mList;
    private ImageLoader imageLoader;

    /**
     * @param mContext
     *            链接环境
     */
    public NewBrandTypeAdapter(Context mContext, List<BrandTypeBean> category) {
        super(mContext,category,true);
        this.mContext = mContext;
        this.mList=category;
        imageLoader=getAdapter().getImageLoader();
    }

    private class ViewHolder {
        ImageView img;
        TextView title;
        MyGridView mg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // A null root with attachToRoot false gives a detached row view that the list attaches
            // itself.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.new_brand_type_list_item, null, false);
            holder.img = (ImageView) convertView.findViewById(R.id.new_brand_type_img);
            holder.title = (TextView)convertView.findViewById(R.id.new_brand_type_title);
            holder.mg = (MyGridView)convertView.findViewById(R.id.new_brand_type_gird);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BrandTypeBean bt =(BrandTypeBean) getItem(position);
        holder.title.setText(bt.class_name);
        if(!TextUtils.isEmpty(bt.class_image_url))
            imageLoader.displayImage(bt.class_image_url, holder.img);
        else {
            // Cancelling first stops a load started for the row's previous category from arriving
            // after the image has been cleared.
            imageLoader.cancelDisplayTask(holder.img);
            holder.img.setImageDrawable(null);
        }
        // Suppose class_show_num is "4": with 6 children the grid gets the first 4 plus a
        // placeholder whose only set field is class_name, 5 cells in all, and with 3 children it
        // gets the full list. A set class_show_num with no children leaves this new list empty.
        List<BrandTypeBean> lbtb = new ArrayList<BrandTypeBean>();
        if(!TextUtils.isEmpty(bt.class_show_num)) {
            if (bt.child_class2.size() != 0) {
                if (Integer.parseInt(bt.class_show_num) < bt.child_class2.size()) {
                    for (int i = 0; i < Integer.parseInt(bt.class_show_num); i++) {
                        lbtb.add(bt.child_class2.get(i));
                    }
                    BrandTypeBean btb = new BrandTypeBean();
                    btb.class_name = "更多";
                    lbtb.add(btb);
                } else {
                    lbtb = bt.child_class2;
                }
            }
        }else{
            lbtb = bt.child_class2;
        }

        // The full child list is passed alongside the one built above, so the grid adapter holds
        // both.
        NewBrandTypeGridAdapter nbtga = new NewBrandTypeGridAdapter(mContext,lbtb,bt.child_class2);
        holder.mg.setAdapter(nbtga);

        return convertView;
    }
}
