/*
 * Binds the goods lines of one order's details to recycled rows showing image, name, spec, unit
 * price, quantity and a total highlighted in red, loading images through the base adapter's
 * ImageLoader.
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
import com.tellerex.mall.bean.NewOrderBean;

import java.util.List;

public class NewOrderDetailAdapter extends LBaseAdapter<NewOrderBean.goods> {
	
	public Context mContext;
	private ImageLoader imageLoader;
	
	public final class ViewHolder{
		public ImageView goods_image_url;
		public TextView waitPayName,goods_name,goods_standard,goods_price,goods_num,goods_total_price;
	}
	
	public NewOrderDetailAdapter(Context context, List<NewOrderBean.goods> list){
		super(context, list);
        mContext = context;  
        getAdapter().setUseImage(true);
        imageLoader = getAdapter().getImageLoader();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		if (convertView == null) {
		   convertView = LayoutInflater.from(mContext).inflate(R.layout.new_order_detail_list_item, null);
		   holder = new ViewHolder();
		   holder.goods_image_url=(ImageView) convertView.findViewById(R.id.product_image_view);
		   holder.goods_name=(TextView)convertView.findViewById(R.id.wait_pay_wine_name);
		   holder.goods_standard=(TextView)convertView.findViewById(R.id.wait_stan);
		   holder.goods_price=(TextView)convertView.findViewById(R.id.wait_per_price);
		   holder.goods_num=(TextView)convertView.findViewById(R.id.wine_num);
		   holder.goods_total_price=(TextView)convertView.findViewById(R.id.wine_money);
		   convertView.setTag(holder);  
		} else { 
		   holder = (ViewHolder)convertView.getTag();  
		} 
		NewOrderBean.goods goodBean = (NewOrderBean.goods) getItem(position);
		// For an empty URL, the pending load is cancelled and the image cleared, so a recycled row
		// neither keeps the previous goods image nor receives it when an earlier load finishes.
		if(!TextUtils.isEmpty(goodBean.goods_image_url)){
			imageLoader.displayImage(goodBean.goods_image_url, holder.goods_image_url);
		} else {
			imageLoader.cancelDisplayTask(holder.goods_image_url);
			holder.goods_image_url.setImageDrawable(null);
		}
		holder.goods_name.setText(goodBean.goods_name);
		// Spec, unit and price fields are concatenated as given; a null field prints as "null".
		holder.goods_standard.setText("规格:" + goodBean.goods_standard + goodBean.goods_unit + "/件");
		holder.goods_price.setText("批价:￥" + goodBean.goods_price + "元/件");
		holder.goods_num.setText("数量：" + goodBean.goods_num + "件");
		// Only ￥ and the amount are red; 元 follows in the default text colour. For
		// goods_total_price 120 the row reads 总价：￥120元 with ￥120 in red.
		holder.goods_total_price.setText(Html.fromHtml("总价："+"<font color=#ED323F>￥"+goodBean.goods_total_price+"</font>"+"<font color=#686868>"+"</font>"+"元"));
		return convertView;
	}
}
