/*
 * Renders confirm-order rows for a mixed list whose items can be GoodsBean or CartBean, both drawn
 * with one row layout. getView inflates a row only when none is recycled, caches its child views
 * in a ViewHolder stored as the row's tag, then fills the fields from whichever bean type sits at
 * the position. Both branches compute a line total as quantity times unit price, rounded half-up
 * to two decimals with trailing zeros stripped. They also toggle the gift, points, other-promotion
 * and buy-more labels from the bean's fields. An item of any other type gets no binding, so a
 * recycled row keeps its previous contents.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.CartBean;
import com.tellerex.mall.bean.GoodsBean;

import java.math.BigDecimal;
import java.util.List;

public class ConfirmOrderListAdapter extends LBaseAdapter<Object> {

    public Context mContext;
    private ImageLoader imageLoader;
    
    /**
     * The third argument to the base constructor is passed as true in every adapter of this kind;
     * the context is kept separately for inflating rows.
     */
    public ConfirmOrderListAdapter(Context context, List<Object> list) {
        super(context, list, true);
        mContext = context;
        // The image loader comes from the base adapter once and is shared by every row bound in
        // getView.
        imageLoader = getAdapter().getImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no row to recycle, the layout is inflated and each child view is looked up once;
        // recycled rows get the same holder back from the tag, so findViewById is not repeated
        // while scrolling.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.confirm_order_list_item, null);
            holder = new ViewHolder();
            holder.productImage = (ImageView) convertView.findViewById(R.id.wine_img_view);
            holder.wineName = (TextView) convertView.findViewById(R.id.wine_name);
            holder.wineStandard = (TextView) convertView.findViewById(R.id.wine_standard);
            holder.winePrice = (TextView) convertView.findViewById(R.id.wine_price);
            holder.orderNum = (TextView) convertView.findViewById(R.id.order_num);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.wine_total_price);
            holder.sendGiftLabel = (TextView) convertView.findViewById(R.id.send_gift_label);
            holder.buyMoreLabel = (TextView) convertView.findViewById(R.id.have_more_label);
            holder.sendCreditLabel = (TextView) convertView.findViewById(R.id.send_credit_label);
            holder.otherSaleInfo = (TextView) convertView.findViewById(R.id.wine_other_sale_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Object obj = getItem(position);
        if (obj instanceof GoodsBean) {
            GoodsBean bean = (GoodsBean)obj;
            // Without an image URL, any pending load for this ImageView is cancelled and the
            // drawable cleared, so a recycled row neither keeps nor later receives the previous
            // item's picture.
            if (!TextUtils.isEmpty(bean.goods_image)) {
                imageLoader.displayImage(bean.goods_image, holder.productImage);
            } else {
                imageLoader.cancelDisplayTask(holder.productImage);
                holder.productImage.setImageDrawable(null);
            }
            holder.wineName.setText(bean.goods_name);
            holder.wineStandard.setText("规格:" + bean.goods_standard + bean.unit + "/件");
            holder.winePrice.setText("批价：￥" + bean.goods_price_box + "/件");
            // Html.fromHtml turns the font tag into styled text, so only the number takes the font
            // color while the labels stay plain.
            String orderNumText = "数量：<font color='#ED323F'>" + bean.order_num + "</font>件";
            holder.orderNum.setText(Html.fromHtml(orderNumText));
            // Both parses throw if order_num or goods_price_box is null, empty or not numeric, so
            // the bean must carry valid numeric strings.
            int orderNum = Integer.valueOf(bean.order_num);
            float price = Float.valueOf(bean.goods_price_box);
            // The product is taken in float before BigDecimal sees it; for example, quantity 3 at
            // price 12.5 gives 37.5, then 37.50 at scale 2, then 37.5 after stripping. Quantity 2
            // at price 10 gives 20.00, which stripTrailingZeros turns into 2E+1, but toPlainString
            // prints "20".
            String allPrice = new BigDecimal(orderNum * price).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            holder.totalPrice.setText("总价：￥" + allPrice + "元");
            
            // The gift label hides only when gift_money is exactly the string "0"; null, an empty
            // string or "0.00" all leave it visible.
            if ("0".equals(bean.gift_money)) holder.sendGiftLabel.setVisibility(View.GONE);
            else holder.sendGiftLabel.setVisibility(View.VISIBLE);
            if ("0".equals(bean.goods_points)) holder.sendCreditLabel.setVisibility(View.GONE);
            else holder.sendCreditLabel.setVisibility(View.VISIBLE);
            // Here the promotion text gets a label prefix, while the CartBean branch below shows
            // sales_info on its own.
            if (TextUtils.isEmpty(bean.sales_info)) holder.otherSaleInfo.setVisibility(View.GONE);
            else {
                holder.otherSaleInfo.setVisibility(View.VISIBLE);
                holder.otherSaleInfo.setText("其他促销：" + bean.sales_info);
            }
            // A null or empty buymore list hides the buy-more label; one or more entries show it.
            if (bean.buymore == null || bean.buymore.size() == 0) holder.buyMoreLabel.setVisibility(View.GONE);
            else holder.buyMoreLabel.setVisibility(View.VISIBLE);
        } else if (obj instanceof CartBean) {
            // Mirrors the GoodsBean branch but reads goods_image_url, goods_price and goods_num
            // instead of goods_image, goods_price_box and order_num.
            CartBean bean = (CartBean)obj;
            if (!TextUtils.isEmpty(bean.goods_image_url)) {
                imageLoader.displayImage(bean.goods_image_url, holder.productImage);
            } else {
                imageLoader.cancelDisplayTask(holder.productImage);
                holder.productImage.setImageDrawable(null);
            }
            holder.wineName.setText(bean.goods_name);
            holder.wineStandard.setText("规格：" + bean.goods_standard + bean.unit + "/件");
            holder.winePrice.setText("批价：￥" + bean.goods_price + "/件");
            String orderNumText = "数量：<font color='#ED323F'>" + bean.goods_num + "</font>件";
            holder.orderNum.setText(Html.fromHtml(orderNumText));
            // Same parsing rule as above: goods_num and goods_price must be numeric strings, or
            // these calls throw before the row is finished.
            int orderNum = Integer.valueOf(bean.goods_num);
            float price = Float.valueOf(bean.goods_price);
            String allPrice = new BigDecimal(orderNum * price).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            holder.totalPrice.setText("总价：￥" + allPrice + "元");
            
            if ("0".equals(bean.gift_money)) holder.sendGiftLabel.setVisibility(View.GONE);
            else holder.sendGiftLabel.setVisibility(View.VISIBLE);
            if ("0".equals(bean.goods_points)) holder.sendCreditLabel.setVisibility(View.GONE);
            else holder.sendCreditLabel.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(bean.sales_info)) holder.otherSaleInfo.setVisibility(View.GONE);
            else {
                holder.otherSaleInfo.setVisibility(View.VISIBLE);
                holder.otherSaleInfo.setText(bean.sales_info);
            }
            if (bean.buymore == null || bean.buymore.size() == 0) holder.buyMoreLabel.setVisibility(View.GONE);
            else holder.buyMoreLabel.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * One instance per inflated row, kept as that row's tag, so getView can rebind a recycled row
     * without searching its view tree again.
     */
    public final class ViewHolder {
        public ImageView productImage;
        public TextView wineName;// 酒名称
        public TextView wineStandard;
        public TextView winePrice;
        public TextView orderNum;
        public TextView totalPrice;
        public TextView sendGiftLabel;
        public TextView buyMoreLabel;
        public TextView sendCreditLabel;
        public TextView otherSaleInfo;
    }
}
