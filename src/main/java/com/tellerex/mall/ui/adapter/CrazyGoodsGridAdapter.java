/*
 * Fills grid cells of flash-sale goods from UnionGoodsBean items, keeping each cell's views in a
 * ViewHolder stored as its tag. Each cell gets an image, an enlarged flash price and an original
 * price chosen by show_type, and a status button and time-strip background chosen by
 * seckill_state. It also shows the short start time, the spec and the name. After the original
 * price is written, that TextView is measured and the line view is given the same width, so the
 * line spans exactly the price text.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.UnionGoodsBean;

import java.util.List;

public class CrazyGoodsGridAdapter extends LBaseAdapter<UnionGoodsBean> {

    public Context mContext;
    private ImageLoader imageLoader;
    public CrazyGoodsGridAdapter(Context context, List<UnionGoodsBean> list) {
        super(context, list, true);
        mContext = context;
        imageLoader = getAdapter().getImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
         
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.crazy_grid_layout, null);
            holder = new ViewHolder();
            holder.productImage = (ImageView) convertView
                    .findViewById(R.id.classify_gird_img);
            holder.wineStandard = (TextView) convertView
                    .findViewById(R.id.crazy_gird_standard);
            holder.wineMarketAllPrice = (TextView) convertView
                    .findViewById(R.id.crazy_gird_nor_price);
            holder.crazyTime = (TextView) convertView
                    .findViewById(R.id.crazy_start_time);
            holder.wineMarketCrazyPrice = (TextView) convertView
                    .findViewById(R.id.crazy_gird_price);
            holder.goods_name = (TextView) convertView
                    .findViewById(R.id.goods_name);
            holder.crazy_type = (TextView) convertView
                    .findViewById(R.id.crazy_type);
            
            holder.line = (TextView)convertView.findViewById(R.id.view_line);
            holder.crazy_time_back = (LinearLayout) convertView.findViewById(R.id.crazy_time_back);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UnionGoodsBean ob = (UnionGoodsBean) getItem(position);
        

		if (!TextUtils.isEmpty(ob.goods_image_url)
				) {
			imageLoader.displayImage(ob.goods_image_url, holder.productImage);
		} else {
			imageLoader.cancelDisplayTask(holder.productImage);
			holder.productImage.setImageDrawable(null);
		}
        
        // Two nested big tags enlarge only the price number; show_type "0" prices per piece and
        // "1" per bottle, and any other value leaves the recycled cell's earlier text.
        if("0".equals(ob.show_type)){
        	holder.wineMarketCrazyPrice.setText(Html.fromHtml("限时秒杀:"+"<big><big>"
        			+ ob.goods_price + "</big></big>"+ "<font>" + "元/件"+"</font>"));
        }else if("1".equals(ob.show_type)){
        	holder.wineMarketCrazyPrice.setText(Html.fromHtml("限时秒杀:"+"<big><big>"
        			+ ob.goods_price_unit + "</big></big>"+ "<font>" + "元/瓶"+"</font>"));	
        }

        // Only state "2" uses fixed button text; "1" and any unknown state show seckill_desc.
        // Every branch sets both the button and the strip backgrounds, so a recycled cell never
        // keeps another state's drawables.
        if ("1".equals(ob.seckill_state)) {
            holder.crazy_type.setText(ob.seckill_desc);
            holder.crazy_type.setBackgroundResource(R.drawable.crazy_round_notstart);
            holder.crazy_time_back.setBackgroundResource(R.drawable.crazy_not_start);
        } else if ("2".equals(ob.seckill_state)) {
            holder.crazy_type.setText("立即秒杀");
            holder.crazy_type.setBackgroundResource(R.drawable.crazy_round_on);
            holder.crazy_time_back.setBackgroundResource(R.drawable.crazy_on);
        } else {
            holder.crazy_type.setText(ob.seckill_desc);
            holder.crazy_type.setBackgroundResource(R.drawable.crazy_round_finished);
            holder.crazy_time_back.setBackgroundResource(R.drawable.crazy_finish);
        }
        
        holder.crazyTime.setText(ob.short_stime);
        // This text must be set before the measurement below, because the line width is taken from
        // whatever the view currently holds.
        if("0".equals(ob.show_type)){
        	holder.wineMarketAllPrice.setText("原价:" + ob.goods_marketprice
        			+ "/件");
	    }else if("1".equals(ob.show_type)){
	    	holder.wineMarketAllPrice.setText("原价:"+ob.market_price_unit+
    				"/瓶");
    	}
        
        //添加横线
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        
        // Measuring with UNSPECIFIED specs gives the text's natural size, independent of the grid
        // cell; if the price text measures 120 pixels wide, the line is set to 120 pixels.
        holder.wineMarketAllPrice.measure(w, h);
        holder.wineMarketAllPrice.getMeasuredHeight();
        int width = holder.wineMarketAllPrice.getMeasuredWidth();
        holder.line.setWidth(width);
        
        
        
        // The spec always carries a bottles-per-piece unit, whatever show_type is, with the number
        // and unit in the font color.
        holder.wineStandard.setText(Html.fromHtml("规格:"+"<font color=#ED323F>"+ob.goods_standard + "瓶/件</font>"));
        holder.goods_name.setText(ob.goods_name);
        return convertView;
    }

    /**
     * One holder per inflated cell, attached as its tag and reused each time the cell is recycled.
     */
    public final class ViewHolder {
        public ImageView wineView;// 酒图片
        public ImageView productImage;
        public TextView wineName;// 酒名称
        public TextView wineStandard;
        public TextView wineMarketAllPrice;
        public TextView wineMarketCrazyPrice;
        public TextView crazyTime;
        public TextView goods_name;
        public TextView crazy_type;
        public TextView line;
        public LinearLayout crazy_time_back;
    }
}
