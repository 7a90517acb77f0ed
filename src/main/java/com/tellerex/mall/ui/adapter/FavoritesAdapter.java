/*
 * Binds each favourite item to a product row. The row shows the image, name, spec, sales, stock,
 * prices, an optional margin and promotion labels, plus a quantity stepper and an add-to-cart
 * button. getView inflates a new row or reuses one through ViewHolder, then fills it from the
 * bean. bindView then attaches click listeners that close over that row's holder and bean. The
 * stepper writes the count back into the bean's num field, which getView reads on the next bind.
 * The cart button hands the quantity and goods id to the Handler given to the constructor, which
 * does the cart work itself.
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
import com.tellerex.mall.bean.FavoritesBean;

import java.math.BigDecimal;
import java.util.List;

public class FavoritesAdapter extends LBaseAdapter<FavoritesBean> {
	/**
	 * Receives one Message per add-to-cart tap that passes the quantity check.
	 */
	private Handler mHandler;
	public Context mContext;
	private ImageLoader imageLoader;

	public FavoritesAdapter(Context context, List<FavoritesBean> listBean,
			Handler handler) {
		super(context, listBean, true);
		mContext = context;
		mHandler = handler;
		// Image support is switched on for the base adapter's helper before its ImageLoader is
		// taken, and every row loads through this one loader.
		getAdapter().setUseImage(true);
		imageLoader = getAdapter().getImageLoader();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its children are looked up once; recycled rows reuse the
		// holder stored in the view tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.wine_detail_list_item, null);
			holder.wineView = (ImageView) convertView
					.findViewById(R.id.product_image_view);
			holder.wineName = (TextView) convertView
					.findViewById(R.id.wine_name);
			holder.winePerPrice = (TextView) convertView
					.findViewById(R.id.wine_per_price);
			holder.wineSall = (TextView) convertView
					.findViewById(R.id.wine_sall);
			holder.wineStock = (TextView) convertView
					.findViewById(R.id.wine_stock);
			holder.wineMarketAllPrice = (TextView) convertView
					.findViewById(R.id.wine_market_all_price);
			holder.wineSallPrice = (TextView) convertView
					.findViewById(R.id.wine_sall_price);
			holder.wineProfit = (TextView) convertView
					.findViewById(R.id.wine_profit);
			holder.sendGiftLabel = (TextView) convertView
					.findViewById(R.id.send_gift_label);
			holder.buyMoreLabel = (TextView) convertView
					.findViewById(R.id.have_more_label);
			holder.sendCreditLabel = (TextView) convertView
					.findViewById(R.id.send_credit_label);
			holder.wineSellerLabel = (TextView) convertView
					.findViewById(R.id.wine_seller_label);

			holder.addCart = (ImageView) convertView
					.findViewById(R.id.list_add_cart);
			holder.addNum = (ImageButton) convertView
					.findViewById(R.id.cart_goods_num_add);
			holder.recNum = (ImageButton) convertView
					.findViewById(R.id.cart_goods_num_reduction);
			holder.cartNum = (EditText) convertView
					.findViewById(R.id.cart_goods_num);
			holder.cart_lyt = (LinearLayout) convertView
					.findViewById(R.id.cart_lyt);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		final FavoritesBean bean = (FavoritesBean) getItem(position);

		// With no URL, the pending load is cancelled and the image cleared, so a recycled row
		// neither keeps nor later receives the previous item's picture.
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
		// goods_stocks must be a numeric string, because parseInt throws otherwise. Above 99 the
		// exact count is replaced by a fixed label: 150 shows the label, while 42 shows 42.
		if (Integer.parseInt(bean.goods_stocks) > 99) {
			holder.wineStock.setText("库存:充足");
		} else {

			holder.wineStock.setText("库存:" + bean.goods_stocks + "件");
		}

		// show_type "0" shows the per-piece prices and "1" the per-bottle prices. Any other value
		// leaves both price views as the recycled row last set them.
		if ("0".equals(bean.show_type)) {
			holder.wineMarketAllPrice.setText("批价:￥" + bean.goods_price + "/件");
			holder.wineSallPrice.setText("售价:￥" + bean.goods_marketprice + "/件");
		} else if ("1".equals(bean.show_type)) {
			holder.wineMarketAllPrice.setText("批价:￥" + bean.goods_price_unit
					+ "/瓶");
			holder.wineSallPrice.setText("售价:￥" + bean.goods_marketprice_unit
					+ "/瓶");
		}
		if (!TextUtils.isEmpty(bean.profit)) {
			holder.wineProfit.setVisibility(View.GONE);
			// The ratio is scaled to a whole percent with half-up rounding, so "0.256" becomes
			// 25.6 and then 26, shown in red between grey parentheses.
			Float fProfit = Float.valueOf(bean.profit);
			Integer fp = new BigDecimal(fProfit * 100).setScale(0,
					BigDecimal.ROUND_HALF_UP).intValue();
			holder.wineProfit
					.setText(Html
							.fromHtml("<font color=#686868>(毛利率:</font><font color=#ED323F>"
									+ fp
									+ "%</font><font color=#686868>)</font>"));
		} else {
			holder.wineProfit.setVisibility(View.GONE);
		}

		// The emptiness check runs first so parseInt only sees non-empty text, which must still be
		// an integer. Zero or a negative value hides the label.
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
		// 是否有优惠信息
		if (bean.buymore == null || bean.buymore.size() == 0) {
			holder.buyMoreLabel.setVisibility(View.GONE);
		} else {
			holder.buyMoreLabel.setVisibility(View.VISIBLE);
		}

		// The count comes from the bean rather than the view, so a quantity changed with the
		// stepper survives scrolling away and back.
		holder.cartNum.setText(bean.num);

		// Listeners are set again on every bind, replacing those from the row's previous item, so
		// clicks act on the bean now shown.
		bindView(holder, bean);
		return convertView;
	}

	private void bindView(final ViewHolder holder, final FavoritesBean bean) {
		// 点击加号
		holder.addNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Increments stop once the count reads 999. The new value is written to both the
				// field and the bean so the two stay equal.
				int num = CommonUtil.quantity(holder.cartNum);
				if (num != 999) {
					num++;
					holder.cartNum.setText(String.valueOf(num));
					bean.num = "" + num;
				}
			}
		});

		// 点击减号
		holder.recNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int num = CommonUtil.quantity(holder.cartNum);
				// A count of 1 is the floor, so the minus button does nothing there.
				if (num == 1) {
					return;
				} else {
					num--;
					holder.cartNum.setText(String.valueOf(num));
					bean.num = "" + num;
				}
			}
		});

		// 点击加入购物车
		holder.addCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// arg1 carries the quantity and arg2 the goods id, which must parse as an integer;
				// what is left at its default value.
				Message msg = new Message();
				int num = CommonUtil.quantity(holder.cartNum);
				// A typed quantity of 0 or less gets a toast and no message is sent.
				if (num <= 0) {
					T.ss("最少添加一件");
					return;
				}
				msg.arg1 = num;
				msg.arg2 = Integer.valueOf(bean.goods_id);
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is inflated.
	 */
	public final class ViewHolder {
		public ImageView wineView;
		public TextView wineName;
		public TextView winePerPrice;
		public TextView wineSall;
		public TextView wineStock;
		public TextView wineMarketAllPrice;
		public TextView wineSallPrice;
		public TextView wineProfit;
		public TextView wineSeller;
		public TextView wineSellerLabel;
		public TextView sendGiftLabel;
		public TextView buyMoreLabel;
		public TextView sendCreditLabel;
		public ImageView addCart;
		public ImageButton addNum;
		public ImageButton recNum;
		public EditText cartNum;
		public LinearLayout cart_lyt;
	}

}
