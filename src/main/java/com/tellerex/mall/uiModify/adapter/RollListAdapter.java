/*
 * Shows OrderBean items as square image tiles with a current and a market price, all sized from
 * the width passed at construction. createView inflates the item layout, createViewHolder wraps it
 * in the nested holder that looks up the child views once, and showData fills a holder from the
 * bean at the given position. showData casts the holder it receives, so it needs holders to come
 * from createViewHolder.
 */
package com.tellerex.mall.uiModify.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.base.application.LApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.OrderBean;
import com.tellerex.mall.uiModify.util.BaseViewHolder;

import java.util.List;

public class RollListAdapter extends MBaseAdapter<OrderBean> {

    private Context context;
    private ImageLoader imageLoader;
    /**
     * Side length for every tile's image and the height of its divider line.
     */
    private int mWidth;

    public RollListAdapter(Context con, List<OrderBean> list,
                           int width) {
        super(con, list);
        context = con;
        mWidth = width;
        imageLoader = LApplication.getInstance().getImageLoader();
    }

    @Override
    public void showData(BaseViewHolder holder, int position,
                         List<OrderBean> mItemDataList) {
        final OrderBean bean = mItemDataList.get(position);
        IndexRollListViewholder msgHolder = (IndexRollListViewholder) holder;

        msgHolder.price.setText("￥" + bean.goods_price);
        msgHolder.norprice.setText("￥" + bean.goods_marketprice);

        // Resized on every bind so the image is mWidth by mWidth; with mWidth 200 the image is
        // 200x200 and the line beside it 1x200.
        LayoutParams layoutParams = msgHolder.img.getLayoutParams();
        layoutParams.height = mWidth;
        layoutParams.width = mWidth;
        msgHolder.img.setLayoutParams(layoutParams);

        LayoutParams layoutParams2 = msgHolder.line.getLayoutParams();
        layoutParams2.height = mWidth;
        layoutParams2.width = 1;
        msgHolder.line.setLayoutParams(layoutParams2);
        // The URL is passed without a check, so an empty or null goods_image_url is left to the
        // image loader to handle.
        imageLoader.displayImage(bean.goods_image_url, msgHolder.img);
    }

    @Override
    public View createView(ViewGroup parent, int type) {
        View view = View.inflate(context, R.layout.index_roll_list_item, null);
        return view;
    }

    @Override
    public BaseViewHolder createViewHolder(View itemView) {
        return new IndexRollListViewholder(itemView);
    }

    class IndexRollListViewholder extends BaseViewHolder {
        public ImageView img;
        public TextView price, norprice, textView;
        public FrameLayout lyt;
        public View line;

        public IndexRollListViewholder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.index_roll_img);
            price = (TextView) itemView.findViewById(R.id.phone_price);
            norprice = (TextView) itemView.findViewById(R.id.normal_price);
            lyt = (FrameLayout) itemView.findViewById(R.id.layout_index_phone_item);
            line = itemView.findViewById(R.id.line);
        }
    }
}
