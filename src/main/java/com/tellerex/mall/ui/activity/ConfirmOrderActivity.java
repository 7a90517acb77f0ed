/*
 * Shows an order confirmation screen for goods that arrive in the launching intent as either a
 * cart list or a single goods bean. It prices them and submits the order to the server. onLCreate
 * builds the views, reads the payment options and full-reduction rules, then fills the list and
 * the price text. calculateTotalPrice and updateGiftMoney share the BigDecimal totals held in
 * fields, and both are rerun whenever the chosen red packets change. Opening the screen requests
 * the user's unused red packets; a non-empty reply launches the packet picker, whose result
 * returns through onActivityResult. Submission goes through confirmOrder or confirmOrderOnline,
 * and onResultHandler routes the server reply to the order list or the pay screen.
 */
package com.tellerex.mall.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.CartBean;
import com.tellerex.mall.bean.GoodsBean;
import com.tellerex.mall.bean.IDS;
import com.tellerex.mall.bean.ManSongBean;
import com.tellerex.mall.bean.SalemanBean;
import com.tellerex.mall.bean.UnionGiftBean;
import com.tellerex.mall.handler.HttpGoodsDetailHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.ConfirmOrderListAdapter;
import com.tellerex.mall.ui.adapter.SalemenAdapter;
import com.tellerex.mall.ui.custom.CommonDialog;
import com.tellerex.mall.ui.custom.CommonEditDialog;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.util.JsonUtils;
import com.tellerex.mall.util.TitleBar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The lint suppression covers the anonymous moneydown Handler declared as a field.
 */
@SuppressLint("HandlerLeak")
public class ConfirmOrderActivity extends LActivity implements View.OnClickListener {

    /**
     * Intent extra keys. A cart list under CART_LIST or one GoodsBean under GOODS_BEAN decides
     * which kind of item fills dataList.
     */
    public static final String GOODS_BEAN = "goods_bean";
    public static final String CART_LIST = "cart_list";

    private XListView salemenList;
    private Dialog salemenDialog;
    private TextView selYewu;//选择业务员
    private TitleBar titleBar;
    private FrameLayout use_red_packet_layout;
    private TextView redPacketTextView;
    private TextView couponTextView;
    private XListView goodsListView;
    private View headerView;
    private View footerView;
    private TextView phoneTextView;
    private TextView addrTextView;
    private TextView nameTextView;
    private EditText noteTextView;
    private TextView priceTextView;
    private Button submitBtn;
    private ImageView alipayView;
    private ImageView deliveryView;
    private ConfirmOrderListAdapter listAdapter;
    private HttpGoodsDetailHandler httpGoodsDetailHandler;
    /**
     * Holds either CartBean items (cart checkout) or GoodsBean items (direct buy). isCart records
     * which, and both submit methods cast every element according to that flag.
     */
    private List<Object> dataList = new ArrayList<Object>();
    /**
     * Red packets picked in the picker. Their gift_money values sum into coupon, and their gift_id
     * values are sent with the order.
     */
    private List<UnionGiftBean.PacketInfo> giftList = new ArrayList<UnionGiftBean.PacketInfo>();
    /**
     * Unused red packets fetched from the server or handed back by the picker. This list is passed
     * to the picker whenever it is opened again.
     */
    private List<UnionGiftBean.PacketInfo> gift = new ArrayList<UnionGiftBean.PacketInfo>();

    /**
     * Each payment row sets one of these flags and clears the other two. Submit checks them in the
     * order delivery, online, blank note.
     */
    private boolean isAlipay = false;
    private boolean isDelivery = false;
    private boolean isBaitiao = false;
    private boolean isCart;
    public String pay_type = "";// 支付类型
    private RelativeLayout alipayLayout, deliveryLayout, baitiaoLayout;
    private ImageView baitiaoView;
    private Button cancelBtn;
    private Button confirmBtn;
    private TextView confirmText;
    private Dialog dialog;
    private LSharePreference sp;
    private TextView pointTextView;
    private View pointView;
    private long point;
    private TextView giftMoneyTextView;
    private View giftMoneyView;
    /**
     * These are boxed floats. giftMoney is set in calculateTotalPrice and coupon in
     * updateGiftMoney, so each must run before its value is unboxed, otherwise the unboxing
     * throws.
     */
    private Float giftMoney;
    private Float coupon;
    private String allPayType = "";
    private String payType = "";
    /**
     * Stays empty until a salesman is tapped in the picker dialog. It is sent as saleman_id in
     * both order requests.
     */
    private String saleman_id = "";
    private List<ManSongBean> msr = new ArrayList<ManSongBean>();
    /**
     * Full-reduction discount taken from the store rules in msr. It is computed by getMJMoney or
     * getMJMoneyCart and subtracted in calculateTotalPrice.
     */
    private BigDecimal totalmsr = new BigDecimal(0);
    private TextView moneyCutTxt;
    /**
     * totalPrice is the non-seckill sum minus coupon, full reduction and buy-more savings. total
     * is the same sum minus only the full reduction. Both are rebuilt from zero on each
     * calculateTotalPrice call.
     */
    private BigDecimal totalPrice;
    private BigDecimal total;
    /**
     * Sums for seckill cart items, which take no discount and are added only after the discounted
     * part has been clamped.
     */
    private BigDecimal sectotalPrice;
    private BigDecimal sectotal;
    /**
     * total rounded to two places with trailing zeros stripped. It is shown as the discount when
     * the coupon covers the order.
     */
    private String totalStr;
    /**
     * Buy-more savings: for each qualifying item, quantity × (price − buymore_price).
     */
    private BigDecimal totalMs = new BigDecimal(0);
    /**
     * Goods id, unit price and quantity of each non-seckill item. Used to check targeted red
     * packets and passed to the packet picker.
     */
    private List<IDS> ids = new ArrayList<IDS>();
    /**
     * Intent extra. The value "seckill" hides the red packet entry and online payment.
     */
    private String is_crazy;
    private SalemenAdapter sap;
    /**
     * Threshold of the last full-reduction rule that was reached, shown in the reduction text.
     */
    private String mjprice;
    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_confirm);
        sp = LSharePreference.getInstance(this);
        is_crazy = getIntent().getStringExtra("is_crazy");
        // The order of these calls matters. initView creates the payment layouts that initData
        // makes visible, and initViewDisplay needs the list, header and footer views already in
        // place.
        initTitleBar();
        initView();
        initData();
        initViewDisplay();
    }

    private void initTitleBar() {
        if (titleBar == null) {
            // The TitleBar attaches to the first child of the content frame, which is the root
            // inflated from activity_order_confirm.
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        titleBar.setTitle("订单确认");
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
    }

    private void initData() {
        httpGoodsDetailHandler = new HttpGoodsDetailHandler(this);
        // all_pay_type is read as a JSON array of strings, and each known entry makes its payment
        // row visible; online stays hidden for seckill orders. Unknown entries leave the rows
        // unchanged, and a parse error is only printed.
        allPayType = sp.getString("all_pay_type");
        // Full-reduction rules kept by the application. The direct-buy branch of initViewDisplay
        // skips the reduction when this is null.
        msr = MApplication.getMsr();
        try {
            JSONArray jsarry = new JSONArray(allPayType);
            for (int i = 0; i < jsarry.length(); i++) {
                if ("offline".equals(jsarry.get(i).toString())) {
                    deliveryLayout.setVisibility(View.VISIBLE);
                } else if ("online".equals(jsarry.get(i).toString()) && !"seckill".equals(is_crazy)) {
                    alipayLayout.setVisibility(View.VISIBLE);
                } else if ("blank_note".equals(jsarry.get(i).toString())) {
                    baitiaoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPayType() {
        // Restores the payment type saved after the last successful order. When it is empty or
        // unknown, or online for a seckill order, the flags keep their values and no checkbox
        // image changes.
        pay_type = sp.getString("pay_type");

        if (!TextUtils.isEmpty(pay_type)) {
            if ("online".equals(pay_type) && !"seckill".equals(is_crazy)) {
                isAlipay = true;
                isDelivery = false;
                isBaitiao = false;
            } else if ("offline".equals(pay_type)) {
                isAlipay = false;
                isDelivery = true;
                isBaitiao = false;
            } else if ("blank_note".equals(pay_type)) {
                isAlipay = false;
                isDelivery = false;
                isBaitiao = true;
            }
        }

        if (isDelivery) {
            deliveryView.setImageResource(R.drawable.icon_confirm_chose);
            alipayView.setImageResource(R.drawable.icon_confirm_not_chose);
            baitiaoView.setImageResource(R.drawable.icon_confirm_not_chose);
        } else if (isAlipay) {
            deliveryView.setImageResource(R.drawable.icon_confirm_not_chose);
            alipayView.setImageResource(R.drawable.icon_confirm_chose);
            baitiaoView.setImageResource(R.drawable.icon_confirm_not_chose);
        } else if (isBaitiao) {
            deliveryView.setImageResource(R.drawable.icon_confirm_not_chose);
            alipayView.setImageResource(R.drawable.icon_confirm_not_chose);
            baitiaoView.setImageResource(R.drawable.icon_confirm_chose);
        }
    }

    private void initView() {
        goodsListView = (XListView) findViewById(R.id.goods_list_view);
        // The goods list is static, so pull-to-refresh and load-more are both off.
        goodsListView.setPullLoadEnable(false);
        goodsListView.setPullRefreshEnable(false);

        priceTextView = (TextView) findViewById(R.id.order_price);
        couponTextView = (TextView) findViewById(R.id.order_coupon);
        giftMoneyView = findViewById(R.id.wine_gift_money_layout);
        giftMoneyTextView = (TextView) findViewById(R.id.wine_gift_money);
        pointView = findViewById(R.id.wine_point_layout);
        pointTextView = (TextView) findViewById(R.id.wine_point);
        moneyCutTxt = (TextView) findViewById(R.id.money_cut_down);
        redPacketTextView = (TextView) findViewById(R.id.use_red_packet);
        submitBtn = (Button) findViewById(R.id.confirm_order_btn);
        use_red_packet_layout = (FrameLayout) findViewById(R.id.use_red_packet_layout);

        redPacketTextView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // header view

        initHeaderAndFooter();

    }

    private void initHeaderAndFooter() {
        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        headerView = lif.inflate(R.layout.confirm_order_list_header, goodsListView, false);
        goodsListView.addHeaderView(headerView);
        addrTextView = (TextView) headerView.findViewById(R.id.order_address_tv);
        nameTextView = (TextView) headerView.findViewById(R.id.order_name_tv);
        phoneTextView = (TextView) headerView.findViewById(R.id.order_phone_tv);
        selYewu = (TextView) headerView.findViewById(R.id.choose_yewuyuan);
        // The salesman picker appears only when the stored switch preference is non-empty. When it
        // is shown, submitting requires a pick.
        String saleman_on_off = sp.getString("sp_saleman_on_off");
        if (saleman_on_off == null || "".equals(saleman_on_off)) {
        	selYewu.setVisibility(View.GONE);
        } else {
        	selYewu.setVisibility(View.VISIBLE);
        }

        // footer view
        footerView = lif.inflate(R.layout.confirm_order_list_footer, goodsListView, false);
        goodsListView.addFooterView(footerView);

        noteTextView = (EditText) footerView.findViewById(R.id.note_content);
        alipayView = (ImageView) findViewById(R.id.alipay_checkbox_imageview);
        deliveryView = (ImageView) findViewById(R.id.delivery_checkbox_imageview);
        baitiaoView = (ImageView) findViewById(R.id.baitiao_checkbox_imageview);
        alipayLayout = (RelativeLayout) findViewById(R.id.alipay_layout);
        deliveryLayout = (RelativeLayout) findViewById(R.id.delivery_layout);
        baitiaoLayout = (RelativeLayout) findViewById(R.id.baitiao_layout);

        selYewu.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        deliveryLayout.setOnClickListener(this);
        baitiaoLayout.setOnClickListener(this);

        // Seckill orders drop red packets and online payment, so the delivery row is centred and
        // the coupon text hidden.
        if ("seckill".equals(is_crazy)) {
            use_red_packet_layout.setVisibility(View.GONE);
            alipayLayout.setVisibility(View.GONE);
            deliveryLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            couponTextView.setVisibility(View.INVISIBLE);
        }

        // showPayType needs the three checkbox views found just above, so it runs last here.
        showPayType();

    }

    private void initViewDisplay() {
        /** 商品详情页 直接购买 传递对象过来 **/
        int all_sec = 0;
        // Cart checkout. Items of type "seckill" are counted in all_sec and left out of ids; every
        // other item adds its id, price and quantity.
        ArrayList<CartBean> cartList = (ArrayList<CartBean>) getIntent().getSerializableExtra(CART_LIST);
        if (cartList != null && cartList.size() > 0) {// 购物车过来
            dataList.addAll(cartList);
            isCart = true;
            for (int i = 0; i < dataList.size(); i++) {
                CartBean gb = (CartBean) dataList.get(i);
                if ("seckill".equals(gb.type)) {
                    all_sec++;
                } else {
                    IDS id = new IDS();
                    id.goods_id = gb.goods_id;
                    id.goods_price = gb.goods_price;
                    id.goods_num = gb.goods_num;
                    ids.add(id);
                }
            }
            // Thread.run() executes the body on the calling thread without starting a new one, so
            // totalmsr is already set when calculateTotalPrice runs below. Message 11 is handled
            // later by moneydown on the main looper.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    getMJMoneyCart();
                    moneydown.obtainMessage(11).sendToTarget();
                }
            }).run();

        }
        GoodsBean goodsBean = (GoodsBean) getIntent().getSerializableExtra(GOODS_BEAN);
        if (goodsBean != null) {//商品详情页 直接购买
            dataList.add(goodsBean);
            isCart = false;
            for (int i = 0; i < dataList.size(); i++) {
                GoodsBean gb = (GoodsBean) dataList.get(i);
                // In direct buy, an item counts as seckill only when its type is "seckill" and
                // seckill_state is "2".
                if ("seckill".equals(gb.type) && "2".equals(gb.seckill_state)) {
                    all_sec++;
                } else {
                    IDS id = new IDS();
                    id.goods_id = gb.goods_id;
                    id.goods_price = gb.goods_price_box;
                    id.goods_num = gb.order_num;
                    ids.add(id);
                }
            }
            // The reduction is computed only when rules exist; otherwise totalmsr stays at its
            // initial zero.
            if (msr != null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        getMJMoney();
                        moneydown.obtainMessage(11).sendToTarget();
                    }
                }).run();
            }
        }

        listAdapter = new ConfirmOrderListAdapter(this, dataList);
        goodsListView.setAdapter(listAdapter);
        // set header or footer data

        String name = sp.getString("display_name", "");
        nameTextView.setText(name);

        String phone = sp.getString("uname", "");
        phoneTextView.setText(phone);

        String province = sp.getString("province", "");
        String city = sp.getString("city", "");
        String area = sp.getString("area", "");
        String detailAddr = sp.getString("detail_address", "");
        addrTextView.setText(province + city + area + detailAddr);

        // coupon must be set before calculateTotalPrice subtracts it. giftList is still empty
        // here, so coupon is 0 and only the "no coupon" branch runs, which needs no totals yet.
        updateGiftMoney();

        String priceText = "应付:" + "<font color=\"#ED323F\" size=16>￥" + calculateTotalPrice() + "</font>" + "元";

        // set priceTextView
        priceTextView.setText(Html.fromHtml(priceText));

        // set giftMoneyTextView
        if (giftMoney == 0.0f) {
            giftMoneyView.setVisibility(View.GONE);
        } else {
            giftMoneyTextView.setText(giftMoney + "元");
        }

        // set pointTextView
        if (point == 0) {
            pointView.setVisibility(View.GONE);
        } else {
            pointTextView.setText(point + "分");
        }

        // When every item is a seckill item, red packets are hidden and not fetched. Otherwise the
        // unused-packet request starts, and a non-empty reply opens the picker.
        if (all_sec == dataList.size()) {
            use_red_packet_layout.setVisibility(View.INVISIBLE);
        } else {
            doHttp();
        }

    }
    
    
    /**
     * For each store's rule set in msr, sums goods_sum over that store's cart items whose
     * seckill_state is not "2". It then walks the rules in order and stops at the first threshold
     * the sum does not reach; the last rule reached sets totalmsr and mjprice. For example, rules
     * 100→10 and 200→25 with a sum of 150 give totalmsr 10 and mjprice "100". totalmsr is reset
     * only once, so a later store that reaches a rule replaces an earlier store's discount.
     */
    private void getMJMoneyCart(){
    	totalmsr = new BigDecimal(0);
		for (int i = 0; i < msr.size(); i++) {
			ManSongBean msb = msr.get(i);
			BigDecimal money = new BigDecimal(0);
		    for (int j = 0; j < dataList.size(); j++) {
				CartBean cb = (CartBean) dataList.get(j);
				if(msb.store_id.equals(cb.store_id)&&!"2".equals(cb.seckill_state)){
					money = money.add(new BigDecimal(cb.goods_sum));
				}
			}
		    for (int j = 0; j < msb.rule.size(); j++) {
		    	ManSongBean.Rule rl =msb.rule.get(j);
				int b = money.compareTo(new BigDecimal(rl.price));
				if(b<0){
					break;
				}
				BigDecimal bd = new BigDecimal(rl.discount);
				mjprice = rl.price;
				totalmsr = bd;
			}
		}
    	
    }
    /**
     * Works the same way as getMJMoneyCart for direct buy, except that the store sum is
     * goods_price_box × order_num computed in float.
     */
    private void getMJMoney(){
        totalmsr = new BigDecimal(0);
		for (int i = 0; i < msr.size(); i++) {
			ManSongBean msb = msr.get(i);
			BigDecimal money = new BigDecimal(0);
		    for (int j = 0; j < dataList.size(); j++) {
				GoodsBean cb = (GoodsBean) dataList.get(j);
				if(msb.store_id.equals(cb.store_id)&&!"2".equals(cb.seckill_state)){
					money = money.add(new BigDecimal(Float.parseFloat(cb.goods_price_box)*Integer.parseInt(cb.order_num)));
				}
			}
		    for (int j = 0; j < msb.rule.size(); j++) {
		    	ManSongBean.Rule rl =msb.rule.get(j);
				int b = money.compareTo(new BigDecimal(rl.price));
				if(b<0){
					break;
				}
				mjprice = rl.price;
				BigDecimal bd = new BigDecimal(rl.discount);
				totalmsr = bd;
			}
		}
    }

    /**
     * Message 11 shows the reduction line when totalmsr is above zero, for example "满100,立减 ￥10元",
     * and hides it otherwise.
     */
    private Handler moneydown = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 11:
                    if (totalmsr.compareTo(new BigDecimal(0)) > 0) {
                        moneyCutTxt.setVisibility(View.VISIBLE);
                        moneyCutTxt.setText(Html.fromHtml("满" + mjprice + ",立减 "
                                + "<font color=\"#ED323F\" size=16>￥" + String.valueOf(totalmsr)
                                + "</font>元"));

                    } else {
                        moneyCutTxt.setVisibility(View.GONE);
                    }

                    break;

            }
        }
    };

    /**
     * Rebuilds every total from dataList on each call. Worked example: one direct-buy item, 2 at
     * 50, with a buymore tier of limit 2 at 45, totalmsr 10 and coupon 20. totalPrice = 100 − 20 −
     * 10 − 10 = 60 and total = 100 − 10 = 90, so it returns "60" and leaves totalStr as "90".
     */
    private String calculateTotalPrice() {
        totalPrice = new BigDecimal(0);
        sectotalPrice = new BigDecimal(0);
        total = new BigDecimal(0);
        totalMs = new BigDecimal(0);
        sectotal = new BigDecimal(0);
        giftMoney = 0.0f;
        point = 0;
        for (int i = 0; i < dataList.size(); i++) {
            Object object = dataList.get(i);
            if (object instanceof GoodsBean) {
                GoodsBean bean = (GoodsBean) object;
                // Quantities and prices are strings parsed here. A non-numeric value throws
                // NumberFormatException.
                int orderNum = Integer.valueOf(bean.order_num);
                float price = Float.valueOf(bean.goods_price_box);
                // The float product goes into BigDecimal with its exact binary value. Rounding to
                // two places happens only when the result is formatted at the end.
                totalPrice = totalPrice.add(new BigDecimal(orderNum * price));
                total = total.add(new BigDecimal(orderNum * price));
                giftMoney += Integer.valueOf(bean.gift_money) * orderNum;
                point += Integer.valueOf(bean.goods_points) * orderNum;
                // Buy-more savings apply only when a first buymore tier exists and the quantity
                // reaches its buymore_limit.
                if (bean.buymore == null||bean.buymore.size()==0) {//不满足满赠
                    continue;
                }
                if(Integer.parseInt(bean.buymore.get(0).buymore_limit)>orderNum){
                	continue;
                }
                float msprice = Float.valueOf(bean.buymore.get(0).buymore_price);//满赠价格
                totalMs = totalMs.add(new BigDecimal(orderNum*(price-msprice)));
            } else if (object instanceof CartBean) {
                CartBean bean = (CartBean) object;
                int orderNum = Integer.valueOf(bean.goods_num);
                float price = Float.valueOf(bean.goods_price);
                // Seckill cart items skip buy-more and every discount and go into the seckill
                // sums. Gift money and points still count for them.
                if(!"seckill".equals(bean.type)){
                    totalPrice = totalPrice.add(new BigDecimal(orderNum * price));
                    total = total.add(new BigDecimal(orderNum * price));
                    if (bean.buymore != null && bean.buymore.size() != 0
                            && Integer.parseInt(bean.buymore.get(0).buymore_limit) <= orderNum) {
                        float msprice = Float.valueOf(bean.buymore.get(0).buymore_price);//满赠价格
                        totalMs = totalMs.add(new BigDecimal(orderNum*(price-msprice)));
                    }
                }else if("seckill".equals(bean.type)){
                	 sectotalPrice = sectotalPrice.add(new BigDecimal(orderNum * price));
                     sectotal = sectotal.add(new BigDecimal(orderNum * price));
                }
                giftMoney += Integer.valueOf(bean.gift_money) * orderNum;
                point += Integer.valueOf(bean.goods_points) * orderNum;
                
               
            }
        }
        // total loses only the full reduction. totalPrice also loses the coupon and the buy-more
        // savings.
        total = total.subtract(totalmsr);
        totalPrice = totalPrice.subtract(new BigDecimal(coupon));
        totalPrice = totalPrice.subtract(totalmsr);
        totalPrice = totalPrice.subtract(totalMs);
        // The discounted amount is clamped at 0 before the seckill amount is added, so discounts
        // never eat into seckill prices.
        BigDecimal totalPrices= totalPrice.max(new BigDecimal(0));
        totalPrices = totalPrices.add(sectotalPrice);
        BigDecimal totalBig = total.max(new BigDecimal(0));
        totalStr= totalBig.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        return totalPrices.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Each payment row sets its own checkbox image and flag and clears the other two.
            case R.id.alipay_layout:
                deliveryView.setImageResource(R.drawable.icon_confirm_not_chose);
                alipayView.setImageResource(R.drawable.icon_confirm_chose);
                baitiaoView.setImageResource(R.drawable.icon_confirm_not_chose);
                isDelivery = false;
                isAlipay = true;
                isBaitiao = false;
                break;
            case R.id.use_red_packet:
                jump2SelectGiftPage(gift);

                break;
            case R.id.confirm_order_btn:
            	// "".endsWith(x) is true only when x is empty, so while the picker is shown the order
            	// cannot be submitted until a salesman is picked.
            	if(selYewu.getVisibility() == View.VISIBLE && "".endsWith(saleman_id)){
            		T.ss("请选择业务员");
            		return;
            	}
                // Each flag maps to a pay_name for the request. With no flag set, a toast asks the
                // user to choose a payment method.
                if (isDelivery) {
                    confirmOrder("offline");
                } else if (isAlipay) {
                	// When online payment comes to 0, the order is placed as a plain online order and
                	// the pay screen is skipped. Zero strips to "0.00" on Android but "0" on the JDK.
                	if (new BigDecimal(calculateTotalPrice()).signum() == 0) {
                		confirmOrder("online");
					}else{
                		confirmOrderOnline();
                	}
                } else if (isBaitiao) {
                    confirmOrder("blank_note");
                }else{
                	T.ss("请选择付款方式");
                }
                break;
            case R.id.order_address_tv:
                showEditAddressDialog();
                break;
            case R.id.delivery_layout:
                deliveryView.setImageResource(R.drawable.icon_confirm_chose);
                alipayView.setImageResource(R.drawable.icon_confirm_not_chose);
                baitiaoView.setImageResource(R.drawable.icon_confirm_not_chose);
                isDelivery = true;
                isAlipay = false;
                isBaitiao = false;
                break;

            case R.id.baitiao_layout:
                deliveryView.setImageResource(R.drawable.icon_confirm_not_chose);
                alipayView.setImageResource(R.drawable.icon_confirm_not_chose);
                baitiaoView.setImageResource(R.drawable.icon_confirm_chose);
                isDelivery = false;
                isAlipay = false;
                isBaitiao = true;
                break;
            case R.id.choose_yewuyuan:
            	showSelDialog();
            	break;
        }
    }
    
    /**
     * The dialog is the screen width minus 100 pixels, with wrapped height, and cannot be
     * dismissed by touching outside it.
     */
    private void showSelDialog(){
    	salemenDialog = new Dialog(this, R.style.CancelDialog);
    	salemenDialog.setContentView(R.layout.sel_salemen_dialog);
    	WindowManager.LayoutParams lp = salemenDialog.getWindow()
				.getAttributes();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		lp.width = width-100;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		salemenDialog.getWindow().setAttributes(lp);
		salemenDialog.setCanceledOnTouchOutside(false);
		salemenDialog.show();
		//  处理显示操做
		salemenList = (XListView) salemenDialog.findViewById(R.id.salemen_list);
		salemenList.setPullLoadEnable(false);
		salemenList.setPullRefreshEnable(false);
		salemenList.setOnItemClickListener(new ItemClick());
		List<SalemanBean> randomList = new ArrayList<SalemanBean>();
		// Salesmen are parsed from the sp_saleman_info JSON and moved one at a time, at a random
		// index, into randomList, which shuffles their order.
		List<SalemanBean> sl = JsonUtils.fromJson(sp.getString("sp_saleman_info"), new TypeToken<List<SalemanBean>>() {} );
		do {
			int randomIndex = Math.abs(new Random().nextInt(sl.size()));//随机打乱业务员顺序
			randomList.add(sl.remove(randomIndex));
		} while (sl.size()>0);
		
	    // The adapter is built only once. Later openings of the dialog show the list in the order
	    // of the first shuffle.
	    if(sap == null){
	    	sap = new SalemenAdapter(this,randomList);
	    }
	    salemenList.setAdapter(sap);
    	
    }
    public final class ItemClick implements AdapterView.OnItemClickListener {

 		@Override
 		public void onItemClick(AdapterView<?> parent, View view, int position,
 				long id) {
	 		// position − 1 because the XListView header occupies position 0.
	 		SalemanBean bean = (SalemanBean) sap.getItem(position-1);
    		saleman_id = bean.id;
    		selYewu.setText("经纪人："+bean.name);
	 		salemenDialog.dismiss();
 		}
 		
 	}

    /**
     * Opens the picker with only the current totalPrice, under request code 100.
     */
    protected void jump2SelectGiftPage() {
        Intent intent = new Intent();
        intent.setClass(this, NewSelectGiftActivity.class);
        intent.putExtra("totalprice", totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == 101) {
                    giftList.clear();
                    List<UnionGiftBean.PacketInfo> resultList = (List<UnionGiftBean.PacketInfo>) data
                            .getExtras().getSerializable("RESULT_SELECT_GIFT_LIST");
                    giftList.addAll(resultList);
                    gift = (List<UnionGiftBean.PacketInfo>) data.getExtras().getSerializable("GIFT_LIST");
                    updateGiftMoney();
                    String priceText = "应付" + "<font color=\"#ED323F\" size=16>￥" + calculateTotalPrice() + "</font>"
                            + "元";
                    priceTextView.setText(Html.fromHtml(priceText));
                }
                break;
        }
    }

    /**
     * Passes the server's order amount, pay serial and goods text to PayActivity, then closes this
     * screen.
     */
    private void confirmPay(Map<String, String> maps) {

        Intent intent = new Intent();
        intent.setClass(this, PayActivity.class);
        intent.putExtra("money", maps.get("order_amount"));
        intent.putExtra("pay_sn", maps.get("pay_sn"));
        intent.putExtra("goods_title", maps.get("goods_title"));
        intent.putExtra("goods_detail", maps.get("goods_detail"));
        startActivity(intent);
        finish();

    }

    /**
     * Builds the same request as confirmOrder but with pay_name "online" and reply id
     * BUY_GOODS_DETAIL_ONLINE, so a successful reply leads to the pay screen.
     */
    protected void confirmOrderOnline() {
        showProgressDialog("提交中...");

       
        String addr = addrTextView.getText().toString();
        String note = noteTextView.getText().toString();
        
        // Gift ids are joined with commas and no trailing comma; an empty giftList sends an empty
        // string.
        StringBuffer giftIdStr = new StringBuffer();
        for (int i = 0; i < giftList.size(); i++) {
            UnionGiftBean.PacketInfo bean = giftList.get(i);
            giftIdStr.append(bean.gift_id);
            if (i < giftList.size() - 1) {
                giftIdStr.append(",");
            }
        }

        int ifcart = isCart ? 1 : 0;
        int buyCount = 0;
        String cardIds = "";
        // cart_id lists "id|quantity" pairs separated by commas, for example "12|2,15|1". Cart ids
        // are used for a cart checkout and goods ids for direct buy. buy_count is the sum of all
        // quantities.
        if (isCart) {
            StringBuffer cardIdStr = new StringBuffer();
            for (int i = 0; i < dataList.size(); i++) {
                CartBean bean = (CartBean) dataList.get(i);
                buyCount += Integer.valueOf(bean.goods_num);
                cardIdStr.append(bean.cart_id + "|" + bean.goods_num);
                if (i < dataList.size() - 1 ) {
                    cardIdStr.append(",");
                }
            }
            cardIds = cardIdStr.toString();
        } else {
            StringBuffer cardIdStr = new StringBuffer();
            for (int i = 0; i < dataList.size(); i++) {
                GoodsBean bean = (GoodsBean) dataList.get(i);
                buyCount += Integer.valueOf(bean.order_num);
                cardIdStr.append(bean.goods_id + "|" + bean.order_num);
                if (i < dataList.size() - 1) {
                    cardIdStr.append(",");
                }
            }
            cardIds = cardIdStr.toString();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        params.put("buy_count", "" + buyCount);
        params.put("ifcart", "" + ifcart);
        params.put("cart_id", cardIds);
        params.put("address", addr);
        params.put("message", note);
        params.put("gift_id", giftIdStr.toString());
        params.put("pay_name", "online");
        params.put("saleman_id", saleman_id);
        httpGoodsDetailHandler
                .request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_buy&op=buy", params),
                	HttpGoodsDetailHandler.BUY_GOODS_DETAIL_ONLINE);

    }

    protected void confirmOrder(String paytype) {
        // Remembered so that a successful reply can store this method as the default shown next
        // time by showPayType.
        payType = paytype;
    	showProgressDialog("提交中...");
       
        String addr = addrTextView.getText().toString();
        String note = noteTextView.getText().toString();
        
        StringBuffer giftIdStr = new StringBuffer();
        for (int i = 0; i < giftList.size(); i++) {
            UnionGiftBean.PacketInfo bean = giftList.get(i);
            giftIdStr.append(bean.gift_id);
            if (i < giftList.size() - 1) {
                giftIdStr.append(",");
            }
        }

        int ifcart = isCart ? 1 : 0;
        int buyCount = 0;
        String cardIds = "";
        if (isCart) {
            StringBuffer cardIdStr = new StringBuffer();
            for (int i = 0; i < dataList.size(); i++) {
                CartBean bean = (CartBean) dataList.get(i);
                buyCount += Integer.valueOf(bean.goods_num);
                cardIdStr.append(bean.cart_id + "|" + bean.goods_num);
                if (i < dataList.size() - 1 ) {
                    cardIdStr.append(",");
                }
            }
            cardIds = cardIdStr.toString();
        } else {
            StringBuffer cardIdStr = new StringBuffer();
            for (int i = 0; i < dataList.size(); i++) {
                GoodsBean bean = (GoodsBean) dataList.get(i);
                buyCount += Integer.valueOf(bean.order_num);
                cardIdStr.append(bean.goods_id + "|" + bean.order_num);
                if (i < dataList.size() - 1) {
                    cardIdStr.append(",");
                }
            }
            cardIds = cardIdStr.toString();
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        params.put("buy_count", "" + buyCount);
        params.put("ifcart", "" + ifcart);
        params.put("cart_id", cardIds);
        params.put("address", addr);
        params.put("message", note);
        params.put("gift_id", giftIdStr.toString());
        params.put("pay_name", paytype);
        params.put("saleman_id", saleman_id);
        httpGoodsDetailHandler
                .request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_buy&op=buy", params),
                	HttpGoodsDetailHandler.BUY_GOODS_DETAIL);
        
        
    }


    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        switch (requestId) {
            case HttpGoodsDetailHandler.BUY_GOODS_DETAIL:
                dismissProgressDialog();
                // Success requires status 200 and the string "1". The pay type is saved and the
                // order list opens on its "send" tab.
                if (msg != null && msg.getWhat() == 200 && "1".equals(msg.getStr())) {// 购买成功
                    T.ss("购买成功");
                    sp.setString("pay_type", payType);
                    Intent go = new Intent(this, NewOrderActivity.class);
                    go.putExtra("type", "send");
                    startActivity(go);
                    finish();
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
            case HttpGoodsDetailHandler.BUY_GOODS_DETAIL_ONLINE:
                dismissProgressDialog();
                // Online success stores "online" and hands the server map to confirmPay.
                if (msg != null && msg.getWhat() == 200 && "1".equals(msg.getStr())) {
                    sp.setString("pay_type", "online");
                    Map<String, String> maps = msg.getMap();
                    confirmPay(maps);
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
            case HttpGoodsDetailHandler.REQUEST_GET_UNUSED_GIFT:
                dismissProgressDialog();

                if (msg != null && msg.getWhat() == 200) {
                	// An empty list returns early, leaving gift untouched and the picker closed.
                	if(msg.getList().size()==0){
                		return;
                	}
                    gift.clear();
                    List<UnionGiftBean.PacketInfo> list = (List<UnionGiftBean.PacketInfo>) msg.getList();
                    gift.addAll(list);
                    // A non-empty packet list opens the picker straight away.
                    jump2SelectGiftPage(gift);
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
        }

    }

    // 暂未使用
    private void selGift(List<UnionGiftBean.PacketInfo> giftInfo) {
        Float coupons = 0f;
        BigDecimal giftcp = new BigDecimal(0.00);
        BigDecimal tgb = new BigDecimal(coupons);
        BigDecimal tp = totalPrice;

        for (int i = 0; i < giftInfo.size(); i++) {
            if ("0".equals(giftInfo.get(i).voucher_type)
                    && "0".equals(giftInfo.get(i).gift_status)) {
                BigDecimal priceCompare = tp.subtract(new BigDecimal(Float.valueOf(giftInfo.get(i).gift_money).floatValue()));
                int b = priceCompare.compareTo(new BigDecimal(0.00));
                if (b > 0) {// 优惠券小于订单总额
                    BigDecimal price = tp.subtract(new BigDecimal(coupons.floatValue()));
                    int a = price.compareTo(new BigDecimal(0.00));
                    if (a > 0) {
                        coupons += Float.valueOf(giftInfo.get(i).gift_money);
                        giftInfo.get(i).hasSelect = true;
                        tp = price;
                    } else {
                        break;
                    }
                }
            }
        }
        jump2SelectGiftPage(giftInfo);
    }

    /**
     * The picker receives the packets, ids and the formatted totalPrice in a Bundle under "bdata".
     * Request code 100 routes its result to onActivityResult.
     */
    private void jump2SelectGiftPage(List<UnionGiftBean.PacketInfo> giftInfo) {
        Intent intent = new Intent();
        intent.setClass(this, NewSelectGiftActivity.class);
        Bundle bunlde = new Bundle();

        bunlde.putSerializable("giftdata", (Serializable) giftInfo);
        bunlde.putSerializable("idsdata", (Serializable) ids);
        bunlde.putString("totalprice", totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());

        intent.putExtra("bdata", bunlde);

        startActivityForResult(intent, 100);

    }

    /**
     * Empty input shows a toast and keeps the old address; both buttons dismiss the dialog.
     */
    protected void showEditAddressDialog() {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int arg1) {
                String editContent = ((CommonEditDialog) dialogInterface).getEditContent();
                if (TextUtils.isEmpty(editContent)) {
                    CommonUtil.showToast("输入内容为空", ConfirmOrderActivity.this);
                } else {
                    addrTextView.setText(editContent);
                }
                dialogInterface.dismiss();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int arg1) {
                dialogInterface.dismiss();
            }
        };

        String content = addrTextView.getText().toString();
        CommonEditDialog commonEditDialog = new CommonEditDialog(this, "编辑收货地址", content, "请输入收货地址",
                1, confirmListener, cancelListener);
        commonEditDialog.show();
    }

    /**
     * coupon is the sum of gift_money over the chosen packets. A single packet with goods_id_arr
     * is checked against the matching goods only; otherwise the whole coupon is checked against
     * total. In both cases the dialog's "取消" reopens the picker and "继续" keeps the choice.
     */
    private void updateGiftMoney() {
        coupon = 0f;
        for (int i = 0; i < giftList.size(); i++) {
            UnionGiftBean.PacketInfo bean = giftList.get(i);
            coupon += Float.valueOf(bean.gift_money);
        }
        String couponText = "";

        if (coupon > 0.0f) {
            redPacketTextView.setText("使用红包" + coupon + "元");
            float canp = 0;
            // Worked example: one packet worth 30 for goods A, with A ordered 1 at 20. canp is 20,
            // which is below 30, so coupon becomes 20 and the dialog offers choosing again.
            if ((giftList.size() == 1) && (giftList.get(0).goods_id_arr != null)) {
                for (int i = 0; i < ids.size(); i++) {
                    for (int j = 0; j < giftList.get(0).goods_id_arr.length; j++) {
                        if (ids.get(i).goods_id.equals(giftList.get(0).goods_id_arr[j])) {
                            float price = Float.parseFloat(ids.get(i).goods_price);
                            canp += (Integer.parseInt(ids.get(i).goods_num) * price);
                        }
                    }
                }
                if (canp < Float.parseFloat(giftList.get(0).gift_money)) {
                    CommonDialog cd = new CommonDialog(ConfirmOrderActivity.this, "", 0);
                    cd.setTitle("选择定向红包金额大于指定商品总金额");
                    cd.setPositiveButton(new CommonDialog.BtnClickedListener() {
                        public void onBtnClicked() {
                            jump2SelectGiftPage(gift);
                        }
                    }, "取消");
                    cd.setCancleButton(null, "继续");
                    cd.showDialog();
                    couponText = "已优惠<font color='#A6A6A6' size=16>￥" + canp + "</font>元";
                    couponTextView.setText(Html.fromHtml(couponText));
                    coupon = canp;
                } else {
                    couponText = "已优惠<font color='#A6A6A6' size=16>￥" + coupon + "</font>元";
                    couponTextView.setText(Html.fromHtml(couponText));
                }
            } else {
                BigDecimal tgb = new BigDecimal(coupon);
                if (total.compareTo(tgb) < 0) {
                    CommonDialog cd = new CommonDialog(ConfirmOrderActivity.this, "", 0);
                    cd.setTitle("选择红包金额大于订单总金额，是否继续使用？");
                    cd.setPositiveButton(new CommonDialog.BtnClickedListener() {
                        public void onBtnClicked() {
                            jump2SelectGiftPage(gift);
                        }
                    }, "取消");
                    cd.setCancleButton(null, "继续");
                    cd.showDialog();
                }
                // longValue drops the fraction, so a totalPrice of 59.9 compares as 59. When the
                // coupon reaches it, totalStr is shown in place of the coupon amount.
                if (coupon >= totalPrice.longValue()) {

                    couponText = "已优惠<font color='#A6A6A6' size=16>￥" + totalStr + "</font>元";
                } else {
                    couponText = "已优惠<font color='#A6A6A6' size=16>￥" + coupon + "</font>元";
                }
                couponTextView.setText(Html.fromHtml(couponText));
            }
        } else {
            redPacketTextView.setText("使用红包");
            couponTextView.setText("未使用优惠");
        }
    }

    /**
     * Requests packets with gift_status 0, using the server_url preference as the base address.
     * The reply arrives as REQUEST_GET_UNUSED_GIFT.
     */
    private void doHttp() {
        showProgressDialog("正在加载数据...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        params.put("gift_status", "0");
        httpGoodsDetailHandler.request(new LReqEntity(sp.getString("server_url") + "index.php?act=gift&op=gift_group_list",
                params), HttpGoodsDetailHandler.REQUEST_GET_UNUSED_GIFT);
    }

    /**
     * Shows the given text. "返回修改" reopens the picker with the fetched packets, and "继续购买" only
     * closes the dialog.
     */
    public void showConfDialog(String notr) {
        dialog = new Dialog(this, R.style.CancelDialog);
        dialog.setContentView(R.layout.delete_order_dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        lp.width = width - 100;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        confirmText = (TextView) dialog.findViewById(R.id.confirm_dialog_text);
        cancelBtn = (Button) dialog.findViewById(R.id.dialog_confirm_nagetive_button);
        confirmBtn = (Button) dialog.findViewById(R.id.dialog_confirm_positive_button);
        confirmBtn.setText("返回修改");
        cancelBtn.setText("继续购买");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                jump2SelectGiftPage(gift);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        confirmText.setText(notr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService page tracking is paired across onResume and onPause.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
