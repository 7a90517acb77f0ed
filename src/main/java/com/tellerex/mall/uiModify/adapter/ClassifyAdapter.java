package com.tellerex.mall.uiModify.adapter;

import android.content.Context;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.uiModify.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.tellerex.mall.uiModify.response.bean.ClassifyBean;
import com.tellerex.mall.uiModify.util.BaseViewHolder;
import com.tellerex.mall.uiModify.util.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists top-level categories, each with a four-column grid of its child categories.
 */
public class ClassifyAdapter extends MBaseAdapter<ClassifyBean> {

    private Context context;
    private ImageLoader imageLoader;

    public ClassifyAdapter(Context context, List<ClassifyBean> list) {
        super(context, list);
        this.context = context;
        imageLoader = MApplication.getInstance().getImageLoader();
    }

    @Override
    public void showData(BaseViewHolder holder, int position, List<ClassifyBean> mItemDataList) {
        ClassifyListViewholder listItemViewHolder = (ClassifyListViewholder) holder;
        ClassifyBean btb = mItemDataList.get(position);
        imageLoader.displayImage(btb.class_image_url, listItemViewHolder.img);
        listItemViewHolder.title.setText(btb.class_name);
        List<ClassifyBean> lbtb = new ArrayList<>();
        // If class_show_num is set and smaller than the child count, only that many children are
        // shown, plus a "更多" item that expands the grid. A non-numeric value throws
        // NumberFormatException. Otherwise a copy of the bean's child list is shown.
        if(!TextUtils.isEmpty(btb.class_show_num)) {
            if (btb.child_class2.size() != 0) {
                if (Integer.parseInt(btb.class_show_num) < btb.child_class2.size()) {
                    for (int i = 0; i < Integer.parseInt(btb.class_show_num); i++) {
                        lbtb.add(btb.child_class2.get(i));
                    }
                    ClassifyBean btb1 = new ClassifyBean();
                    btb1.class_name = "更多";
                    lbtb.add(btb1);
                } else {
                    lbtb = new ArrayList<>(btb.child_class2);
                }
            }
        }else {
            lbtb = new ArrayList<>(btb.child_class2);
        }
        // Pads with blank beans to a multiple of 4 so the last row is full. The bound is re-read
        // on each pass as the list grows: size 5 gives 1, 6 gives 2, 7 gives 3, and 8 gives 0, so
        // it stops at 8. The blanks go into lbtb only, never into the bean's child list.
        if(lbtb.size() % 4 != 0) {
            for(int i = 0; i < (lbtb.size() % 4); i ++) {
                ClassifyBean btb1 = new ClassifyBean();
                lbtb.add(btb1);
            }
        }
        // The full child list backs the "更多" expansion. A new grid adapter is built on every bind,
        // so an expanded grid returns to the short list when rebound.
        ClassifyGridAdapter nbtga = new ClassifyGridAdapter(context, lbtb, btb.child_class2);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(context, 4);
        manager.setOrientation(OrientationHelper.VERTICAL);
        listItemViewHolder.detail.setLayoutManager(manager);
        listItemViewHolder.detail.setAdapter(nbtga);

    }


    @Override
    public View createView(ViewGroup parent, int viewType) {
        return View.inflate(context, R.layout.modify_classify_list_item, null);
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ClassifyListViewholder(view);
    }

    class ClassifyListViewholder extends BaseViewHolder {
        public TextView title;
        public ImageView img;
        public RecyclerView detail;//二级分类图标

        public ClassifyListViewholder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.classify_title);
            img = (ImageView) itemView.findViewById(R.id.classify_title_icon);
            detail = (RecyclerView) itemView.findViewById(R.id.classify_detail_grid);
            // Added once per holder here. Adding it in showData would stack another divider on
            // each rebind.
            detail.addItemDecoration(new HorizontalDividerItemDecoration.Builder(itemView.getContext())
                    .showLastDivider()
                    .sizeResId(R.dimen.itemDecoration_one)
                    .colorResId(R.color.line)
                    .build());
        }
    }
}
