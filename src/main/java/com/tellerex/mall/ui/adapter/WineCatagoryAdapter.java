/*
 * Binds each goods bean of the list into one row view showing picture, name, spec, sales, stock,
 * prices, store labels and promotion markers, plus a quantity stepper and an add-to-cart button.
 * getView inflates a row and caches its child views in a ViewHolder stored as the row's tag, then
 * fills them from the bean at that position. bindView attaches the click listeners. The stepper
 * keeps the chosen quantity in the bean's num field, and the add-to-cart button reports that
 * quantity and the goods id to the handler passed to the constructor.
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

public class WineCatagoryAdapter extends LBaseAdapter<UnionGoodsBean> {

	private ImageLoader imageLoader;
	public Context mContext;
	/**
	 * Receives the add-to-cart messages built in bindView; it is used as given, so it must be
	 * non-null before any add-to-cart tap.
	 */
	private Handler mHandler;

	public WineCatagoryAdapter(Context context, List<UnionGoodsBean> data,
			Handler hander) {
		super(context, data, true);
		this.mContext = context;
		getAdapter().setUseImage(true);
		imageLoader = getAdapter().getImageLoader();
		mHandler = hander;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated and their child views looked up only when the list has no recycled
		// view to offer. A recycled view already carries its ViewHolder as its tag, so every field
		// below must be set or reset on each call, or a reused row would show a previous item's
		// state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.wine_detail_list_item, null);
			holder.wineView = (ImageView) convertView
					.findViewById(R.id.wine_view);
			holder.list_crazy_icon = (ImageView)convertView.findViewById(R.id.list_crazy_icon);
			holder.wineName = (TextView) convertView
					.findViewById(R.id.wine_name);
			holder.winePerPrice = (TextView) convertView
					.findViewById(R.id.wine_per_price);
			holder.wineSall = (TextView) convertView
					.findViewById(R.id.wine_sall);
			holder.wineStock = (TextView) convertView
					.findViewById(R.id.wine_stock);

		
			holder.wineMarketAllPrice = (TextView)
            convertView.findViewById(R.id.wine_market_all_price);
		


			holder.wineSallPrice = (TextView) convertView
					.findViewById(R.id.wine_sall_price);

			holder.wineProfit = (TextView) convertView
					.findViewById(R.id.wine_profit);
			holder.sendGiftLabel = (TextView) convertView
					.findViewById(R.id.send_gift_label);
			holder.sendCreditLabel = (TextView) convertView
					.findViewById(R.id.send_credit_label);
			holder.wineSeller = (TextView) convertView
					.findViewById(R.id.wine_seller);
			holder.wineSellerLabel = (TextView) convertView
					.findViewById(R.id.wine_seller_label);
			holder.buyMoreLabel = (TextView) convertView
					.findViewById(R.id.have_more_label);
			holder.saleInfo = (TextView) convertView
					.findViewById(R.id.sale_info);
			holder.addCart = (ImageView) convertView
					.findViewById(R.id.list_add_cart);
			holder.addNum = (ImageButton) convertView
					.findViewById(R.id.cart_goods_num_add);
			holder.recNum = (ImageButton) convertView
					.findViewById(R.id.cart_goods_num_reduction);
			holder.cartNum = (EditText) convertView
					.findViewById(R.id.cart_goods_num);
			holder.cart_lyt = (LinearLayout)convertView.findViewById(R.id.cart_lyt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UnionGoodsBean bean = (UnionGoodsBean) getItem(position);
		// When the URL is empty, any pending load for this ImageView is cancelled and its drawable
		// cleared. A recycled row then neither keeps the last item's picture nor receives it late
		// from an earlier request.
		if (!TextUtils.isEmpty(bean.goods_image_url)) {
			imageLoader.displayImage(bean.goods_image_url, holder.wineView);
		} else {
			imageLoader.cancelDisplayTask(holder.wineView);
			holder.wineView.setImageDrawable(null);
		}
		holder.wineName.setText(bean.goods_name);
		holder.winePerPrice.setText("规格:" + bean.goods_standard
				+ bean.goods_unit + "/件");
		holder.wineSall.setText("已售:" + bean.goods_salenum + "件");
		// goods_stocks must parse as an int; empty or non-numeric text throws
		// NumberFormatException here. Above 99 the row shows only that stock is sufficient,
		// exactly 0 shows sold out, and anything else, e.g. 5, shows "库存:5件".
		if (Integer.parseInt(bean.goods_stocks) > 99) {
			holder.wineStock.setText("库存:充足");
		} else if (Integer.parseInt(bean.goods_stocks) == 0) {
			holder.wineStock.setText("已抢光");
		} else {
			holder.wineStock.setText("库存:" + bean.goods_stocks + "件");
		}
		// show_type "0" prices per piece from goods_price and goods_marketprice, while "1" prices
		// per bottle from the two unit-price fields.
		if ("0".equals(bean.show_type)) {
            holder.wineMarketAllPrice.setText("批价:￥" + bean.goods_price
                    + "/件");
            holder.wineSallPrice.setText("售价:￥" + bean.goods_marketprice
                    + "/件");
        } else if ("1".equals(bean.show_type)) {
            holder.wineMarketAllPrice.setText("批价:￥" + bean.goods_price_unit
                    + "/瓶");
            holder.wineSallPrice.setText("售价:￥" + bean.market_price_unit
                    + "/瓶");
        }
		if (!TextUtils.isEmpty(bean.profit)) {
			holder.wineProfit.setVisibility(View.GONE);
			// profit is a fraction turned into a whole percent: 0.125 becomes 12.5, and HALF_UP
			// rounding gives 13, shown as "(毛利率:13%)" in two colours. Float.valueOf throws on
			// non-numeric text.
			Float fProfit = Float.valueOf(bean.profit);
			BigDecimal profitDecimal = new BigDecimal(fProfit * 100);
			Integer fp = profitDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			holder.wineProfit.setText(Html
					.fromHtml("<font color=#686868>(毛利率:</font><font color=#ED323F>"
							+ fp + "%</font><font color=#686868>)</font>"));
		} else {
			holder.wineProfit.setVisibility(View.GONE);
		}

		// The gift and points labels appear only for a positive integer. Empty text hides them,
		// while non-numeric text throws from parseInt.
		if (!TextUtils.isEmpty(bean.gift_money)
				&& Integer.parseInt(bean.gift_money) > 0) {
			holder.sendGiftLabel.setVisibility(View.VISIBLE);
		} else {
			holder.sendGiftLabel.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(bean.goods_points)
				&& Integer.parseInt(bean.goods_points) > 0) {
			holder.sendCreditLabel.setVisibility(View.VISIBLE);
		} else {
			holder.sendCreditLabel.setVisibility(View.GONE);
		}

		holder.wineSeller.setText("供货商:" + bean.store_name);
		// An empty store_type keeps the label's space (INVISIBLE) instead of collapsing it.
		if ("".equals(bean.store_type)) {
			holder.wineSellerLabel.setVisibility(View.INVISIBLE);
		} else {
			holder.wineSellerLabel.setVisibility(View.VISIBLE);
			holder.wineSellerLabel.setText(bean.store_type);
			holder.wineSellerLabel
					.setBackgroundResource(R.color.wine_seller_label_bg);
		}

		// Only visibility follows sales_info; the view's text is not set here.
		if ("".equals(bean.sales_info)) {
			holder.saleInfo.setVisibility(View.GONE);
		} else {
			holder.saleInfo.setVisibility(View.VISIBLE);
		}

		// Because this runs after the store_type block, a certification of 经销商 or 批发商 replaces
		// that label's text and background; the two cases differ only in background colour.
		if ("经销商".equals(bean.store_certificated)) {
			holder.wineSellerLabel.setVisibility(View.VISIBLE);
			holder.wineSellerLabel.setText(bean.store_certificated);
			holder.wineSellerLabel
					.setBackgroundResource(R.color.wine_seller_label_bg);
		} else if ("批发商".equals(bean.store_certificated)) {
			holder.wineSellerLabel.setVisibility(View.VISIBLE);
			holder.wineSellerLabel.setText(bean.store_certificated);
			holder.wineSellerLabel
					.setBackgroundResource(R.color.wine_store_label_bg);
		}
		//处理抢购
		if ("seckill".equals(bean.type)) {
			holder.list_crazy_icon.setVisibility(View.VISIBLE);
		}else {
			holder.list_crazy_icon.setVisibility(View.GONE);
		}
		// A null or empty buymore list hides the bulk-buy label.
		if (bean.buymore == null || bean.buymore.size() == 0) {
			holder.buyMoreLabel.setVisibility(View.GONE);
		} else {
			holder.buyMoreLabel.setVisibility(View.VISIBLE);
		}

		// The quantity lives in bean.num, which the stepper buttons update. A row scrolled away
		// and back therefore shows the quantity chosen for that item rather than whatever the
		// recycled EditText held.
		holder.cartNum.setText(bean.num);
		bindView(holder, bean);
		return convertView;
	}

	/**
	 * Listeners are set again on every getView call, replacing those left from the row's previous
	 * item. Each button therefore acts on the bean now shown, captured together with its holder
	 * for this call.
	 */
	private void bindView(final ViewHolder holder, final UnionGoodsBean bean) {
		holder.addNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This reads whatever is in the EditText. Empty text counts as 0; other non-numeric
				// text throws NumberFormatException.
				int num = CommonUtil.quantity(holder.cartNum);
				// Stepping up stops once the field reads exactly 999; the new value is written to
				// both the field and bean.num so they stay in step.
				if (num != 999) {
					num++;
					holder.cartNum.setText(String.valueOf(num));
					bean.num = num + "";
				}
			}
		});

		holder.recNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = CommonUtil.quantity(holder.cartNum);
				// Stepping down stops once the field reads exactly 1.
				if (num != 1) {
					num--;
					holder.cartNum.setText(String.valueOf(num));
					bean.num = num + "";
				}
			}
		});

		holder.addCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message keeps the default what of 0. arg1 carries the quantity and arg2 the
				// goods id, which must parse as an int or Integer.valueOf throws.
				Message msg = new Message();
				int num = CommonUtil.quantity(holder.cartNum);
				// A typed 0 or less is refused with a toast, and nothing is sent.
				if (num <= 0) {
					T.ss("最少添加一件");
				} else {
					msg.arg1 = num;
					msg.arg2 = Integer.valueOf(bean.goods_id);
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Holds the looked-up child views of one inflated row, kept as the row's tag so later getView
	 * calls skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView wineView;
		public ImageView list_crazy_icon;
		public TextView wineName;
		public TextView winePerPrice;
		public TextView wineSall;
		public TextView wineStock;

		public TextView wineMarketAllPrice;
		
		public TextView wineSallPrice;
		public TextView wineProfit;
		public TextView sendGiftLabel;
		public TextView sendCreditLabel;
		public TextView wineSeller;
		public TextView wineSellerLabel;
		public TextView buyMoreLabel;
		public TextView saleInfo;
		public ImageView addCart;
		public ImageButton addNum;
		public ImageButton recNum;
		public EditText cartNum;
		public LinearLayout cart_lyt;
	}
}
