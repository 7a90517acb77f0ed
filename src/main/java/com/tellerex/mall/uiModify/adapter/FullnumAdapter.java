/*
 * Binds goods cards that show a price and an image. Tapping the card opens
 * ModifyGoodsDetailActivity with the item's goods_id. Tapping the add-to-cart text does no cart
 * work here; it posts a Message to the Handler the owner passed in, so the cart action runs
 * wherever that handler is defined, and that handler must be non-null before any such tap.
 */
package com.tellerex.mall.uiModify.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.base.application.LApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.GoodsBean;
import com.tellerex.mall.uiModify.activity.ModifyGoodsDetailActivity;
import com.tellerex.mall.uiModify.util.BaseViewHolder;

import java.util.List;

public class FullnumAdapter extends MBaseAdapter<GoodsBean.Goods> {

    private Context context;
    private ImageLoader imageLoader;
    private Handler mhandler;

    public FullnumAdapter(Context context, List<GoodsBean.Goods> list, Handler handler) {
        super(context, list);
        this.context = context;
        mhandler = handler;
        imageLoader = LApplication.getInstance().getImageLoader();
    }

    @Override
    public void showData(BaseViewHolder holder, int position, List<GoodsBean.Goods> mItemDataList) {
        final GoodsBean.Goods recommend = mItemDataList.get(position);
        IndexRollListViewholder listItemViewHolder = (IndexRollListViewholder) holder;
        // The price string is shown as stored, only prefixed with the ￥ sign.
        listItemViewHolder.price.setText("￥" + recommend.goods_price);
        imageLoader.displayImage(recommend.goods_image, listItemViewHolder.img);
        listItemViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("goods_id", recommend.goods_id);
                intent.setClass(context, ModifyGoodsDetailActivity.class);
                context.startActivity(intent);
            }
        });
        // Both listeners are set again on each bind so a recycled holder acts on the goods at its
        // current position.
        listItemViewHolder.fulladdcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only arg2 is set, carrying goods_id as an int; what, arg1 and obj keep their
                // defaults. Integer.parseInt throws NumberFormatException on a goods_id such as
                // "12a", and that throw happens inside the click.
                Message msg = new Message();
                msg.arg2 = Integer.parseInt(recommend.goods_id);
                mhandler.sendMessage(msg);
            }
        });
    }


    @Override
    public View createView(ViewGroup viewGroup, int i) {
        return View.inflate(context, R.layout.full_list_item, null);
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new IndexRollListViewholder(view);
    }

    class IndexRollListViewholder extends BaseViewHolder {
        public TextView textView;
        public ImageView img;
        public TextView price;
        public LinearLayout layout;
        public TextView fulladdcart;
        public IndexRollListViewholder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.index_roll_img);
            price = (TextView) itemView.findViewById(R.id.index_roll_price);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            fulladdcart = (TextView) itemView.findViewById(R.id.full_addcart_text);
        }
    }
}
