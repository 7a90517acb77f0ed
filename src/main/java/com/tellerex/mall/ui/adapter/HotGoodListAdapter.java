/*
 * Binds hot-selling goods, held as OrderBean records, into list rows. Each row shows an image,
 * pack size, sales count, a stock label, wholesale and market price, gross margin, supplier and
 * promotion badges, plus a quantity picker and an add-to-cart button. getView reuses rows through
 * a ViewHolder kept in the view tag and resets each widget from the bean at that position.
 * bindView then attaches new listeners for that row. Quantity changes are written both to the text
 * field and to the bean's num, which getView reads back on the next bind. Add-to-cart requests
 * leave the adapter as a Message, carrying the quantity and goods id, to the Handler passed to the
 * constructor.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.tellerex.mall.bean.OrderBean;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 * 热销商品适配器
 *
 */
public class HotGoodListAdapter extends LBaseAdapter<OrderBean> {
    private ImageLoader imageLoader;
    public Context mContext;
    /**
     * Target of the add-to-cart messages; set once in the constructor.
     */
    private Handler mHandler;
    public final class ViewHolder {
        public ImageView wineView;
        public TextView wineName;
        public TextView winePerPrice;
        public TextView wineSall;
        public TextView wineStock;
        public TextView wineMarketAllPrice;
        public TextView wineSallPrice;
        public TextView wineProfit;
        public ImageView addCart;
        public ImageButton addNum;
        public ImageButton recNum;
        public EditText cartNum;
        public ImageView productImage;
        public TextView sendGiftLabel;
        public TextView sendCreditLabel;
        public TextView buyMoreLabel;
        public TextView wineSeller;
        public TextView wineSellerLabel;
        public TextView SaleInfoLabel;
        public LinearLayout cart_lyt;
        public ImageView list_crazy_icon;
    }

    public HotGoodListAdapter(Context mContext, List<OrderBean> ass, Handler mha) {
        super(mContext,ass,true);
        this.mHandler = mha;
        this.mContext = mContext;
        imageLoader=getAdapter().getImageLoader();

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_list_item, null);
            holder = new ViewHolder();
            holder.productImage = (ImageView) convertView.findViewById(R.id.product_image_view);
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
            holder.buyMoreLabel = (TextView) convertView.findViewById(R.id.have_more_label);
            holder.wineSeller = (TextView) convertView.findViewById(R.id.wine_seller);
            holder.wineSellerLabel = (TextView) convertView.findViewById(R.id.wine_seller_label);
            holder.SaleInfoLabel = (TextView) convertView.findViewById(R.id.have_promotion_label);
            holder.addCart = (ImageView) convertView.findViewById(R.id.list_add_cart);
            holder.addNum = (ImageButton)convertView.findViewById(R.id.cart_goods_num_add);
            holder.recNum = (ImageButton)convertView.findViewById(R.id.cart_goods_num_reduction);
            holder.cartNum = (EditText)convertView.findViewById(R.id.cart_goods_num);
            holder.cart_lyt = (LinearLayout)convertView.findViewById(R.id.cart_lyt);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderBean bean =(OrderBean) getItem(position);
        if(!TextUtils.isEmpty(bean.goods_image_url))
            imageLoader.displayImage(bean.goods_image_url,
                    holder.productImage);
        else {
            // Cancelling first stops a load started for the row's previous item from arriving
            // after the image has been cleared.
            imageLoader.cancelDisplayTask(holder.productImage);
            holder.productImage.setImageDrawable(null);
        }
        // A non-empty sales_info shows the promotion label; an empty one removes it from the
        // layout.
        if(!TextUtils.isEmpty(bean.sales_info))
            holder.SaleInfoLabel.setVisibility(View.VISIBLE);
        else
            holder.SaleInfoLabel.setVisibility(View.GONE);
        holder.wineName.setText(bean.goods_name);
        holder.winePerPrice.setText("规格:"+bean.goods_standard+ bean.goods_unit+"/件");
        holder.wineSall.setText("已售:"+bean.goods_salenum+"件");
        // goods_stocks must be a base-10 integer string; it is parsed as an arbitrary-size integer
        // so very large counts still compare correctly.
        BigInteger stock=new BigInteger(bean.goods_stocks);
        // 99 or more shows the plenty label and exactly 0 the sold-out label; anything else shows
        // the count itself, so "45" gives 库存:45件.
        if(stock.compareTo(new BigInteger("99"))>=0)
            holder.wineStock.setText("库存:充足");
        else if(stock.compareTo(new BigInteger("0"))==0)
            holder.wineStock.setText("已抢光");
        else
            holder.wineStock.setText("库存:"+bean.goods_stocks+"件");
        // show_type "0" shows the per-case wholesale and market prices and "1" the per-bottle
        // ones; the doubled big tags enlarge the wholesale figure.
        if("0".equals(bean.show_type))
        {
            holder.wineMarketAllPrice.setText(Html.fromHtml("批价:<big><big><font color=#ED323F>"+bean.goods_price+"</big></big>元/件"));
            holder.wineSallPrice.setText(bean.goods_marketprice);
        }
        else if("1".equals(bean.show_type))
        {
            holder.wineMarketAllPrice.setText(Html.fromHtml("批价:<big><big><font color=#ED323F>"+bean.goods_price_unit+"</big></big>元/瓶"));
            holder.wineSallPrice.setText(bean.goods_marketprice_unit);
        }
        if(!TextUtils.isEmpty(bean.profit)){
            // The margin is read as a fraction and shown as a whole percent: "0.125" becomes 12.5,
            // which ROUND_HALF_UP turns into 13%.
            Float fProfit=Float.valueOf(bean.profit);
            BigDecimal b = new BigDecimal(fProfit*100);
            Integer fp = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            holder.wineProfit.setText(Html.fromHtml("<font color=#686868>(毛利率:</font><font color=#ED323F>"+fp+"%</font><font color=#686868>)</font>"));
            holder.wineProfit.setVisibility(View.VISIBLE);
        }
        else
            holder.wineProfit.setVisibility(View.INVISIBLE);
        // Only seckill items show the icon; the others keep its space but hide it.
        if("seckill".equals(bean.type)){
            holder.list_crazy_icon.setVisibility(View.VISIBLE);
        } else {
            holder.list_crazy_icon.setVisibility(View.INVISIBLE);
        }
        if(!TextUtils.isEmpty(bean.gift_money) && Integer.parseInt(bean.gift_money)>0) {
            holder.sendGiftLabel.setVisibility(View.VISIBLE);
        } else {
            holder.sendGiftLabel.setVisibility(View.GONE);
        }
        // The points badge needs a non-empty goods_points above zero; "0" hides it.
        if(!TextUtils.isEmpty(bean.goods_points) && Integer.parseInt(bean.goods_points)>0)
            holder.sendCreditLabel.setVisibility(View.VISIBLE);
        else
            holder.sendCreditLabel.setVisibility(View.GONE);
        holder.wineSeller.setText("供货商:"+bean.store_name);
        // An empty store_type hides the supplier tag but keeps its space; any other value shows
        // the tag with the type as its text and the tag background.
        if("".equals(bean.store_type))
            holder.wineSellerLabel.setVisibility(View.INVISIBLE);
        if(!"".equals(bean.store_type)){
            holder.wineSellerLabel.setVisibility(View.VISIBLE);
            holder.wineSellerLabel.setText(bean.store_type);
            holder.wineSellerLabel.setBackgroundResource(R.color.wine_seller_label_bg);
        }
        // A null or empty buymore list hides the label; any entry shows it.
        if(bean.buymore==null || bean.buymore.size()==0){
            holder.buyMoreLabel.setVisibility(View.GONE);
        }else{
            holder.buyMoreLabel.setVisibility(View.VISIBLE);
        }
        // Set before bindView so the listeners start from the quantity stored on the bean.
        holder.cartNum.setText(bean.num);
        bindView(holder,bean);
        return convertView;
    }
    /**
     * Reads the quantity field as an int. Blank or non-numeric text such as "" or "abc" yields 0,
     * which the cart button treats as nothing chosen and the plus button turns into 1.
     */
    private int parseNum(EditText et) {
        try {
            return Integer.parseInt(et.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /**
     * Called on every bind so each listener captures the holder and bean of the current position
     * and not those of a row reused from elsewhere.
     */
    private void bindView(final ViewHolder holder,final OrderBean bean) {
        holder.addNum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int number = parseNum(holder.cartNum);
                // The plus button does nothing while the field reads 999, so counting up from 1
                // stops there.
                if (number != 999) {
                    number += 1;
                    holder.cartNum.setText(String.valueOf(number));
                    bean.num=""+number;
                }

            }
        });
        holder.recNum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int number = parseNum(holder.cartNum);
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
                int number = parseNum(holder.cartNum);
                // A count of 0 only shows a toast and sends no message.
                if(0 == number){
                    T.ss( "最少添加一件" );
                }else {
                    // arg1 holds the quantity and arg2 the numeric goods id; what stays 0.
                    msg.arg1=number;
                    msg.arg2=Integer.valueOf(bean.goods_id);
                    mHandler.sendMessage(msg);
                }

            }
        });
    }

}
