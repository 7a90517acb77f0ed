/*
 * Binds goods records into grid cells that show an image, a price, a pack size and promotion
 * badges, and lets the user pick a quantity and request adding it to the cart. getView reuses
 * cells through a ViewHolder kept in the view tag and refreshes every widget from the bean at that
 * position. bindView then attaches new click listeners that capture the current holder and bean.
 * The plus and minus buttons change both the quantity field and the bean's num, so the chosen
 * count reappears when the cell is bound again. The cart button does no cart work itself; it
 * passes the quantity and goods id to the Handler given to the constructor.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.leo.base.widget.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.bean.UnionGoodsBean;

import java.util.List;

public class GoodsGridViewAdapter extends LBaseAdapter<UnionGoodsBean> {
    public Context mContext;
    private ImageLoader imageLoader;
    /**
     * Receives the add-to-cart messages built in bindView; nothing is ever read back from it.
     */
    private Handler mHandler;

    public GoodsGridViewAdapter(Context mContext, List<UnionGoodsBean> ass, Handler mha) {
        super(mContext,ass,true);
        this.mHandler = mha;
        this.mContext = mContext;
        imageLoader=getAdapter().getImageLoader();
    }
    public  final class ViewHolder {
        public ImageView wineView;
        public TextView wineStandard;
        public TextView  wineName;
        public TextView wineMarketAllPrice;
        public ImageButton addNum;
        public ImageButton recNum;
        public ImageView addCart;
        public EditText cartNum;
        public ImageView productImage;
        public TextView goods_name;
        public ImageView sendGiftLabel;
        public ImageView sendCreditLabel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(null == convertView){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.classify_girdivew, null);
            holder = new ViewHolder();
            holder.productImage=(ImageView)convertView.findViewById(R.id.classify_gird_img);
            holder.wineStandard = (TextView)convertView.findViewById(R.id.classify_gird_standard);
            holder.wineMarketAllPrice = (TextView)convertView.findViewById(R.id.classify_gird_price);
            holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
            holder.sendGiftLabel = (ImageView) convertView.findViewById(R.id.vlassify_gird_gift);
            holder.sendCreditLabel = (ImageView) convertView.findViewById(R.id.vlassify_gird_point);
            // The layout's own drawable is saved in the view's tag once, when the cell is
            // inflated, so a reused cell that showed the seckill image can be given it back later.
            holder.sendCreditLabel.setTag(holder.sendCreditLabel.getDrawable());
            holder.addCart = (ImageView) convertView.findViewById(R.id.list_add_cart);
            holder.addNum = (ImageButton)convertView.findViewById(R.id.cart_goods_num_add);
            holder.recNum = (ImageButton)convertView.findViewById(R.id.cart_goods_num_reduction);
            holder.cartNum = (EditText)convertView.findViewById(R.id.cart_goods_num);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        final UnionGoodsBean bean=(UnionGoodsBean) getItem(position);
        if(!TextUtils.isEmpty(bean.goods_image_url))
            imageLoader.displayImage(bean.goods_image_url,
                    holder.productImage);
        else {
            // Cancelling first stops a load started for this cell's previous item from arriving
            // after the image has been cleared.
            imageLoader.cancelDisplayTask(holder.productImage);
            holder.productImage.setImageDrawable(null);
        }
        if("0".equals(bean.show_type))
            holder.wineMarketAllPrice.setText("￥"+bean.goods_price+"/件");
        else if("1".equals(bean.show_type))
            holder.wineMarketAllPrice.setText("￥"+bean.goods_price_unit+"/瓶");
        // Restores the quantity stored on the bean, which the plus and minus buttons keep in step
        // with the field.
        holder.cartNum.setText(bean.num);
        holder.wineStandard.setText("规格:"+bean.goods_standard+"瓶／件");
        // Only a non-empty gift_money above zero shows the gift badge; for example "5" shows it,
        // while "0" or an empty value hides it.
        if(!TextUtils.isEmpty(bean.gift_money) && Integer.parseInt(bean.gift_money)>0) {
            holder.sendGiftLabel.setVisibility(View.VISIBLE);
        } else {
            holder.sendGiftLabel.setVisibility(View.GONE);
        }
        holder.goods_name.setText(bean.goods_name);
        if(!TextUtils.isEmpty(bean.sales_info))
            holder.sendCreditLabel.setVisibility(View.VISIBLE);
        else
            holder.sendCreditLabel.setVisibility(View.GONE);

        // This check runs after the sales_info check, so a seckill item always shows the badge
        // with the seckill image, whatever its sales_info.
        if("seckill".equals(bean.type)){
            holder.sendCreditLabel.setImageDrawable(mContext.getResources().getDrawable(R.drawable.seskill_bg));
            holder.sendCreditLabel.setVisibility(View.VISIBLE);
        } else {
            // Any other type gets back the drawable saved at inflation, which undoes a seckill
            // image left by the cell's previous item.
            holder.sendCreditLabel.setImageDrawable((Drawable) holder.sendCreditLabel.getTag());
        }
        // Listeners are replaced on every bind so they act on this position's bean and not on the
        // one the reused cell held before.
        bindView(holder,bean);
        return convertView;
    }

    private void bindView(final ViewHolder holder,final UnionGoodsBean bean) {
        holder.addNum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int number = CommonUtil.quantity(holder.cartNum);
                // The plus button does nothing while the field reads 999, so counting up from 1
                // stops there.
                if (number != 999) {
                    number += 1;
                    holder.cartNum.setText(String.valueOf(number));
                    // Writing the count back to the bean keeps it when the cell scrolls away and
                    // is bound again.
                    bean.num=""+number;
                }

            }
        });
        holder.recNum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int number = CommonUtil.quantity(holder.cartNum);
                // Decrements only above 1, so the minus button never takes the count below one.
                if (number > 1) {
                    number -= 1;
                    holder.cartNum.setText(String.valueOf(number));
                    bean.num=""+number;
                }
            }
        });
        holder.addCart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg=new Message();
                int number = CommonUtil.quantity(holder.cartNum);
                // A count of 0 only shows a toast and sends no message.
                if(0 == number){
                    T.ss( "最少添加一件" );
                }else {
                    // The message carries the quantity in arg1 and the numeric goods id in arg2,
                    // with what left at 0, so the Handler tells requests apart only by these two
                    // arguments.
                    msg.arg1=number;
                    msg.arg2=Integer.valueOf(bean.goods_id);
                    mHandler.sendMessage(msg);
                }

            }
        });
    }

}
