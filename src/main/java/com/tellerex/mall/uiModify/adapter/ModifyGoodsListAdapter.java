/*
 * Fills each row of a goods list with image, name, spec, stock, price and promotion labels from a
 * UnionGoodsBean, and lets the user set a quantity and add the item to the cart. getView builds or
 * reuses a row through a ViewHolder kept as the view's tag and binds the bean's fields, then
 * bindView attaches the three click listeners. Quantity lives in two places that the listeners
 * keep in step: the row's EditText and the bean's num string, which getView writes back to the
 * EditText on each bind. Add-to-cart requests leave the adapter only as Messages sent to the
 * Handler given at construction.
 */
package com.tellerex.mall.uiModify.adapter;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.leo.base.widget.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.bean.UnionGoodsBean;

import java.math.BigInteger;
import java.util.List;

public class ModifyGoodsListAdapter extends LBaseAdapter<UnionGoodsBean> {

    public Context mContext = null;
    /**
     * Receives one Message per accepted add-to-cart click, with arg1 holding the quantity and arg2
     * the goods id.
     */
    private Handler mHandler = null;
    private ImageLoader imageLoader = null;

    public ModifyGoodsListAdapter(Context context, List<UnionGoodsBean> listData,
                                  Handler mHandler) {
        super(context, listData, true);
        this.mContext = context;
        this.mHandler = mHandler;
        this.imageLoader = getAdapter().getImageLoader();
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; it is stored in
     * the row's tag.
     */
    public final class ViewHolder {
        public ImageView productImage;
        public ImageView list_crazy_icon, addCart;
        public TextView wineName, winePerPrice, wineMarketAllPrice, wineSallPrice,
                sendGiftLabel, sendCreditLabel, buyMoreLabel, SaleInfoLabel, wineStock;
        public ImageButton addNum, recNum;
        public EditText cartNum;
        public LinearLayout cart_lyt;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The holder is created only here, so every recycled view already carries one in its
            // tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.modify_goodslist_item, null);
            holder = new ViewHolder();
            holder.productImage = (ImageView) convertView.findViewById(R.id.product_image_view);
            holder.list_crazy_icon = (ImageView) convertView.findViewById(R.id.list_crazy_icon);
            holder.wineName = (TextView) convertView.findViewById(R.id.wine_name);
            holder.winePerPrice = (TextView) convertView.findViewById(R.id.wine_per_price);
            holder.wineMarketAllPrice = (TextView) convertView.findViewById(R.id.wine_market_all_price);
            holder.wineSallPrice = (TextView) convertView.findViewById(R.id.wine_sall_price);
            holder.sendGiftLabel = (TextView) convertView.findViewById(R.id.send_gift_label);
            holder.sendCreditLabel = (TextView) convertView.findViewById(R.id.send_credit_label);
            holder.buyMoreLabel = (TextView) convertView.findViewById(R.id.have_more_label);
            holder.SaleInfoLabel = (TextView) convertView.findViewById(R.id.have_promotion_label);
            holder.wineStock = (TextView) convertView.findViewById(R.id.wine_stock);
            holder.addCart = (ImageView) convertView.findViewById(R.id.list_add_cart);
            holder.addNum = (ImageButton) convertView.findViewById(R.id.cart_goods_num_add);
            holder.recNum = (ImageButton) convertView.findViewById(R.id.cart_goods_num_reduction);
            holder.cartNum = (EditText) convertView.findViewById(R.id.cart_goods_num);
            holder.cart_lyt = (LinearLayout) convertView.findViewById(R.id.cart_lyt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The branches below set both visibility states or both texts, so nothing from the row's
        // previous bean shows through, except the price pair when show_type matches neither case.
        final UnionGoodsBean bean = (UnionGoodsBean) getItem(position);
        // An empty URL clears the recycled row's previous image.
        if (!TextUtils.isEmpty(bean.goods_image_url)) {
            imageLoader.displayImage(bean.goods_image_url, holder.productImage);
        } else {
            imageLoader.cancelDisplayTask(holder.productImage);
            holder.productImage.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(bean.sales_info)) {
            holder.SaleInfoLabel.setVisibility(View.VISIBLE);
        } else {
            holder.SaleInfoLabel.setVisibility(View.GONE);
        }

        holder.wineName.setText(bean.goods_name);
        holder.winePerPrice.setText("规格:" + bean.goods_standard + bean.goods_unit + "/件");

        // 库存
        BigInteger i = new BigInteger(bean.goods_stocks);
        // goods_stocks must be a decimal integer string, since new BigInteger throws on null or
        // non-numeric text. 99 or more shows a plentiful label, exactly 0 a sold-out label, and
        // anything else the raw count, so 5 gives 库存:5件 and -2 gives 库存:-2件.
        if (i.compareTo(new BigInteger("99")) >= 0) {
            holder.wineStock.setText("库存:充足");
        } else if (i.compareTo(new BigInteger("0")) == 0) {
            holder.wineStock.setText("已抢光");
        } else {
            holder.wineStock.setText("库存:" + bean.goods_stocks + "件");
        }
        // show_type 0 shows per-piece wholesale and retail prices and 1 shows per-bottle unit
        // prices; any other value leaves both text views as the recycled row last set them.
        if ("0".equals(bean.show_type)) {
            holder.wineMarketAllPrice.setText("批价:" + "￥" + bean.goods_price + "元/件");
            holder.wineSallPrice.setText("售价:" + "￥" + bean.goods_marketprice + "元/件");
        } else if ("1".equals(bean.show_type)) {
            holder.wineMarketAllPrice.setText("批价:" + "￥" + bean.goods_price_unit + "元/瓶");
            holder.wineSallPrice.setText("售价:" + "￥" + bean.goods_marketprice_unit + "元/瓶");
        }
        if ("seckill".equals(bean.type)) {
            holder.list_crazy_icon.setVisibility(View.VISIBLE);
        } else {
            holder.list_crazy_icon.setVisibility(View.GONE);
        }
        // Empty hides the label; otherwise the text must parse as an int, so a value like 2.5
        // throws here instead of hiding it.
        if (TextUtils.isEmpty(bean.gift_money) || Integer.parseInt(bean.gift_money) <= 0) {
            holder.sendGiftLabel.setVisibility(View.GONE);
        } else {
            holder.sendGiftLabel.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(bean.goods_points) || Integer.parseInt(bean.goods_points) <= 0) {
            holder.sendCreditLabel.setVisibility(View.GONE);
        } else {
            holder.sendCreditLabel.setVisibility(View.VISIBLE);
        }
        if (bean.buymore == null || bean.buymore.size() == 0) {
            holder.buyMoreLabel.setVisibility(View.GONE);
        } else {
            holder.buyMoreLabel.setVisibility(View.VISIBLE);
        }
        // Restores the quantity from the bean, because the EditText is reused across rows and the
        // click handlers store each change back into bean.num.
        holder.cartNum.setText(bean.num);
        // Listeners are replaced on every bind so a recycled row's buttons act on its current bean
        // and holder.
        bindView(holder, bean);
        return convertView;
    }

    /**
     * All three listeners read the quantity from the EditText text. An empty entry counts as 0; a
     * non-numeric one throws on parse.
     */
    private void bindView(final ViewHolder holder, final UnionGoodsBean bean) {
        holder.addNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int num = CommonUtil.quantity(holder.cartNum);
                // Only exactly 999 blocks the increment: 998 becomes 999, and a further click does
                // nothing.
                if (num != 999) {
                    holder.cartNum.setText(String.valueOf(num + 1));
                    bean.num = "" + (num + 1);

                }
            }
        });
        holder.recNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int num = CommonUtil.quantity(holder.cartNum);
                // Only exactly 1 stops the decrement, so a field left empty (read as 0) steps to
                // -1, which the add-cart listener then refuses.
                if (num == 1)
                    return;
                holder.cartNum.setText(String.valueOf(num - 1));
                bean.num = "" + (num - 1);
            }
        });
        holder.addCart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                int number = CommonUtil.quantity(holder.cartNum);
                // Zero or a negative value is rejected before any message is sent.
                if (number <= 0) {
                    T.ss("最少添加一件");
                    return;
                }
                msg.arg1 = number;
                // goods_id must parse as an int, since Integer.valueOf throws on empty or
                // non-numeric ids; msg.what stays at its default 0.
                msg.arg2 = Integer.valueOf(bean.goods_id);
                mHandler.sendMessage(msg);
            }
        });
    }
}
