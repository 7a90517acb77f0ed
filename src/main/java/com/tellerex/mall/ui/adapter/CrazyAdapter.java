/*
 * Binds flash-sale rows from UnionGoodsBean items into one row layout, recycling rows through a
 * ViewHolder kept in each view's tag. For every row it loads or clears the image, writes spec,
 * sold and stock text, and picks a per-piece or per-bottle price pair from show_type. It shows the
 * gift and points labels only for positive amounts, hands the start and end timestamps to a
 * CrazyListTimeView, and colors the seckill description by seckill_state. goods_stocks is parsed
 * on every bind, so it must always be an integer string.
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
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.ui.custom.CrazyListTimeView;

import java.math.BigDecimal;
import java.util.List;

public class CrazyAdapter extends LBaseAdapter<UnionGoodsBean> {

    public Context mContext;
    private ImageLoader imageLoader;
    public CrazyAdapter(Context context, List<UnionGoodsBean> list) {
        super(context, list, true);
        mContext = context;
        // Image use is switched on in the base adapter before its loader is fetched, so the loader
        // taken next is the one rows use for product pictures.
        getAdapter().setUseImage(true);
        imageLoader = getAdapter().getImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.crazy_item, null);
            holder.wineView = (ImageView) convertView.findViewById(R.id.wine_view);
            holder.list_crazy_icon = (ImageView) convertView.findViewById(R.id.list_crazy_icon);
            holder.wineName = (TextView) convertView.findViewById(R.id.wine_name);
            holder.winePerPrice = (TextView) convertView.findViewById(R.id.wine_per_price);
            holder.wineSall = (TextView) convertView.findViewById(R.id.wine_sall);
            holder.wineStock = (TextView) convertView.findViewById(R.id.wine_stock);
            holder.wineMarketAllPrice = (TextView) convertView.findViewById(R.id.wine_market_all_price);
            holder.wineSallPrice = (TextView) convertView.findViewById(R.id.wine_sall_price);
            holder.wineProfit = (TextView) convertView.findViewById(R.id.wine_profit);
            holder.sendGiftLabel = (TextView) convertView.findViewById(R.id.send_gift_label);
            holder.sendCreditLabel = (TextView) convertView.findViewById(R.id.send_credit_label);
            holder.wineSeller = (TextView) convertView.findViewById(R.id.wine_seller);
            holder.wineSellerLabel = (TextView) convertView.findViewById(R.id.wine_seller_label);
            holder.saleInfo = (TextView) convertView.findViewById(R.id.sale_info);
            holder.wine_market_num = (TextView) convertView.findViewById(R.id.wine_market_num);
            holder.crazy_time = (CrazyListTimeView) convertView.findViewById(R.id.crazy_time);
            holder.seckill_desc = (TextView) convertView.findViewById(R.id.seckill_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The bean's fields are read below without null checks, so each list entry must be a
        // non-null UnionGoodsBean.
        UnionGoodsBean bean = (UnionGoodsBean)getItem(position); 
         
        if (!TextUtils.isEmpty(bean.goods_image_url)) {
            imageLoader.displayImage(bean.goods_image_url, holder.wineView);
        } else {
            imageLoader.cancelDisplayTask(holder.wineView);
            holder.wineView.setImageDrawable(null);
        }
        holder.wineName.setText(bean.goods_name);
        holder.winePerPrice.setText("规格:" + bean.goods_standard + bean.goods_unit + "/件");
        holder.wineSall.setText("已售:" + bean.goods_salenum + "件");
        
        // Stock above 99 is replaced by a fixed "sufficient" text: "100" shows that text, "99"
        // shows "99" pieces. parseInt throws on a null, empty or non-integer goods_stocks.
        if (Integer.parseInt(bean.goods_stocks) > 99) {
            holder.wineStock.setText("库存:充足");
        } else {
            holder.wineStock.setText("库存:" + bean.goods_stocks + "件");
        }
        
        // show_type "0" uses per-piece prices from goods_price and goods_marketprice, and "1" uses
        // per-bottle prices from the unit fields. Any other value writes neither view, so a
        // recycled row keeps its earlier price text.
        if ("0".equals(bean.show_type)) {
            holder.wineMarketAllPrice.setText(Html.fromHtml("秒杀价:<font color=#ED323F>￥" + bean.goods_price + "</font>" + "/件"));
            holder.wineSallPrice.setText("批价:￥" + bean.goods_marketprice + "/件");
        } else if ("1".equals(bean.show_type)) {
            holder.wineMarketAllPrice.setText("秒杀价:￥" + bean.goods_price_unit + "/瓶");
            holder.wineSallPrice.setText("批价:￥" + bean.market_price_unit + "/瓶");
        }
        
        // profit is read as a fraction and turned into a whole percentage rounded half-up: "0.256"
        // becomes about 25.6, then 26, so the text reads 26%.
        if (!TextUtils.isEmpty(bean.profit)) {
            holder.wineProfit.setVisibility(View.GONE);
            Float fProfit = Float.valueOf(bean.profit);
            BigDecimal b = new BigDecimal(fProfit * 100);
            Integer fp = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            holder.wineProfit.setText(Html.fromHtml("<font color=#686868>(毛利率:</font><font color=#ED323F>" + fp
                    + "%</font><font color=#686868>)</font>"));
        } else {
            holder.wineProfit.setVisibility(View.GONE);
        }
        
        // The label appears only for a positive whole number; an empty value hides it, while "5.5"
        // or other non-integer text makes parseInt throw.
        if (!TextUtils.isEmpty(bean.gift_money) && Integer.parseInt(bean.gift_money) > 0) {
            holder.sendGiftLabel.setText("送" + bean.gift_money + "元红包");
            holder.sendGiftLabel.setVisibility(View.VISIBLE);
        } else {
            holder.sendGiftLabel.setVisibility(View.GONE);
        }
        
        // Same rule as the gift label: goods_points must be empty or an integer string, and only
        // values above zero show the label.
        if (!TextUtils.isEmpty(bean.goods_points) && Integer.parseInt(bean.goods_points) > 0) {
            holder.sendCreditLabel.setText("送" + bean.goods_points + "积分"); 
            holder.sendCreditLabel.setVisibility(View.VISIBLE);
        } else {
            holder.sendCreditLabel.setVisibility(View.GONE);
        }
        
        holder.wineSeller.setText("供货商:" + bean.store_name);
        // Only an exact empty string hides the store-type tag; INVISIBLE keeps its space in the
        // layout, so the row's alignment does not shift between items.
        if ("".equals(bean.store_type)) {
            holder.wineSellerLabel.setVisibility(View.INVISIBLE);
        } else {
            holder.wineSellerLabel.setVisibility(View.VISIBLE);
            holder.wineSellerLabel.setText(bean.store_type);
            holder.wineSellerLabel.setBackgroundResource(R.color.wine_seller_label_bg);
        }
        
        // sales_info only decides this view's visibility; its text is never written into saleInfo
        // here.
        if ("".equals(bean.sales_info)) {
            holder.saleInfo.setVisibility(View.INVISIBLE);
        } else {
            holder.saleInfo.setVisibility(View.VISIBLE);
        }
        // Unlike the stock line above, this shows goods_stocks as it is, with no cap at 99.
        holder.wine_market_num.setText("数量:" + bean.goods_stocks);
        
        // The timer gets values only when both timestamps are non-empty; each must then be an
        // integer string or Long.parseLong throws.
        if (!TextUtils.isEmpty(bean.start_timestamp) && !TextUtils.isEmpty(bean.end_timestamp)) {
            holder.crazy_time.setTime(Long.parseLong(bean.start_timestamp), Long.parseLong(bean.end_timestamp));
        }
        
        // Only state "2" gets red text; every other value, null included, gets green.
        if ("2".equals(bean.seckill_state)) {
            holder.seckill_desc.setTextColor(mContext.getResources().getColor(R.color.color_red));
        } else {
            holder.seckill_desc.setTextColor(mContext.getResources().getColor(R.color.color_green));
        }
        holder.seckill_desc.setText(bean.seckill_desc);
        
        return convertView;
    }

    /**
     * Caches the row's child views after the first inflation so that rebinding a recycled row only
     * sets values.
     */
    public final class ViewHolder {
        public ImageView list_crazy_icon;
        public TextView seckill_desc;//秒杀描述
        public ImageView wineView;// 酒图片
        public TextView wineName;// 酒名称
        public TextView winePerPrice;// 规格
        public TextView wineSall;// 已售
        public TextView wineStock;// 库存
        public TextView wineMarketAllPrice;// 秒杀价
        public TextView wineSallPrice;// 批价
        public TextView wineProfit;// 毛利率
        public TextView sendGiftLabel;// 送红包
        public TextView sendCreditLabel;// 送积分
        public TextView wineSeller;// 供货商
        public TextView wineSellerLabel;// 供货商标签
        public TextView saleInfo;
        public TextView wine_market_num;
        public CrazyListTimeView crazy_time;// 秒杀时间
    }
}
