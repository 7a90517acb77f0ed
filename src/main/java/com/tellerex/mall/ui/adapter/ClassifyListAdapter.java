/*
 * Binds product rows for a goods list. Each row shows the image, name, spec, sales and stock, the
 * prices for the chosen show_type, margin, gift and points labels, the seller badge, and a
 * quantity stepper with an add-to-cart button. getView builds or reuses the ViewHolder and fills
 * the display fields, then bindView wires the buttons to the current bean. Quantity changes are
 * written back into bean.num, so a row that is scrolled away and back shows the edited quantity.
 * Add-to-cart is not done here: it sends the quantity and goods id to the Handler passed to the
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

import java.math.BigDecimal;
import java.util.List;

public class ClassifyListAdapter extends LBaseAdapter<UnionGoodsBean> {
	public Context mContext;
	/**
	 * Receives the add-to-cart Message built in bindView; the adapter does nothing with the cart
	 * itself.
	 */
	private Handler mHandler;
	private ImageLoader imageLoader;
	
	public ClassifyListAdapter(Context c, List<UnionGoodsBean> list, Handler mHandler) {
		super(c, list, true);
		this.mContext = c;
		this.mHandler = mHandler;
		imageLoader = this.getAdapter().getImageLoader();
	}

	public final class ViewHolder
	{
	    public ImageView productImage;
	    public ImageView wineView;
	   
	    public ImageView list_crazy_icon;
	    public TextView  wineName;
	    public TextView wineMarketAllPrice;
	    public TextView wineSallPrice;
	    public TextView wineStock;
	    public TextView wineProfit;
	    public TextView wineSall;
	    public TextView sendGiftLabel;
	    public TextView sendCreditLabel;
	    public TextView winePerPrice;
	    public TextView wineSeller;
	    public TextView wineSellerLabel;
	    public TextView SaleInfoLabel;
	    
	    public TextView buyMoreLabel;
	    
	    public ImageView addCart;
	    
	    public ImageButton addNum;
	    public ImageButton recNum;
	    public EditText cartNum;
	    private LinearLayout cart_lyt;
	   
	    private LinearLayout wineLabel;
    }

    @Override  
    public View getView(int position, View itemView, ViewGroup parent) {
    	ViewHolder holder = null;
    	// Views are looked up only when a row is first inflated; recycled rows get their holder
    	// back from the tag.
    	if (itemView == null) {
    		itemView = LayoutInflater.from(mContext).inflate(R.layout.modify_classify_list_item, null);
    		holder = new ViewHolder();
    		holder.productImage = (ImageView)itemView.findViewById(R.id.product_image_view);
    		holder.list_crazy_icon = (ImageView)itemView.findViewById(R.id.list_crazy_icon);
    		holder.wineName = (TextView)itemView.findViewById(R.id.wine_name);
    		holder.winePerPrice = (TextView)itemView.findViewById(R.id.wine_per_price);
    		holder.wineSall = (TextView)itemView.findViewById(R.id.wine_sall);
    		holder.wineStock = (TextView)itemView.findViewById(R.id.wine_stock);
    		holder.wineMarketAllPrice = (TextView)itemView.findViewById(R.id.wine_market_all_price);
    		holder.wineSallPrice = (TextView)itemView.findViewById(R.id.wine_sall_price);
    		
    		holder.wineProfit = (TextView)itemView.findViewById(R.id.wine_profit);
    		holder.sendGiftLabel = (TextView)itemView.findViewById(R.id.send_gift_label);
    		holder.sendCreditLabel = (TextView)itemView.findViewById(R.id.send_credit_label);
    		holder.wineSeller = (TextView)itemView.findViewById(R.id.wine_seller);
    		holder.wineSellerLabel = (TextView)itemView.findViewById(R.id.wine_seller_label);
    		holder.SaleInfoLabel = (TextView)itemView.findViewById(R.id.have_promotion_label);
    		holder.buyMoreLabel = (TextView)itemView.findViewById(R.id.have_more_label);

    		holder.addCart = (ImageView)itemView.findViewById(R.id.list_add_cart);
    		
    		holder.addNum = (ImageButton)itemView.findViewById(R.id.cart_goods_num_add);
    		holder.recNum = (ImageButton)itemView.findViewById(R.id.cart_goods_num_reduction);
    		holder.cartNum = (EditText)itemView.findViewById(R.id.cart_goods_num);
    		holder.cart_lyt = (LinearLayout)itemView.findViewById(R.id.cart_lyt);
    		holder.wineLabel = (LinearLayout)itemView.findViewById(R.id.wine_label);
    		itemView.setTag(holder);
		}else{
			holder = (ViewHolder)itemView.getTag();
		}
    	
    	//设置信息
    	final UnionGoodsBean bean = (UnionGoodsBean)getItem(position);
    	if (!TextUtils.isEmpty(bean.goods_image_url)) {
    		imageLoader.displayImage(bean.goods_image_url, holder.productImage);
		} else {
			// With no image URL, any pending load for this recycled ImageView is cancelled and the
			// image cleared, so a previous product's picture cannot appear.
			imageLoader.cancelDisplayTask(holder.productImage);
			holder.productImage.setImageDrawable(null);
		}
    	
    	if(!TextUtils.isEmpty(bean.sales_info)){
    		holder.SaleInfoLabel.setVisibility(View.GONE);
    	}else{
    		holder.SaleInfoLabel.setVisibility(View.GONE);
    	}
    	
    	
    	holder.wineName.setText(bean.goods_name);
    	
		holder.winePerPrice.setText("规格:" + bean.goods_standard + bean.goods_unit + "/件");
		holder.wineSall.setText("已售:"+bean.goods_salenum + "件");
		// goods_stocks must parse as an int or getView throws. Values above 99 show "库存:充足", 0
		// shows "已抢光", and anything else shows the number, for example "5" becomes "库存:5件".
		if (Integer.parseInt(bean.goods_stocks) > 99) {
    		holder.wineStock.setText("库存:充足");
		}else if (Integer.parseInt(bean.goods_stocks) == 0) {
    		holder.wineStock.setText("已抢光");
		}else {
    		holder.wineStock.setText("库存:"+bean.goods_stocks + "件");
		}
		
		// The quantity comes from the bean rather than the view, so stepper edits saved to
		// bean.num survive recycling.
		holder.cartNum.setText(bean.num);
		
		// show_type "0" shows per-piece prices and "1" shows per-bottle prices from the _unit
		// fields. Any other value leaves the price views as they were.
		if ("0".equals(bean.show_type)) {
			holder.wineMarketAllPrice.setText("批价:￥"+bean.goods_price+"元/件");
			holder.wineSallPrice.setText("售价:￥"+bean.goods_marketprice+"元/件");
		}else if("1".equals(bean.show_type)){
			holder.wineMarketAllPrice.setText("批价:￥"+bean.goods_price_unit+"元/瓶");
			holder.wineSallPrice.setText("售价:￥"+bean.goods_marketprice_unit+"元/瓶");
		}
		if (!TextUtils.isEmpty(bean.profit)) {
			holder.wineProfit.setVisibility(View.VISIBLE);
			Float fProfit = Float.valueOf(bean.profit);
	         // profit is a fraction: "0.125" becomes 12.5, rounds half up to 13, and is displayed
	         // as 13%. A value that is not numeric makes Float.valueOf throw.
	         BigDecimal profitDecimal = new BigDecimal(fProfit * 100F);
	         //四舍五入取整,得到商品毛利率百分数
	         Integer fp = profitDecimal.setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
			holder.wineProfit.setText(Html.fromHtml("<font color=#686868>(毛利率:</font><font color=#ED323F>"+fp+"%</font><font color=#686868>)</font>"));    		
		}else {
			holder.wineProfit.setVisibility(View.INVISIBLE);
		}
		//对  是否有赠送红包  做处理
		if (!TextUtils.isEmpty(bean.gift_money) && Integer.parseInt(bean.gift_money) > 0) {
			holder.sendGiftLabel.setText("送" + bean.gift_money + "元红包");
			holder.sendGiftLabel.setVisibility(View.VISIBLE);
			holder.wineLabel.setVisibility(View.VISIBLE);
		}else {
			holder.sendGiftLabel.setVisibility(View.GONE);
		}
		//对是否有赠送积分处理
		if (!TextUtils.isEmpty(bean.goods_points) && Integer.parseInt(bean.goods_points) > 0) {
			holder.sendCreditLabel.setText("送" + bean.goods_points + "积分");
			holder.sendCreditLabel.setVisibility(View.VISIBLE);
			holder.wineLabel.setVisibility(View.VISIBLE);
		}else {
			holder.sendCreditLabel.setVisibility(View.GONE);
		}
		
		holder.wineSeller.setText("供货商:"+bean.store_name);
		if ("".equals(bean.store_type)) {
			holder.wineSellerLabel.setVisibility(View.INVISIBLE);
		}
		
		// A non-empty store_type takes priority for the badge. Otherwise the certification text is
		// shown, and "批发商" gets a different background colour from "经销商".
		if(!"".equals(bean.store_type)){
			holder.wineSellerLabel.setVisibility(View.VISIBLE);
			holder.wineSellerLabel.setText(bean.store_type);
			holder.wineSellerLabel.setBackgroundResource(R.color.wine_seller_label_bg);
		}else if("经销商".equals(bean.store_certificated)){
			holder.wineSellerLabel.setVisibility(View.VISIBLE);
			holder.wineSellerLabel.setText(bean.store_certificated);
			holder.wineSellerLabel.setBackgroundResource(R.color.wine_seller_label_bg);
		}else if("批发商".equals(bean.store_certificated)){
			holder.wineSellerLabel.setVisibility(View.VISIBLE);
			holder.wineSellerLabel.setText(bean.store_certificated);	
			holder.wineSellerLabel.setBackgroundResource(R.color.wine_store_label_bg);
		}
		
		// Only items whose type is "seckill" show the flash-sale icon.
		if("seckill".equals(bean.type)){
			holder.list_crazy_icon.setVisibility(View.VISIBLE);
		}else{
			holder.list_crazy_icon.setVisibility(View.GONE);
		}
		
		//买赠
		if(bean.buymore==null||bean.buymore.size()==0){
			holder.buyMoreLabel.setVisibility(View.GONE);
		}else{
			holder.buyMoreLabel.setVisibility(View.VISIBLE);
		}
		
		// Listeners are bound after the display fields so that they capture the bean now shown in
		// this possibly recycled row.
		bindView(holder,bean);
    	return itemView;
    }
    
    private void bindView(final ViewHolder holder,final UnionGoodsBean bean) {
    	holder.addNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CommonUtil.quantity reads the number from the cartNum text; every change is
				// written to both the view and bean.num.
				int num = CommonUtil.quantity(holder.cartNum);
				// The stepper stops at 999 going up and at 1 going down. Empty text counts as 0;
				// other non-numeric text in cartNum throws on click.
				if (num != 999) {
					num++;
					holder.cartNum.setText(String.valueOf(num));
					bean.num = num+"";
				}
				}});
		holder.recNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = CommonUtil.quantity(holder.cartNum);
				// Decrementing stops at 1, so these buttons never bring the count to 0, although
				// typed text still can.
				if (num > 1) {
					num--;
					holder.cartNum.setText(String.valueOf(num));
					bean.num = num+"";
				}
				
			}
		});
		
		holder.addCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				int num = CommonUtil.quantity(holder.cartNum);
				// A zero quantity sends nothing and calls T.ss with the "最少添加一件" text instead.
				if (num == 0) {
					T.ss("最少添加一件");
				}else {
					// arg1 carries the quantity and arg2 the goods id. goods_id must parse as an
					// int or the click throws. The message's what stays 0.
					msg.arg1 = num;
					msg.arg2 = Integer.valueOf(bean.goods_id);
					mHandler.sendMessage(msg);
				}

			}
		});
	}
}
