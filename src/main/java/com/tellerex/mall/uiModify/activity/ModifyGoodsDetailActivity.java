/*
 * Shows one goods item's details and lets the user buy it, add it to the cart, or mark and unmark
 * it as a favorite. onLCreate binds the views and calls doHttp(0). doHttp posts each request
 * through HttpGoodsDetailHandler, and each response comes back to onResultHandler by request id.
 * The detail response replaces goosBean and fills the page, the image pager and the flash-sale
 * countdown. The buy and add-to-cart dialogs read goosBean and the shared unit price, recalculate
 * a total as the quantity changes, and switch to the first buymore tier's per-item price once its
 * quantity threshold is reached. Carousel paging runs on messages to
 * GoodsDetailViewpageImageHandler, and free-gift rows post their own cart adds through
 * carthandler.
 */
package com.tellerex.mall.uiModify.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.application.LApplication;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.GoodsBean;
import com.tellerex.mall.handler.HttpGoodsDetailHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.activity.ChartActivity;
import com.tellerex.mall.ui.activity.ConfirmOrderActivity;
import com.tellerex.mall.ui.activity.FavoritesActivity;
import com.tellerex.mall.ui.activity.MainActivity;
import com.tellerex.mall.ui.activity.StorePageActivity;
import com.tellerex.mall.ui.adapter.MyViewPagerAdapter;
import com.tellerex.mall.ui.custom.CommonDialog;
import com.tellerex.mall.ui.custom.CustomViewPager;
import com.tellerex.mall.ui.custom.PromptDialog;
import com.tellerex.mall.ui.custom.RushBuyCountDownTimerView;
import com.tellerex.mall.uiModify.adapter.FullnumAdapter;
import com.tellerex.mall.uiModify.util.CustomProgressBar;
import com.tellerex.mall.uiModify.util.GoodsDetailViewpageImageHandler;
import com.tellerex.mall.util.TitleBar;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides LActivity's onLCreate and onResultHandler hooks. It is also the click listener for the
 * page buttons bound in initView and for the buy dialog's quantity buttons, so onClick has to tell
 * all of them apart by view id.
 */
public class ModifyGoodsDetailActivity extends LActivity implements View.OnClickListener {

    private TextView goodsName;
    private TextView goodsMarketprice;//商品原始价格
    private TextView goodsNormalPrice;//价格
    private TextView goodsCrazyPrice;//疯抢价格
    private TextView norCrazyPrice;//原价
    private TextView goodsStandard;//商品规格
    private TextView goodsSalenum;//销量
    private TextView goodsStocks;//库存
    private TextView shopType;//店铺类型
    private TextView redPacketLabel;//红包标识
    private TextView redPacketContent;//红包内容
    private TextView pointLabel;//积分标识
    private TextView pointContent;//积分内容
    private TextView buyMoreLabel;//订单满减或促销
    private TextView buyMoreContent;//订单满减或促销
    private TextView goodsSalesLabel;//商品其他促销
    private TextView goodsSalesContent;//商品其他促销
    private LinearLayout goodsVendorLayout;//货商布局
    private TextView goodsVendor;//货商
    private TextView wine_flavor_title_tv;
    private TextView wine_alcohol_title_tv;
    private TextView brandName;//品牌
    private TextView goodsNameTV;//商品名称
    private TextView salesUnit;//销售单位
    private TextView goodsWineType;//口感
    private TextView goodsAlco;//酒精度
    private TextView goodsCapacity;//容量
    private TextView goodsIntro;//简介
    private HttpGoodsDetailHandler httpGoodsDetailHandler;
    /**
     * Starts as an empty GoodsBean and is replaced by every successful detail response. The
     * favorite toggle, both dialogs and requests 2 to 4 all read the bean current at that moment.
     */
    private GoodsBean goosBean = new GoodsBean();
    private TextView zuhe_txt;
    private ImageButton chartBtn;
    private CommonDialog dialog;
    private Dialog dialogtxt;
    private TitleBar titleBar;
    private Button cancelBtn;
    private TextView confirmText;
    private LinearLayout favouritesLayout;
    private TextView favoTxt;

    private ImageView mCurSelectedImgView;
    private RushBuyCountDownTimerView timerView;
    private RecyclerView hrecycler;
    private FullnumAdapter adapter;

    private ImageLoader imageLoader;
    private Button buyBtn, addCartBtn;
    private LinearLayout cartLyt;
    private RelativeLayout promotionInfoLayout;//商品促销信息
    private View banner, promotionView;
    private LSharePreference sp;
    private TextView crazy_salenum, crazyTimeTv;
    private LinearLayout timeLayout;
    private LinearLayout hrecyclerLyt;
    private LinearLayout norLyt;
    private CustomProgressBar crazyProgress;
    private RelativeLayout crazyLyt;

    /**
     * Non-empty only when the caller put a fatheract extra. refush uses it to reopen the favorites
     * list instead of just finishing.
     */
    private String fatherAct; //父页面参数 判断从哪个页面进入本页面，以刷新上个页面的数据
    private String is_crazy = "";
    /**
     * Sent as market_goods_serial beside goods_id in the detail request. onNewIntent reads it
     * again so a reused activity queries the new item.
     */
    private String scanId;

    /**
     * Quantity shared by the buy dialog's plus and minus buttons (handled in onClick) and its
     * TextWatcher. Both dialog buttons reset it to 1, and the next showBuyDialog starts its field
     * from it.
     */
    private int buyNum = 1;
    private EditText numTv;
    private TextView allpriceTv;
    String allPrice;
    /**
     * Unit price used by both dialogs, set from goosBean in onResultHandler. It stays 0 until a
     * detail response succeeds.
     */
    float price;

    private TextView cartAllPriceTv;
    String cartAllPrice;

    private final int ADD_2_CART_DIALOG_TEXTVIEW_ID = 1001;
    private PromptDialog add2CartSuccessDialog = null;
    /**
     * 抢购活动进行计时
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The case is chosen by arg1, not by what. Only 100 is acted on.
            switch (msg.arg1) { // 定义活动开始进入下一个活动计时的标志
                case 100:
                    // Re-enables the buy button and gives it the red background, unless the bean's
                    // seckill_desc equals "已经结束".
                    if (!"已经结束".equals(goosBean.seckill_desc)) {
                        T.ss("秒杀开始");
                        buyBtn.setBackgroundResource(R.drawable.round_red);
                        buyBtn.setClickable(true);//设置按钮为能点击
                        buyBtn.setFocusable(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.modify_union_goods_detail);
        // sp, httpGoodsDetailHandler and imageLoader must be set before initView and doHttp(0).
        // doHttp reads the login key from sp and posts through the handler, and initViewPager
        // loads images through imageLoader.
        sp = LSharePreference.getInstance(this);
        httpGoodsDetailHandler = new HttpGoodsDetailHandler(this);
        imageLoader = LApplication.getInstance().getImageLoader();

        fatherAct = getIntent().getStringExtra("fatheract");
        scanId = getIntent().getStringExtra("market_goods_serial");
        initTitleBar();
        // initView has to run before doHttp(0), because onResultHandler writes into the views it
        // binds.
        initView();
        StatService.onEvent(getApplicationContext(), "goodsdetail", "商品详情", 1);
        doHttp(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent must come before the reload because doHttp(0) reads goods_id from getIntent();
        // without it the page would fetch the previous goods again. scanId is read again from the
        // new intent.
        scanId = intent.getStringExtra("market_goods_serial");
        doHttp(0);
    }

    private void initTitleBar() {
        // The TitleBar is built once over the content view. Later calls only reset its title and
        // buttons.
        if (titleBar == null) {
            titleBar = new TitleBar(this, getWindow().getDecorView().findViewById(android.R.id.content));
        }
        // A non-empty title extra overrides the default goods-detail title string.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            titleBar.setTitle(getIntent().getStringExtra("title"));
        } else {
            titleBar.setTitle(getString(R.string.goods_detail_title));
        }
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
        // The right button opens MainActivity with ACTION_GO "index". It does not finish this
        // page.
        titleBar.initRightBtn(null, R.drawable.back_main, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StatService.onEvent(getApplicationContext(), "gdback", "商品详情回到首页", 1);
                Intent intent = new Intent();
                intent.setClass(ModifyGoodsDetailActivity.this, MainActivity.class);
                intent.putExtra("ACTION_GO", "index");
                startActivity(intent);
            }
        });
    }

    //初始化view
    private void initView() {

        // Looks up every view the result handler fills and registers this activity as the click
        // listener for the page buttons. It runs once, before the first request.
        chartBtn = (ImageButton) findViewById(R.id.chart_btn);
        goodsName = (TextView) findViewById(R.id.goods_detail_name);
        goodsMarketprice = (TextView) findViewById(R.id.goods_detail_marketprice);
        crazy_salenum = (TextView) findViewById(R.id.crazy_salenum);
        zuhe_txt = (TextView) findViewById(R.id.zuhe_txt);

        goodsStandard = (TextView) findViewById(R.id.goods_detail_standard);
        goodsSalenum = (TextView) findViewById(R.id.goods_detail_salenum);
        goodsStocks = (TextView) findViewById(R.id.goods_detail_stocks);
        shopType = (TextView) findViewById(R.id.shop_type);
        redPacketLabel = (TextView) findViewById(R.id.red_packet_label_tv);
        redPacketContent = (TextView) findViewById(R.id.red_packet_content_tv);

        goodsCrazyPrice = (TextView) findViewById(R.id.seckill_price);
        norCrazyPrice = (TextView) findViewById(R.id.crazy_nor_price);
        crazyLyt = (RelativeLayout) findViewById(R.id.crazy_layout);//疯抢布局
        norLyt = (LinearLayout) findViewById(R.id.normal_lyt);
        cartLyt = (LinearLayout) findViewById(R.id.cart_layout);
        crazyTimeTv = (TextView) findViewById(R.id.crazy_time_tv);


        goodsNormalPrice = (TextView) findViewById(R.id.goods_normal_price);

        promotionInfoLayout = (RelativeLayout) findViewById(R.id.promotion_info_layout);
        banner = findViewById(R.id.goods_detail_banner);
        promotionView = findViewById(R.id.promotion_view);


        crazyProgress = (CustomProgressBar) findViewById(R.id.cpb_progresbar);

        pointLabel = (TextView) findViewById(R.id.point_label_tv);
        pointContent = (TextView) findViewById(R.id.point_content_tv);
        goodsSalesLabel = (TextView) findViewById(R.id.other_promotion_label_tv);
        goodsSalesContent = (TextView) findViewById(R.id.other_promotion_content_tv);
        buyMoreLabel = (TextView) findViewById(R.id.buymore_label_tv);
        buyMoreContent = (TextView) findViewById(R.id.buymore_content_tv);

        goodsVendorLayout = (LinearLayout) findViewById(R.id.goods_detail_vendor_layout);
        timeLayout = (LinearLayout) findViewById(R.id.time_masker);
        goodsVendor = (TextView) findViewById(R.id.good_detail_vendor_tv);//商家

        wine_flavor_title_tv = (TextView) findViewById(R.id.wine_flavor_title_tv);
        wine_alcohol_title_tv = (TextView) findViewById(R.id.wine_alcohol_title_tv);

        brandName = (TextView) findViewById(R.id.brand_name_content_tv);//品牌
        goodsNameTV = (TextView) findViewById(R.id.good_name_content_tv);//商品名称
        salesUnit = (TextView) findViewById(R.id.market_unit_content_tv);//销售单位
        goodsWineType = (TextView) findViewById(R.id.wine_flavor_content_tv);//口感
        goodsAlco = (TextView) findViewById(R.id.wine_alcohol_content_tv);//酒精度
        goodsCapacity = (TextView) findViewById(R.id.wine_capacity_content_tv);//容量
        goodsIntro = (TextView) findViewById(R.id.good_intro_content_tv);//简介
        favouritesLayout = (LinearLayout) findViewById(R.id.favorites_layout);
        favoTxt = (TextView) findViewById(R.id.favorites_txt);
        timerView = (RushBuyCountDownTimerView) findViewById(R.id.timerView);

        hrecycler = (RecyclerView) findViewById(R.id.horizontal_list);
        hrecyclerLyt = (LinearLayout) findViewById(R.id.recycler_lyt);
        // Free-gift items scroll horizontally in hrecycler, which onResultHandler fills with a
        // FullnumAdapter.
        hrecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        buyBtn = (Button) findViewById(R.id.buy_btn);
        addCartBtn = (Button) findViewById(R.id.add_cart_btn);

        buyBtn.setOnClickListener(this);
        addCartBtn.setOnClickListener(this);
        cartLyt.setOnClickListener(this);
        chartBtn.setOnClickListener(this);
        goodsVendorLayout.setOnClickListener(this);
        goodsSalesContent.setOnClickListener(this);
        favouritesLayout.setOnClickListener(this);
        zuhe_txt.setOnClickListener(this);
    }

    //将数据填充到相应的控件上
    @SuppressWarnings("deprecation")
    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        // Each request made through doHttp shows a progress dialog, so every result closes it
        // first, whichever request it answers.
        dismissProgressDialog();
        switch (requestId) {
            //获得商品信息
            case HttpGoodsDetailHandler.GET_GOODS_DETAIL:
                // The page is filled only when the message has an object and what is 200.
                // Otherwise the else branch hides the buy, cart and chat buttons.
                if (msg != null && msg.getObj() != null && msg.getWhat() == 200) {
                    //拿到商品数据
                    goosBean = (GoodsBean) msg.getObj();
                    buyBtn.setVisibility(View.VISIBLE);
                    addCartBtn.setVisibility(View.VISIBLE);
                    chartBtn.setVisibility(View.VISIBLE);
                    // Any is_fav value ending in "1" shows the selected favorite icon. onClick
                    // toggles by comparing with "1" exactly.
                    if (goosBean.is_fav.toString().trim().endsWith("1")) {
                        //查询收藏夹,添加收藏图标

                        favoTxt.setBackgroundResource(R.drawable.icon_favo_sel);
                    } else {
                        favoTxt.setBackgroundResource(R.drawable.icon_add_favo);
                    }
                    goodsName.setText(goosBean.goods_name);
                    /**
                     *  0-按箱拆零,1-按件拆零
                     */
                    if ("0".equals(goosBean.show_type)) {
                        goodsMarketprice.setText("￥" + goosBean.goods_marketprice_box);
                        goodsNormalPrice.setText(Html.fromHtml("批价:￥<big><big><big><font color=\"#df2a26\">"
                                + goosBean.goods_price_box + "</font></big></big></big>元/件"));
                    } else if ("1".equals(goosBean.show_type)) {
                        goodsMarketprice.setText("￥" + goosBean.goods_marketprice);
                        goodsNormalPrice.setText(Html.fromHtml("批价:￥<big><big><big><font color=\"#df2a26\">"
                                + goosBean.goods_price + "</font></big></big></big>元/瓶"));
                    }
                    //加载商品图片
                    initViewPager(goosBean.goods_images_arr);
                    //是否抢购
                    if ("seckill".equals(goosBean.type) && "2".equals(goosBean.seckill_state)) {
                        crazyLyt.setVisibility(View.VISIBLE);
                        norLyt.setVisibility(View.GONE);
                        if ("0".equals(goosBean.show_type)) {
                            goodsCrazyPrice.setText(Html.fromHtml("￥" + "<big><big>" + goosBean.seckill_price_box + "</big></big>"));//抢购价格
                            norCrazyPrice.setText(goosBean.normal_price_box);//原价
                        } else if ("1".equals(goosBean.show_type)) {
                            goodsCrazyPrice.setText(Html.fromHtml("￥" + "<big>" + goosBean.seckill_price + "</big></big>"));//抢购价格
                            norCrazyPrice.setText(goosBean.normal_price);//原价
                        }

                        crazy_salenum.setText("已抢" + goosBean.seckill_goods_sale + "件");
                        crazyProgress.setProgressDesc("剩余");
                        // The stock total and the sold count are parsed as ints. The bar's maximum
                        // is the seckill stock, and the current value is the sold count, passed
                        // with 2000L.
                        crazyProgress.setMaxProgress(Integer.parseInt(goosBean.seckill_goods_num));
                        crazyProgress.setProgressColor(getResources().getColor(R.color.color_yellow));
                        crazyProgress.setCurProgress(Integer.parseInt(goosBean.seckill_goods_sale), 2000L);

                        banner.setVisibility(View.GONE);
                    } else {
                        banner.setVisibility(View.VISIBLE);
                        crazyLyt.setVisibility(View.GONE);
                        norLyt.setVisibility(View.VISIBLE);
                    }
                    //商品规格
                    goodsStandard.setText("规格:" + goosBean.goods_standard + goosBean.goods_unit + "/件");
                    goodsSalenum.setText("销量:" + goosBean.goods_salenum + "件");

                    // For example, 42 shows "库存:42件", while 99 or more shows "库存:充足".
                    if (Integer.parseInt(goosBean.goods_stocks) < 99) {
                        //库存小于99 显示具体数量
                        goodsStocks.setText("库存:" + goosBean.goods_stocks + "件");
                    } else {
                        //显示  库存充足
                        goodsStocks.setText("库存:充足");
                    }

                    shopType.setText(goosBean.store_type);
                    //红包
                    if (Integer.valueOf(goosBean.gift_money) == 0) {
                        redPacketLabel.setVisibility(View.GONE);
                        redPacketContent.setVisibility(View.GONE);
                    } else {

                        // Each promotion branch sets promotionInfoLayout and promotionView to
                        // VISIBLE. No branch hides them, so with no promotion they keep their
                        // layout state.
                        promotionInfoLayout.setVisibility(View.VISIBLE);
                        promotionView.setVisibility(View.VISIBLE);

                        String content = "每件送红包<font color=\"#fa4d53\">" + goosBean.gift_money + "元</font>";
                        redPacketContent.setText(Html.fromHtml(content));
                    }
                    //赠
                    if (goosBean.free_goods.goods_list != null && goosBean.free_goods.goods_list.size() != 0) {
                        hrecyclerLyt.setVisibility(View.VISIBLE);
                        adapter = new FullnumAdapter(this, goosBean.free_goods.goods_list, carthandler);
                        hrecycler.setAdapter(adapter);
                    } else {
                        hrecyclerLyt.setVisibility(View.GONE);
                    }
                    //积分
                    if (Integer.valueOf(goosBean.goods_points) == 0) {
                        pointLabel.setVisibility(View.GONE);
                        pointContent.setVisibility(View.GONE);
                    } else {
                        promotionInfoLayout.setVisibility(View.VISIBLE);
                        promotionView.setVisibility(View.VISIBLE);
                        String content = "每件送<font color=\"#ffba41\">" + goosBean.goods_points + "积分</font>";
                        pointContent.setText(Html.fromHtml(content));
                    }

                    // Only the first buymore tier is shown. For example, limit "6" and price "8"
                    // read "满6件,每件8元". The dialogs apply the same tier.
                    if (goosBean.buymore == null || goosBean.buymore.size() == 0) {
                        buyMoreLabel.setVisibility(View.GONE);
                        buyMoreContent.setVisibility(View.GONE);
                    } else {
                        promotionInfoLayout.setVisibility(View.VISIBLE);
                        promotionView.setVisibility(View.VISIBLE);
                        String content = "满" + goosBean.buymore.get(0).buymore_limit + "件,每件" + ""
                                + goosBean.buymore.get(0).buymore_price + "元";
                        buyMoreContent.setText(Html.fromHtml(content));
                    }

                    if (TextUtils.isEmpty(goosBean.sales_info)) {
                        goodsSalesLabel.setVisibility(View.GONE);
                        goodsSalesContent.setVisibility(View.GONE);
                    } else {
                        promotionInfoLayout.setVisibility(View.VISIBLE);
                        promotionView.setVisibility(View.VISIBLE);
                        goodsSalesContent.setText(goosBean.sales_info.trim());
                    }
                    // During a live sale (state "2") the dialogs price at goods_price_box,
                    // otherwise at normal_price_box.
                    if ("2".equals(goosBean.seckill_state)) {
                        price = Float.valueOf(goosBean.goods_price_box);
                    } else {
                        price = Float.valueOf(goosBean.normal_price_box);
                    }
                    //商家信息
                    goodsVendor.setText(goosBean.store_name);
                    // The server timestamps are compared in seconds, so the millisecond clock is
                    // divided by 1000.
                    long now = System.currentTimeMillis() / 1000;//系统当前时间戳
                    //抢购标识
                    if (!TextUtils.isEmpty(goosBean.end_timestamp)) {
                        timeLayout.setVisibility(View.VISIBLE);
                        if ("1".equals(goosBean.seckill_state) || "2".equals(goosBean.seckill_state)) {//未开始和进行中 显示距开始（距结束）

                            long start = Long.parseLong(goosBean.start_timestamp);
                            long end = Long.parseLong(goosBean.end_timestamp);
                            // redc counts the seconds until the start and en the seconds until the
                            // end. A positive redc counts down to the start, and otherwise a
                            // positive en counts down to the end. When both are past, the label
                            // and timer are left untouched.
                            long redc = start - now;
                            long en = end - now;
                            if (redc > 0) {
                                crazyTimeTv.setText("距开始：");
                                // The division is done on longs before widening to double. For
                                // example, redc 3725 gives 1 h, 2 min, 5 s.
                                double hour = redc / 3600;
                                double min = redc % 3600 / 60;
                                double second = redc % 3600 % 60;
                                timerView.setTime((int) hour, (int) min, (int) second);
                                timerView.start(mhandler);
                            } else if (redc <= 0 && en > 0) {
                                crazyTimeTv.setText("距结束：");
                                double hour = en / 3600;
                                double min = en % 3600 / 60;
                                double second = en % 3600 % 60;
                                timerView.setTime((int) hour, (int) min, (int) second);
                                timerView.start(mhandler);
                            }
                        } else {
                            crazyTimeTv.setText("秒杀已结束：");
                        }
                    } else {
                        timeLayout.setVisibility(View.INVISIBLE);
                    }
                    //商品描述
                    brandName.setText(goosBean.goods_brand);//品牌
                    goodsNameTV.setText(goosBean.goods_name);//商品名称
                    salesUnit.setText("件");//销售单位
                    // A missing flavor hides its title label too, so no empty row remains.
                    if (TextUtils.isEmpty(goosBean.wine_type)) {//口感
                        goodsWineType.setVisibility(View.GONE);
                        wine_flavor_title_tv.setVisibility(View.GONE);
                    } else {
                        goodsWineType.setText(goosBean.wine_type);//口感
                    }

                    // An alcohol value of "0" or empty hides both the value and its title.
                    // Otherwise "度" is appended.
                    if ("0".equals(goosBean.alco) || TextUtils.isEmpty(goosBean.alco)) {//酒精度
                        goodsAlco.setVisibility(View.GONE);
                        wine_alcohol_title_tv.setVisibility(View.GONE);
                    } else {
                        goodsAlco.setText(goosBean.alco + "度");//酒精度
                    }

                    goodsCapacity.setText(goosBean.wine_capicity);//容量
                    goodsIntro.setText(goosBean.goods_info);

                } else {
                    // On a failed or empty detail response the action buttons become INVISIBLE, so
                    // an empty bean cannot be bought or added.
                    buyBtn.setVisibility(View.INVISIBLE);
                    addCartBtn.setVisibility(View.INVISIBLE);
                    chartBtn.setVisibility(View.INVISIBLE);
                    T.ss("获取商品信息失败");
                }
                break;
            //购买商品
            case HttpGoodsDetailHandler.BUY_GOODS_DETAIL:
                // The purchase counts as successful only when what is 200 and the string is "1".
                // It then opens ModifyMainActivity on the "我的" tab and closes this page. Any other
                // non-null result shows the server's string.
                if (msg != null && msg.getWhat() == 200 && "1".equals(msg.getStr())) {


                    T.ss("购买成功");
                    Intent go = new Intent(this, ModifyMainActivity.class);
                    go.putExtra("ACTION_GO", "我的");
                    startActivity(go);
                    finish();

                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
            //加入购物车 (添加商品)
            case HttpGoodsDetailHandler.ADD_CART_GOODS_DETAIL:
                // A successful cart add from the dialog shows nothing here. Other results show the
                // server text.
                if (msg != null && msg.getWhat() == 200 && "1".equals(msg.getStr())) {
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
            //收藏商品
            case HttpGoodsDetailHandler.ADD_FAVORITES_GOODS_DETAIL:
                // On success is_fav is set to "1", so the next tap on the favorites layout takes
                // the delete path.
                if (msg != null && msg.getWhat() == 200 && "1".equals(msg.getStr())) {
                    T.ss("收藏成功");
                    goosBean.is_fav = "1";
                    favoTxt.setBackgroundResource(R.drawable.icon_favo_sel);
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
            //取消收藏
            case HttpGoodsDetailHandler.DEL_FAVORITES_FAVO:
                // On success is_fav becomes "0", so the next tap adds the favorite again.
                if (msg != null && msg.getWhat() == 200 && "1".equals(msg.getStr())) {
                    T.ss("取消收藏");
                    goosBean.is_fav = "0";
                    favoTxt.setBackgroundResource(R.drawable.icon_add_favo);
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
            // Request id 333 is the one carthandler uses for free-gift cart adds.
            case 333:
                if (msg != null && msg.getWhat() == 200 && "1".equals(msg.getStr())) {
                    T.ss("加入购物车成功");
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
        }
    }

    /**
     * 设置商品详情信息--获取信息
     */
    private void doHttp(int type) {
        // type selects the request: 0 detail, 1 purchase, 2 cart add, 3 favorite add, 4 favorite
        // delete. Each posts the login key from preferences as "key" and names the request id that
        // onResultHandler switches on.
        Map<String, String> params = new HashMap<String, String>();
        showProgressDialog("正在加载数据...");
        switch (type) {
            //获得商品基本信息
            case 0:
                params.put("key", sp.getString("login_key"));
                // goods_id comes from the current intent, which is why onNewIntent calls setIntent
                // before reloading.
                params.put("goods_id", getIntent().getStringExtra("goods_id"));
                params.put("market_goods_serial", scanId);
                httpGoodsDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_goods&op=goods_detail", params), HttpGoodsDetailHandler.GET_GOODS_DETAIL);
                break;
            //购买商品,单次点击购买后生产订单
            case 1:
                params.put("key", sp.getString("login_key"));
                //cart_id	字符串	购买商品数据，拼装结构 "{商品ID}|{购买数量}"
                params.put("cart_id", goosBean.goods_id + "|" + buyNum);
                params.put("ifcart", "0");
                httpGoodsDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_buy&op=buy", params), HttpGoodsDetailHandler.BUY_GOODS_DETAIL);

                HashMap<String, String> umap = new HashMap<String, String>();
                umap.put("type", goosBean.goods_name);
                umap.put("quantity", buyNum + "");
                break;
            //加入购物车
            case 2:
                params.put("key", sp.getString("login_key"));
                params.put("goods_id", goosBean.goods_id);
                // The quantity is taken from textView, which showAdd2CartSuccessDialogNew binds,
                // so that dialog must have been built before a type 2 request.
                params.put("buy_count", textView.getText() + "");
                httpGoodsDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_add", params), HttpGoodsDetailHandler.ADD_CART_GOODS_DETAIL);
                break;
            //收藏商品
            case 3:
                params.put("key", sp.getString("login_key"));
                params.put("goods_id", goosBean.goods_id);
                httpGoodsDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_favorites&op=favorites_add", params), HttpGoodsDetailHandler.ADD_FAVORITES_GOODS_DETAIL);
                break;
            //取消收藏
            case 4:
                params.put("key", sp.getString("login_key"));

                // The delete request sends the goods id as fav_id.
                params.put("fav_id", goosBean.goods_id);

                httpGoodsDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_favorites&op=favorites_del", params), HttpGoodsDetailHandler.DEL_FAVORITES_FAVO);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_layout://进入购物车
                Intent i = new Intent();
                i.setClass(this, ModifyMainActivity.class);
                i.putExtra("ACTION_GO", "购物车");
                startActivity(i);
                // Opening the cart tab also finishes this page.
                finish();
                break;

            case R.id.favorites_clicked_layout:
                //点击收藏图标
                StatService.onEvent(getApplicationContext(), "gdfavo", "商品详情收藏", 1);
                doHttp(4);
                break;

            case R.id.favorites_layout:
                //点击收藏
                if ("1".equals(goosBean.is_fav)) {
                    doHttp(4);
                } else {
                    doHttp(3);
                }
                break;

            case R.id.chart_btn:
                Intent intent = new Intent(this, ChartActivity.class);

                // Chat and the store page both get the current bean's store_id, so they depend on
                // a loaded detail.
                intent.putExtra("store_id", goosBean.store_id);
                startActivity(intent);
                break;

            case R.id.buy_btn://购买按钮
                StatService.onEvent(getApplicationContext(), "singlebuy", "商品详情购买", 1);
                // The buy button only opens the quantity dialog. Ordering happens in its confirm
                // handler.
                showBuyDialog();

                break;
            case R.id.add_cart_btn: {

                StatService.onEvent(getApplicationContext(), "gdcart", "商品详情加入购物车", 1);
                showAdd2CartSuccessDialogNew();

            }
            break;

            case R.id.other_promotion_content_tv://点击促销信息打开促销链接
                if (!TextUtils.isEmpty(goosBean.sales_info_url)) {
                    Uri uri = Uri.parse(goosBean.sales_info_url);
                    Intent urlintent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(urlintent);
                }
                break;
            case R.id.goods_detail_vendor_layout: {//进入店铺
                StatService.onEvent(getApplicationContext(), "gdstore", "商品详情进入店铺", 1);
                Intent intent1 = new Intent(this, StorePageActivity.class);
                intent1.putExtra("store_id", goosBean.store_id);
                startActivity(intent1);

            }
            break;
            case R.id.cart_goods_num_reduction://减少购买数量
                // The field never goes below 1 through this button. setText fires the dialog's
                // TextWatcher, which recomputes buyNum and the total.
                if (buyNum > 1) {
                    numTv.setText(String.valueOf(--buyNum));
                }
                break;
            case R.id.cart_goods_num_add://增加购买数量
                // Unlike the cart dialog's plus button, this one has no upper cap.
                numTv.setText(String.valueOf(++buyNum));

                break;
            case R.id.title_left://返回按钮
                refush();
                break;
            case R.id.zuhe_txt:
                showConfDialog();
                break;
        }
    }

    /**
     * 更新上个界面的数据
     */
    private void refush() {
        // fatherAct is cleared before reopening FavoritesActivity so that list is shown again,
        // then this page finishes. Without the extra it only finishes.
        if (!TextUtils.isEmpty(fatherAct)) {
            fatherAct = "";
            Intent intent = new Intent(this, FavoritesActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();//无需更新上个界面
        }

    }

    /**
     * Builds the quantity dialog over goosBean and price. Confirming checks stock, the per-order
     * limit and the points threshold, then hands the bean to ConfirmOrderActivity. Either button
     * resets buyNum to 1.
     */
    public void showBuyDialog() {
        //自定义弹框View
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_goods_buy, null);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        // The dialog view is 100 px narrower than the display.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        priceTv = (TextView) view.findViewById(R.id.cart_goods_price);
        titleTv = (TextView) view.findViewById(R.id.dialog_title);
        titleTv.setText(goosBean.goods_name);
        /***************************保留两位小数*****************************/
        allPrice = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        priceTv.setText("价格:￥" + allPrice + "元/件");
        priceTv.setText(Html.fromHtml("<font color=#686868>价格:￥</font><font color=#ED323F>" + allPrice + "</font>元/件"));
        //加载当前控件
        numTv = (EditText) view.findViewById(R.id.cart_goods_num);
        allpriceTv = (TextView) view.findViewById(R.id.cart_goods_all_price);
        // The first total is the unit price itself, matching the quantity of 1 that buyNum is
        // reset to by both dialog buttons.
        allpriceTv.setText(Html.fromHtml("<font color=#686868>总价:￥</font><font color=#ED323F>" + price + "</font>元"));
        //设置初始值
        numTv.setText("" + buyNum);
        //数量变化时重新计算总价
        numTv.addTextChangedListener(new TextWatcher() {
            // 输入框内变化
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//计算总价以及商品数量
                // An empty field counts as 0. A value that is not an int, such as one too large for
                // one, leaves the total as it was. Every other edit recalculates the total.
                if (TextUtils.isEmpty(numTv.getText().toString())) {
                    buyNum = 0;
                } else {
                    try {
                        buyNum = Integer.parseInt(numTv.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                // Without a buymore tier the total is price × quantity. With one, reaching its
                // limit switches the whole quantity to the tier price. For example, limit 6 at 8
                // and base price 10: 5 items give 50 and 6 items give 48.
                if (goosBean.buymore == null || goosBean.buymore.size() == 0) {
                    allPrice = new BigDecimal(price * buyNum).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                } else {
                    if (Integer.parseInt(goosBean.buymore.get(0).buymore_limit) <= buyNum) {
                        Float msprice = Float.parseFloat(goosBean.buymore.get(0).buymore_price);
                        allPrice = new BigDecimal(msprice * buyNum).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                        // The shown unit price also switches to the tier price, and the else
                        // branch switches it back when the quantity drops below the limit.
                        priceTv.setText(Html.fromHtml("<font color=#686868>价格:￥</font><font color=#ED323F>" + msprice + "</font>元/件"));
                    } else {
                        allPrice = new BigDecimal(price * buyNum).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                        priceTv.setText(Html.fromHtml("<font color=#686868>价格:￥</font><font color=#ED323F>" + price + "</font>元/件"));
                    }
                }
                allpriceTv.setText(Html.fromHtml("<font color=#686868>总价:￥</font><font color=#ED323F>" + allPrice + "</font>元"));

            }

            // 输入框内变化前
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // 输入框内变化后
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Both quantity buttons are handled by the activity's onClick under the cart_goods_num_add
        // and cart_goods_num_reduction ids.
        ImageButton add = (ImageButton) view.findViewById(R.id.cart_goods_num_add);
        ImageButton reduction = (ImageButton) view.findViewById(R.id.cart_goods_num_reduction);
        add.setOnClickListener(this);
        reduction.setOnClickListener(this);

        dialog = new CommonDialog(this, this.getLocalClassName(), 100);
        dialog.setTitle(null);
        dialog.addSelfView(view);
        //点击确定后 去订单详情生产订单页面
        dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {

            @Override
            public void onBtnClicked() {
                // buyNum is reset after checkInfo returns, so the next showBuyDialog starts at 1
                // whether or not an order screen was opened.
                checkInfo();


                buyNum = 1;
            }

            // Validates the typed quantity in order (stock, upper limit, points) and opens the
            // order screen only if all of these pass.
            private void checkInfo() {
                String point = sp.getString("points");
                // This local buyNum shadows the field. An empty field leaves it 0, which the
                // non-empty, non-"0" test below rejects.
                int buyNum = 0;
                int totalPoint = 0;
                if (!TextUtils.isEmpty(numTv.getText().toString())) {
                    try {
                        buyNum = Integer.parseInt(numTv.getText().toString());
                    } catch (NumberFormatException e) {
                        T.ss("数量有误");
                        return;
                    }
                }
                // A quantity above goods_stocks stops here, and the later checks are not reached.
                if (buyNum > Integer.parseInt(goosBean.goods_stocks)) {
                    T.ss("库存不足");
                } else {
                    // An empty uper_limit means no per-order cap.
                    if (!TextUtils.isEmpty(goosBean.uper_limit)) {
                        int numLimit = Integer.parseInt(goosBean.uper_limit);
                        if (buyNum > numLimit) {
                            T.ss("该商品只可以购买" + numLimit + "件");
                            return;
                        }
                    }
                    // The user's points come from the "points" preference. If that is empty they
                    // count as 0.
                    if (!TextUtils.isEmpty(point)) {
                        totalPoint = Integer.parseInt(point);
                    }
                    if (!TextUtils.isEmpty(goosBean.point_limit)) {
                        int pointLimit = Integer.parseInt(goosBean.point_limit);
                        // A pointLimit of 0 never blocks. For example, 50 points against a limit
                        // of 100 is refused.
                        if (totalPoint < pointLimit && pointLimit != 0) {
                            T.ss("该商品购买最少需要积分" + pointLimit);
                            return;
                        }
                    }

                    if ((!TextUtils.isEmpty(numTv.getText().toString())) && !("0".equals(numTv.getText().toString()))) {
                        //点击确定后 去订单详情生成订单页面
                        goosBean.order_num = buyNum + "";

                        Intent intent = new Intent(ModifyGoodsDetailActivity.this, ConfirmOrderActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("goods_bean", goosBean);
                        intent.putExtras(bundle);

                        // is_crazy "seckill" is added only while the sale is live (state "2").
                        if ("2".equals(goosBean.seckill_state)) {
                            intent.putExtra("is_crazy", "seckill");
                        }
                        startActivity(intent);

                    } else {
                        T.ss("数量有误");
                    }
                }

            }
        }, "确认下单");
        dialog.setCancleButton(new CommonDialog.BtnClickedListener() {
            @Override
            public void onBtnClicked() {
                // Cancelling also resets the shared quantity, so the next dialog starts at 1.
                buyNum = 1;
            }
        }, "取消");
        dialog.showDialog();
    }


    /**
     * Lists the free-gift rule tips in a dialog 100 px narrower than the display. Touches outside
     * do not close it, only its cancel button does.
     */
    public void showConfDialog() {
        dialogtxt = new Dialog(this, R.style.CancelDialog);

        dialogtxt.setContentView(R.layout.full_tips_dialog);
        WindowManager.LayoutParams lp = dialogtxt.getWindow().getAttributes();

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        lp.width = width - 100;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogtxt.getWindow().setAttributes(lp);
        dialogtxt.setCanceledOnTouchOutside(false);
        dialogtxt.show();
        confirmText = (TextView) dialogtxt.findViewById(R.id.confirm_dialog_text);
        cancelBtn = (Button) dialogtxt.findViewById(R.id.dialog_confirm_nagetive_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogtxt.dismiss();
            }
        });
        String s = "";
        // Numbers each tip from 1, one per line. For example, tips {"a","b"} give "1.a\n2.b\n".
        for (int i = 0; i < goosBean.free_goods.tips.length; i++) {

            s += (i + 1) + "." + goosBean.free_goods.tips[i] + "\n";

        }
        confirmText.setText(s);
    }

    /**
     * Quantity for the add-to-cart dialog, kept apart from buyNum. The dialog resets it to 1 each
     * time it opens, and its TextWatcher updates it on every edit.
     */
    private int cartbuyNum = 1;
    /**
     * Bound by showAdd2CartSuccessDialogNew. doHttp(2) sends its text as buy_count.
     */
    private TextView textView;
    private TextView titleTv;
    private TextView priceTv;


    /**
     * Builds a quantity dialog for the cart. The total follows the same buymore rule as the buy
     * dialog. Both buttons post the cart add with the field's quantity and finish the page.
     */
    private void showAdd2CartSuccessDialogNew() {
        cartbuyNum = 1;

        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_add_cart_success, null);

        textView = (TextView) contentView.findViewById(R.id.cart_goods_num);
        cartAllPriceTv = (TextView) contentView.findViewById(R.id.cart_all_price);
        ImageButton addCart = (ImageButton) contentView.findViewById(R.id.cart_goods_num_add);
        ImageButton redCart = (ImageButton) contentView.findViewById(R.id.cart_goods_num_reduction);
        // The opening total is price × 1, rounded and stripped as in the buy dialog.
        cartAllPrice = new BigDecimal(price * cartbuyNum).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        cartAllPriceTv.setText(Html.fromHtml("<font color=#686868>总价:￥</font><font color=#ED323F>" + cartAllPrice + "</font>元"));
        //数量变化时重新计算总价
        textView.addTextChangedListener(new TextWatcher() {
            // 输入框内变化
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//计算总价
                // The total uses cartbuyNum, read from the field on every edit, so it matches the
                // buy_count sent by doHttp(2). An empty field counts as 0, and a value that is not
                // an int leaves the total as it was. The buymore rule matches the buy dialog.
                try {
                    cartbuyNum = TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                if (goosBean.buymore == null || goosBean.buymore.size() == 0) {
                    cartAllPrice = new BigDecimal(price * cartbuyNum).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                } else {
                    if (Integer.parseInt(goosBean.buymore.get(0).buymore_limit) <= cartbuyNum) {
                        Float msprice = Float.parseFloat(goosBean.buymore.get(0).buymore_price);
                        cartAllPrice = new BigDecimal(msprice * cartbuyNum).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                    } else {
                        cartAllPrice = new BigDecimal(price * cartbuyNum).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                    }
                }
                cartAllPriceTv.setText(Html.fromHtml("<font color=#686868>总价:￥</font><font color=#ED323F>" + cartAllPrice + "</font>元"));
            }

            // 输入框内变化前
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // 输入框内变化后
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field is treated as 0, so a tap on plus then shows 1.
                if (TextUtils.isEmpty(textView.getText().toString())) {
                    textView.setText("0");
                }

                cartbuyNum = Integer.valueOf(textView.getText().toString());
                // The plus button stops at 999. Typed values above that are not capped here.
                if (cartbuyNum != 999) {
                    textView.setText(String.valueOf(++cartbuyNum));
                }
            }
        });
        redCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field is ignored by minus, and the value never goes below 1.
                if (TextUtils.isEmpty(textView.getText().toString())) {
                    return;
                }

                cartbuyNum = Integer.valueOf(textView.getText().toString());
                if (cartbuyNum > 1) {
                    textView.setText(String.valueOf(--cartbuyNum));
                }
            }
        });
        // Both buttons dismiss, post doHttp(2) with the field's quantity and finish. The second
        // also opens ModifyMainActivity on the "购物车" tab.
        add2CartSuccessDialog = new PromptDialog.Builder(this)
                .setView(contentView)
                .setButton1("继续逛逛", new PromptDialog.OnClickListener() {

                    @Override
                    public void onClick(Dialog dialog,
                                        int which) {
                        dialog.dismiss();
                        doHttp(2);//将购买数量添加到购物车
                        finish();
                    }
                })
                .setButton2("去购物车查看", new PromptDialog.OnClickListener() {

                    @Override
                    public void onClick(Dialog dialog,
                                        int which) {
                        dialog.dismiss();
                        doHttp(2);//将购买数量添加到购物车
                        Intent go = new Intent(ModifyGoodsDetailActivity.this, ModifyMainActivity.class);
                        go.putExtra("ACTION_GO", "购物车");
                        startActivity(go);
                        finish();
                    }
                })
                .show();
    }


    /**
     * Offers the same two outcomes as showAdd2CartSuccessDialogNew, but on a CommonDialog with no
     * quantity field. buy_count then comes from whatever textView last held, so that dialog must
     * have bound it.
     */
    private void showAdd2CartSuccessDialog() {

        dialog = new CommonDialog(this, this.getLocalClassName(), 100);
        dialog.setTitle("    成功加入购物车    \n      您可以去购物车结算      ");
        dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {

            @Override
            public void onBtnClicked() {
                doHttp(2);//将购买数量添加到购物车
                finish();
            }
        }, "继续逛逛");
        dialog.setCancleButton(new CommonDialog.BtnClickedListener() {
            @Override
            public void onBtnClicked() {

                doHttp(2);//将购买数量添加到购物车
                Intent go = new Intent(ModifyGoodsDetailActivity.this, ModifyMainActivity.class);
                go.putExtra("ACTION_GO", "购物车");
                startActivity(go);
                finish();
            }
        }, "去购物车查看");
        dialog.showDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through refush, the same as the title's left button, so the favorites list can
        // be reopened when fatheract was given. Every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            refush();
        }
        return false;
    }

    /**
     * Image count from the last initViewPager call. onPageSelected uses it as the modulus that
     * maps a page position onto a dot.
     */
    private int point;//表示底部小点圆的个数

    /**
     * Rebuilds the pager pages and dots from the image URLs. An empty array leaves the previous
     * pager and dots unchanged.
     */
    private void initViewPager(String[] arr) {
        point = arr.length;
        viewpager = (CustomViewPager) findViewById(R.id.goods_detail_view_page);
        if (arr.length != 0) {
            viewpager.removeAllViews();
            mViews.clear();
            for (String s : arr) {
                mViews.add(createImageViewWithUrl(s));
            }
            mViewDotLayout = (LinearLayout) findViewById(R.id.goods_detail_page_dot_layout);
            mViewDotLayout.removeAllViews();
            // Each dot is the index dot dimension plus 4 px square, with 4 px padding on every
            // side.
            final int width = (int) getResources().getDimension(R.dimen.index_adv_dot_width) + 4;
            for (int i = 0; i < mViews.size(); i++) {
                ImageView img_view = new ImageView(this);
                img_view.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                img_view.setPadding(4, 4, 4, 4);
                img_view.setImageResource(R.drawable.icon_dot_nor);
                mViewDotLayout.addView(img_view);
            }

            MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(mViews, clickHandler);
            viewpager.setAdapter(viewPagerAdapter);
            // With several images the page listener is attached, page 0 and dot 0 are selected,
            // and message 1 is sent to the pager handler after 5000 ms. A single image only
            // disables scrolling.
            if (arr.length > 1) {
                viewpager.setOnPageChangeListener(new OnPageChangeListener());
                viewpager.setCurrentItem(0);
                handler.sendEmptyMessageDelayed(1, 5000);
                setViewDotSelected(0);
            } else {
                viewpager.setScrollble(false);
            }
        }
    }

    /**
     * Fills its parent and keeps the aspect ratio through adjustViewBounds. The URL is loaded
     * through the shared ImageLoader.
     */
    protected ImageView createImageViewWithUrl(String fileUrl) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setAdjustViewBounds(true);
        imageLoader.displayImage(fileUrl, imageView);
        return imageView;
    }

    /**
     * position must index an existing dot child. The chosen view is remembered so the next
     * selection can reset it to the normal dot.
     */
    protected void setViewDotSelected(int position) {
        ImageView img_view = (ImageView) mViewDotLayout.getChildAt(position);
        img_view.setMaxWidth(getWindowManager().getDefaultDisplay().getWidth());
        img_view.setAdjustViewBounds(true);
        img_view.setImageResource(R.drawable.icon_dot_sel);
        mCurSelectedImgView = img_view;
    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     *
     */
    public class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        /*状态改变时调用，arg0：
        0 表示空闲，
        1 表示正在拖动，
        2 表示正在滑向目标页。*/
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Idle (0) sends message 1 after 5000 ms, and dragging (1) sends message 2 at once.
            // Settling (2) sends nothing.
            switch (arg0) {
                case 0:
                    handler.sendEmptyMessageDelayed(1, 5000);
                    break;
                case 1:
                    handler.sendEmptyMessage(2);
                    break;
            }
        }

        /*arg0 :当前页面，及你点击滑动的页面
        arg1:当前页面偏移的百分比
        arg2:当前页面偏移的像素位置*/
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Sends message 4 carrying the page position in arg1, then moves the selected dot.
            handler.sendMessage(Message.obtain(handler, 4, position, 0));
            if (mCurSelectedImgView != null) {
                mCurSelectedImgView.setImageResource(R.drawable.icon_dot_nor);
            }
            // The modulus keeps the dot index below point. For example, with 3 images position 4
            // selects dot 1.
            setViewDotSelected(position % point);  //设置底部小点选中方法
        }
    }

    private LinearLayout mViewDotLayout; //灰白色的点点对象的布局
    private List<View> mViews = new ArrayList<View>();  //在ViewPager中的集合
    public CustomViewPager viewpager;
    /**
     * Gets the activity only through a WeakReference, so its delayed carousel messages hold no
     * strong reference to the page.
     */
    public GoodsDetailViewpageImageHandler handler
            = new GoodsDetailViewpageImageHandler(new WeakReference<ModifyGoodsDetailActivity>(this));


    /**
     * Handed to MyViewPagerAdapter. Every message it receives is ignored.
     */
    private Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * 购物车数量
     */
    private Handler carthandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Map<String, String> params = new HashMap<String, String>();
            super.handleMessage(msg);
            // The goods id is taken from the message's arg2 and sent as a string.
            String goods_id = msg.arg2 + "";
            params.put("key", sp.getString("login_key"));
            params.put("buy_count", "1");
            params.put("goods_id", goods_id);
            // This posts directly rather than through doHttp, so no progress dialog is shown
            // first.
            httpGoodsDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_add", params), 333);
        }

    };

}
