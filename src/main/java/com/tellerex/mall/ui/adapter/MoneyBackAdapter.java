/*
 * Shows refund orders in swipeable list rows. Each row has a goods image, name, unit price, count,
 * amount, gift and points badges, and a refund status line. The constructor turns on image use in
 * the base helper before taking its image loader. getView reuses rows through a ViewHolder kept in
 * the view tag and refreshes every widget from the OrderBean at that position.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.OrderBean;
import com.tellerex.mall.ui.swip.adapters.ArraySwipeAdapter;

import java.util.List;

/**
 * 退款适配器
 */
public class MoneyBackAdapter extends ArraySwipeAdapter<OrderBean> {

    private ImageLoader imageLoader;
    private Handler myHandler;
    public Context mContext;
    private int order_num = 1;
    public MoneyBackAdapter(Context mContext, List<OrderBean> orderlist, Handler mHandler) {
        // Passes 0 as the layout resource because getView inflates each row itself.
        super(mContext, 0, orderlist);
        this.mContext = mContext;
        getAdapter().setUseImage(true);
        imageLoader = getAdapter().getImageLoader();
        this.myHandler = mHandler;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public final class ViewHolder {
        public ImageView imageIcon;
        public TextView firstInfo;
        public TextView orderPriceDec;
        public TextView orderNumDec;
        public TextView orderAllPriceDec;
        public TextView orderDate;
        public TextView sendGift;
        public TextView sendCent;
        public TextView sendpro;
        public TextView orderNum;
        public TextView orderPrice;
        public TextView payOrder;
        public View line;
        public TextView orderType;
        public RelativeLayout listBottomLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // The row reuses a layout whose button and labels are set for this screen below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_pay_list_item, null);
            holder = new ViewHolder();
            holder.imageIcon = (ImageView) convertView.findViewById(R.id.imgae_icon);
            holder.firstInfo = (TextView) convertView.findViewById(R.id.first_title);
            holder.orderPriceDec = (TextView) convertView.findViewById(R.id.order_price_dec);
            holder.orderNumDec = (TextView) convertView.findViewById(R.id.order_num_dec);
            holder.orderAllPriceDec = (TextView) convertView.findViewById(R.id.order_all_price_dec);
            holder.orderDate = (TextView) convertView.findViewById(R.id.order_date);
            holder.sendGift = (TextView) convertView.findViewById(R.id.send_gift_label);
            holder.sendCent = (TextView) convertView.findViewById(R.id.send_credit_label);
            holder.sendpro = (TextView) convertView.findViewById(R.id.have_promotion_label);
            holder.orderNum = (TextView) convertView.findViewById(R.id.order_num_total);
            holder.orderPrice = (TextView) convertView.findViewById(R.id.order_total_price);
            holder.payOrder = (TextView) convertView.findViewById(R.id.go_pay_order);
            holder.line = (View) convertView.findViewById(R.id.line);
            holder.orderType = (TextView) convertView.findViewById(R.id.order_type);
            holder.listBottomLayout = (RelativeLayout) convertView.findViewById(R.id.list_bottom_layout);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The layout's action button is relabelled on every bind so that it reads as a details
        // link on this screen.
        holder.payOrder.setText("查看详情");
        OrderBean bean=(OrderBean) getItem(position);
        if(!TextUtils.isEmpty(bean.goods_image_url))
            imageLoader.displayImage(bean.goods_image_url,
                    holder.imageIcon);
        else {
            // Cancelling first stops a load started for the row's previous item from arriving
            // after the image has been cleared.
            imageLoader.cancelDisplayTask(holder.imageIcon);
            holder.imageIcon.setImageDrawable(null);
        }
        holder.firstInfo.setText(bean.goods_name);
        // The red span holds the currency sign and price; the empty grey span adds nothing to the
        // text.
        holder.orderPriceDec.setText(Html.fromHtml("<font color=#ED323F>￥"+bean.goods_price+"</font><font color=#686868></font>元"));
        holder.orderNumDec.setText(bean.goods_count);
        // goods_amount fills both this amount and the bottom total, so the two always show the
        // same figure.
        holder.orderAllPriceDec.setText(Html.fromHtml("<font color=#ED323F>￥"+bean.goods_amount+"</font><font color=#686868></font>元"));
        // For example, a gift_money of "10" shows 送10元红包, while an empty value or "0" hides the
        // badge.
        if(!TextUtils.isEmpty(bean.gift_money) && Integer.parseInt(bean.gift_money)>0) {
            holder.sendGift.setText("送"+bean.gift_money+"元红包");
            holder.sendGift.setVisibility(View.VISIBLE);
        } else {
            holder.sendGift.setVisibility(View.GONE);
        }
        holder.orderPrice.setText(Html.fromHtml("<font color=#ED323F>￥"+bean.goods_amount+"</font><font color=#686868></font>元"));
        // Points work the same way: "200" shows 送200积分, while an empty value or "0" hides the
        // badge.
        if(!TextUtils.isEmpty(bean.goods_points) && Integer.parseInt(bean.goods_points)>0) {
            holder.sendCent.setText("送"+bean.goods_points+"积分");
            holder.sendCent.setVisibility(View.VISIBLE);
        } else {
            holder.sendCent.setVisibility(View.GONE);
        }
        // Any non-empty sales_info shows the promotion label.
        if(!TextUtils.isEmpty(bean.sales_info))
            holder.sendpro.setVisibility(View.VISIBLE);
        else
            holder.sendpro.setVisibility(View.GONE);
        // goods_count goes into both the count field and this summary line.
        holder.orderNum.setText("共"+bean.goods_count+"件商品");
        // Only an order_state of exactly "50" shows the refund-in-progress status; every other
        // value, null included, shows the refunded status.
        if("50".equals(bean.order_state))
            holder.orderType.setText("状态：退款中");
        else
            holder.orderType.setText("状态：已退款");
        return convertView;
    }

}
