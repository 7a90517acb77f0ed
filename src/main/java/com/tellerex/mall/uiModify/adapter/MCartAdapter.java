/*
 * Shows shopping cart rows in a swipeable list and keeps each row's quantity, selection and line
 * total in step with its CartBean. getView inflates or reuses a row, wires the swipe delete menu
 * and calls bindView, which fills the views and attaches the select, add and reduce listeners.
 * Changes are reported through two Handlers: one for selection and quantity, one for deletion. The
 * buyItems map, keyed by cart_id, is refreshed on every bind and every quantity change, so it
 * holds the latest quantity of every row bound so far.
 */
package com.tellerex.mall.uiModify.adapter;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.bean.CartBean;
import com.tellerex.mall.ui.swip.SimpleSwipeListener;
import com.tellerex.mall.ui.swip.SwipeLayout;
import com.tellerex.mall.ui.swip.adapters.ArraySwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MCartAdapter extends ArraySwipeAdapter<CartBean> {

    public Context mContext;

    private List<CartBean> cartList;                                    // 购物车商品展示
    private List<String> checkIds = new ArrayList<String>();            // 选中的购物车商品Id
    private Map<String, String> buyItems = new HashMap<String, String>();// 要购买的商品Id及数量
    private ImageLoader imageLoader;

    /**
     * Receives what=0 after a selection toggle and what=1 (arg1 = position) after a quantity
     * change.
     */
    private Handler handler = null;
    /**
     * Overwritten by each bindView call, so it only ever holds the bean of the most recently bound
     * row.
     */
    private CartBean cartBean;
    /**
     * Keyed by list position; the first SwipeLayout seen for a position is kept, and the open
     * listener closes every stored layout except the one that opened.
     */
    private Map<Integer,SwipeLayout> map = new HashMap<Integer, SwipeLayout>();
    /**
     * Receives delete requests from the swipe menu.
     */
    private Handler myHandler;

    public MCartAdapter(Context context, List<CartBean> list, Handler handler,Handler delhandler) {
        super(context, 0, list);
        mContext = context;
        imageLoader =getAdapter().getImageLoader();
        cartList = list;
        this.handler = handler;
        myHandler=delhandler;
    }

    public final class ViewHolder {
        public ImageView goodsImage;    // 商品图片
        public TextView goodsCb;        // 选择框
        public LinearLayout selLyt;
        public TextView goodsName;      // 商品名字
        public TextView goodsStandard;  // 商品规格
        public TextView goodsPrice;     // 商品价格
        // 购买商品个数
        public ImageButton goodsAdd;
        public ImageButton goodsReduction;
        public EditText goodsNum;
        public TextView buymore;
        public TextView margin;

        public TextView winePacket;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Captured before convertView is replaced, so the swipe listener below is added once per
        // inflated view rather than stacking on each reuse.
        final boolean newView = convertView == null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.modify_cart_list_item, null);
            holder = new ViewHolder();
            holder.goodsImage = (ImageView) convertView.findViewById(R.id.cart_goods_imgae);
            holder.goodsCb = (TextView) convertView.findViewById(R.id.cart_goods_cb);
            holder.selLyt=(LinearLayout)convertView.findViewById(R.id.cart_goods_cb_lyt);
            holder.goodsName = (TextView) convertView.findViewById(R.id.cart_goods_name);
            holder.goodsStandard = (TextView) convertView.findViewById(R.id.cart_goods_standard);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.cart_goods_price);
            holder.goodsAdd = (ImageButton) convertView.findViewById(R.id.cart_goods_num_add);
            holder.goodsReduction = (ImageButton) convertView.findViewById(R.id.cart_goods_num_reduction);
            holder.goodsNum = (EditText) convertView.findViewById(R.id.cart_goods_num);

            holder.winePacket = (TextView) convertView.findViewById(R.id.wine_packet);
            // 多买优惠
            holder.buymore = (TextView) convertView.findViewById(R.id.wine_buy_more);
            holder.margin = (TextView) convertView.findViewById(R.id.wine_status_margin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CartBean cartBean=getItem(position);

        // 获取侧滑组件
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));

        if(!map.containsKey(position)){
            map.put(position, swipeLayout);
        }
        if (newView) {
            // When any row opens, every other stored layout is closed, so at most one row shows
            // its menu.
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    Set<Integer> s=map.keySet();
                    if(s!=null){
                        for(Integer id:s){
                            if(layout != map.get(id)){
                                SwipeLayout l=map.get(id);
                                l.close();
                            }
                        }
                    }
                }
            });
        }

        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });
        // Rebound on each call because a reused view now shows a different position and bean.
        convertView.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.close();
                Message msg=new Message();
                // cart_id must parse as an int or this click throws NumberFormatException; the
                // message carries the cart id in arg1 and the row position in arg2, with what left
                // at 0.
                msg.arg1=Integer.parseInt(cartBean.cart_id);
                msg.arg2 = position;
                myHandler.sendMessage(msg);
            }
        });

        bindView(holder, position);


        return convertView;
    }

    // 绑定商品数据
    private void bindView(final ViewHolder holder, final int position) {
        // Registering the quantity here means a row that is only displayed, never edited, still
        // appears in buyItems with its bean's goods_num.
        cartBean = getItem(position);
        // 初始化要购买的商品Id
        buyItems.put(cartBean.cart_id, cartBean.goods_num);
        if (!TextUtils.isEmpty(cartBean.goods_image_url))
            imageLoader.displayImage(cartBean.goods_image_url, holder.goodsImage);
        else {
            imageLoader.cancelDisplayTask(holder.goodsImage);
            holder.goodsImage.setImageDrawable(null);
        }
        holder.goodsName.setText(cartBean.goods_name);
        // 商品件数
        holder.goodsNum.setText(cartBean.goods_num);
        holder.goodsStandard.setText("规格:"+cartBean.goods_standard+cartBean.unit+"/件");
        String binPrice="批价：<font color=\"#FF4911\"><big>"+cartBean.goods_price+"</big>元/件"+"</font>";

        holder.goodsPrice.setText(Html.fromHtml(binPrice));
        //是否送红包
        if(!"0".equals(cartBean.gift_money)){
            //显示送红包文字
            holder.winePacket.setText("送红包");
            holder.winePacket.setVisibility(View.VISIBLE);
        }else{
            //隐藏
            holder.winePacket.setVisibility(View.GONE);
        }
        // A null or empty buymore list hides both the label and its margin view together.
        if(cartBean.buymore==null || cartBean.buymore.size()==0){
            //隐藏
            holder.buymore.setVisibility(View.GONE);
            holder.margin.setVisibility(View.GONE);
        }else{
            //显示
            holder.buymore.setText("多买优惠");
            holder.buymore.setVisibility(View.VISIBLE);
            holder.margin.setVisibility(View.VISIBLE);
        }

        if (cartBean.is_selected)
            holder.goodsCb.setBackgroundResource(R.drawable.icon_selected);
        else
            holder.goodsCb.setBackgroundResource(R.drawable.icon_un_selected);


        holder.selLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartBean cb = getItem(position);
                // The flag lives on the bean, so the icon stays correct when the row is recycled
                // and rebound.
                cb.is_selected = !cb.is_selected;
                if (cb.is_selected)
                    holder.goodsCb.setBackgroundResource(R.drawable.icon_selected);
                else
                    holder.goodsCb.setBackgroundResource(R.drawable.icon_un_selected);
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });

        holder.goodsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is written back as "0" first, so the parse below reads 0 and the
                // add makes it 1; non-numeric text still throws NumberFormatException.
                if(TextUtils.isEmpty(holder.goodsNum.getText().toString())) holder.goodsNum.setText("0");

                CartBean cb = getItem(position);
                int num = Integer.valueOf(holder.goodsNum.getText().toString());
                int numberIndex=num;
                // 999 is the ceiling: a click at 999 changes nothing and sends no message, so at
                // 998 one click gives 999 and further clicks are ignored.
                if(numberIndex!=999){
                    // The text field, bean, buyItems and goods_sum all receive the same new count,
                    // keeping the four in agreement.
                    holder.goodsNum.setText(String.valueOf(num + 1));
                    cb.goods_num = numberIndex + 1 + "";

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = position;
                    handler.sendMessage(msg);

                    buyItems.put(cartList.get(position).cart_id, String.valueOf(numberIndex + 1));
                    // goods_price must parse as a decimal number. For example, 3 items at 12.5 give "37.5"
                    // after rounding to two places and stripping zeros.
                    cb.goods_sum = CommonUtil.lineTotal(cb.goods_price, numberIndex + 1);
                }
            }
        });
        holder.goodsReduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text makes the button do nothing, unlike add, which treats it as 0.
                if(TextUtils.isEmpty(holder.goodsNum.getText().toString())) return;
                int num=Integer.valueOf(holder.goodsNum.getText().toString());
                // Quantity never drops below 1 this way; at 1 the click returns without a message.
                if(num<=1) return;
                CartBean cb = getItem(position);
                if(num>1){
                    holder.goodsNum.setText(String.valueOf(num - 1));
                    cb.goods_num = num - 1 + "";
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = position;
                    handler.sendMessage(msg);

                    buyItems.put(cartList.get(position).cart_id, String.valueOf(num - 1));
                    cb.goods_sum = CommonUtil.lineTotal(cb.goods_price, num - 1);
                }

            }
        });
    }

    /**
     * Nothing in this class adds to this list, so it holds only what callers put in it.
     */
    public List<String> getCheckIds() {
        return checkIds;
    }

    public Map<String, String> getBuyItems() {
        return buyItems;
    }

    // 清空数据集合
    public void clearListMap() {
        cartList.clear();
        checkIds.clear();
        buyItems.clear();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
