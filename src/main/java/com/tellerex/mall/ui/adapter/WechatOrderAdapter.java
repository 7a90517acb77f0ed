/*
 * Renders orders in which each list position is one WechatOrderBean holding several goods. getView
 * builds a new vertical LinearLayout on every call and inflates one row per good into it. Each row
 * shows that good's name, price, quantity, subtotal and optional gift and profit labels, along
 * with the order's status and totals. Only the last good's row shows the order summary and
 * divider, so each position reads as one card that ends in its totals. The passed convertView is
 * overwritten, so no view is reused between calls.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.leo.base.util.LSharePreference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.WechatGoodBean;
import com.tellerex.mall.bean.WechatOrderBean;

import java.util.List;

/**
 * 微信端下单页面adapter
 */
public class WechatOrderAdapter extends LBaseAdapter<WechatOrderBean>{
	
	private ImageLoader imageLoader;
	public Context mContext;
	private LSharePreference sp;

	public WechatOrderAdapter(Context context, List<WechatOrderBean> datas) {
		super(context, datas);
		mContext = context;
		getAdapter().setUseImage(true);
		imageLoader = getAdapter().getImageLoader();
		sp = LSharePreference.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new container is built on each call. An order with an empty good list yields an empty
		// layout, and good must not be null.
		LinearLayout mylayout = new LinearLayout(mContext);
		mylayout.setOrientation(LinearLayout.VERTICAL);
		WechatOrderBean wechatOrderBean = getItem(position);
		for (int i = 0; i < wechatOrderBean.good.size(); i++) {
			// A row is inflated anew on each pass, so it starts from the layout's default
			// visibilities and nothing from an earlier row needs resetting.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wechat_order_list_item, null);
			ViewHolder holder;
			holder = new ViewHolder();
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.imgae_icon);
			holder.firstInfo = (TextView) convertView.findViewById(R.id.first_title);
			holder.orderPriceDec = (TextView) convertView.findViewById(R.id.order_price_dec);
			holder.orderNumDec = (TextView) convertView.findViewById(R.id.order_num_dec);
			holder.orderAllPriceDec = (TextView) convertView.findViewById(R.id.order_all_price_dec);
			holder.sendGift = (TextView) convertView.findViewById(R.id.send_gift_text);
			holder.wineLable = (LinearLayout)convertView.findViewById(R.id.wine_label);
			holder.profitLable = (LinearLayout)convertView.findViewById(R.id.profits_label);
			holder.orderType = (TextView) convertView.findViewById(R.id.order_type);
			holder.orderNum = (TextView) convertView.findViewById(R.id.order_num_total);
			holder.orderPrice = (TextView) convertView.findViewById(R.id.order_total_price);
			holder.payOrder = (TextView) convertView.findViewById(R.id.go_pay_order);
			holder.profitText = (TextView)convertView.findViewById(R.id.wechat_profits);
			holder.line = convertView.findViewById(R.id.line);
			holder.listBottomLayout = (RelativeLayout)convertView.findViewById(R.id.list_bottom_layout);
			convertView.setTag(holder);
			// Order-level fields are written into every row, but only the last row's bottom layout
			// stays visible to show them.
			holder.orderType.setText(wechatOrderBean.orderStatus);
			holder.orderNum.setText("数量：" + wechatOrderBean.totalNums + "件");
			holder.orderPrice.setText("总价：￥" + wechatOrderBean.totalMoney + "元");
			WechatGoodBean wechatGoodBean = wechatOrderBean.good.get(i);
			// Without a thumbnail URL nothing is loaded, and the freshly inflated ImageView keeps
			// its layout default.
			if (!TextUtils.isEmpty(wechatGoodBean.goodsThums)) {
				imageLoader.displayImage(wechatGoodBean.goodsThums, holder.imageIcon);
			}
			holder.firstInfo.setText(wechatGoodBean.goodsName);
			holder.orderPriceDec.setText("￥" + wechatGoodBean.shopPrice + "元");
			holder.orderNumDec.setText(wechatGoodBean.goodsNums);
			holder.orderAllPriceDec.setText("￥" + wechatGoodBean.goodsSum + "元");
			// Hides the summary and divider on every good except the last. With 3 goods, i = 0 and
			// 1 hide them and i = 2 shows them.
			if(i < wechatOrderBean.good.size() - 1){
				holder.listBottomLayout.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
			}else{
				holder.listBottomLayout.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
			}
			// INVISIBLE keeps the label's space, so rows with and without a gift amount stay
			// aligned. When mysale is set, it is shown followed by the yuan unit.
			if (TextUtils.isEmpty(wechatGoodBean.mysale)) {
				holder.wineLable.setVisibility(View.INVISIBLE);
			} else {
				holder.sendGift.setText(wechatGoodBean.mysale + "元");
			}
			// The profit label follows the same rule, driven by sale_info.
			if (TextUtils.isEmpty(wechatGoodBean.sale_info)) {
				holder.profitLable.setVisibility(View.INVISIBLE);
			} else {
				holder.profitText.setText(wechatGoodBean.sale_info);
			}
			mylayout.addView(convertView);
		}
		return mylayout;
	}

	public final class ViewHolder {
		public ImageView imageIcon;
		public TextView firstInfo;
		public TextView orderPriceDec;
		public TextView orderNumDec;
		public TextView orderAllPriceDec;
		public LinearLayout wineLable;
		public LinearLayout profitLable;
		public TextView orderType;
		public TextView orderNum;
		public TextView orderPrice;
		public TextView payOrder;
		public TextView sendGift;
		public TextView sendpro;
		public TextView profitText;
		public View line;
		public RelativeLayout listBottomLayout;
	}
}
