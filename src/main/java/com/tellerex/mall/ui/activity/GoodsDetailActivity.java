/*
 * Shows one product's details and lets the user favorite it, buy it or add it to the cart.
 * onLCreate and onNewIntent call doHttp(0). doHttp sends each request through
 * httpGoodsDetailHandler with a request id, and onResultHandler receives each reply by that id.
 * For the detail reply it fills the views and stores the returned GoodsBean in goosBean.
 * Favoriting, both dialogs, chat and the store link all read goosBean and the unit price saved
 * while loading, so they rely on the detail reply having arrived. buyNum and cartbuyNum hold the
 * counts being edited in the buy and cart dialogs, and mhandler receives messages from the seckill
 * countdown view.
 */
package com.tellerex.mall.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tellerex.mall.ui.custom.CommonDialog;
import com.tellerex.mall.ui.custom.PromptDialog;
import com.tellerex.mall.ui.custom.RushBuyCountDownTimerView;
import com.tellerex.mall.uiModify.activity.ModifyMainActivity;
import com.tellerex.mall.util.TitleBar;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class GoodsDetailActivity extends LActivity implements View.OnClickListener {

	private LSharePreference sp;
	private TitleBar titleBar;
	private HttpGoodsDetailHandler httpGoodsDetailHandler;

	private ImageLoader imageLoader;

	private ImageView goodsImg; // 商品图片
	private TextView goodsName; // 商品名称
	private TextView goodsMarketprice; // 零售价格
	private TextView wineProfit;
	private TextView goodsStandard; // 规格
	private TextView goodsSalenum; // 销量
	private TextView goodsStocks; // 库存
	private TextView goodsVendor; // 供货商名字
	private TextView shopType;
	private LinearLayout goodsVendorLayout; // 供货商
	private TextView redPacketLabel,redPacketContent,pointLabel,pointContent,buyMoreLabel,buyMoreContent,goodsSalesLabel,goodsSalesContent;
	private TextView crazyline; // 疯抢
	private TextView normalline; // 普通
	private View promotionView;
	private RelativeLayout promotionInfoLayout;
	private TextView crazyTimeTv;
	private RushBuyCountDownTimerView timerView;
	private LinearLayout timeLayout;
	private TextView goodsNormalPrice;
	private LinearLayout favouritesLayout, communicationLayout,
			favoritesClickedLayout;
	private Button buyBtn, addCartBtn;
	private ImageButton chartBtn, favoritesBtn;
	@SuppressWarnings("unused")
	private String fatherAct;
	/**
	 * Starts as an empty bean so that handlers have an object before the detail reply arrives.
	 * onResultHandler replaces it on success, and every later request and dialog reads goods_id,
	 * store_id, prices and limits from it.
	 */
	private GoodsBean goosBean = new GoodsBean();
	/**
	 * Quantity for the buy dialog. The dialog's text watcher and the activity's +/- click cases
	 * change it, and both dialog buttons reset it to 1 for the next opening.
	 */
	private int buyNum = 1;
	/**
	 * Quantity for the add-to-cart dialog. It is reset to 1 each time that dialog opens and is
	 * changed only by that dialog's own +/- listeners.
	 */
	private int cartbuyNum =1;			
	private String is_crazy = "";
	private TextView titleTv,salesUnit;
	private TextView priceTv,goodsCrazyPrice; 			
	private TextView allpriceTv,cartAllPriceTv;
	/**
	 * Count view of the add-to-cart dialog. doHttp(2) reads its text as buy_count, so a cart
	 * dialog must have been built before an add-to-cart request is sent.
	 */
	private TextView textView;
	private final int ADD_2_CART_DIALOG_TEXTVIEW_ID = 1001;
	private PromptDialog add2CartSuccessDialog = null;			
	// 商品检索
	private final static String PARA_MARKET_GOODS_SERIAL = "market_goods_serial";
	/**
	 * Goods serial from the intent extra of the same key. It is sent alongside goods_id in the
	 * detail request and refreshed by onNewIntent.
	 */
	private String scanId;
	private EditText numTv;			
	/**
	 * allPrice and cartAllPrice keep the last rounded total computed for each dialog, as a plain
	 * decimal string.
	 */
	String allPrice;	
	String cartAllPrice;	
	/**
	 * Unit price per box (件), chosen when the detail loads; both dialogs multiply it by their
	 * count.
	 */
	float price;	
	int standard;			
	// 商品详情
	private TextView brandName,goodsNameTV,goodsWineType,goodsAlco,goodsCapacity,goodsIntro,wine_flavor_title_tv,wine_alcohol_title_tv;
	/**
	 * Holds the CommonDialog last built by showBuyDialog or showAdd2CartSuccessDialog.
	 */
	private CommonDialog dialog;	


	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_union_goods_detail);

		sp = LSharePreference.getInstance(this);
		httpGoodsDetailHandler = new HttpGoodsDetailHandler(this);
		imageLoader = LApplication.getInstance().getImageLoader();
		fatherAct = getIntent().getStringExtra("fatheract");

		scanId = this.getIntent().getStringExtra(PARA_MARKET_GOODS_SERIAL);

		initTitleBar();
		initView();
		StatService.onEvent(getApplicationContext(), "goodsdetail", "商品详情",1);									
		// Runs last because the request reads sp and scanId, and its reply writes into the views
		// that initView has just looked up.
		doHttp(0);
	}

	/*
	 * 重载newIntent; 更新当前 intent，否则无法获取新的 intent extra.
	 */
	@Override
	protected void onNewIntent(Intent intent) {		
		super.onNewIntent(intent);
		setIntent(intent);
		// scanId is refreshed too, so the reload sends the new intent's serial as well as its
		// goods_id.
		scanId = intent.getStringExtra(PARA_MARKET_GOODS_SERIAL);
		doHttp(0);
	}

	private void initTitleBar() {

		// The TitleBar is built over the content view only once, so a repeat call reuses it.
		if (titleBar == null)
			titleBar = new TitleBar(this, getWindow().getDecorView()
					.findViewById(android.R.id.content));

		// The title comes from the "title" extra when that is non-empty; otherwise the default
		// detail title string is used.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
			titleBar.setTitle(getIntent().getStringExtra("title"));
		} else {
			titleBar.setTitle(getString(R.string.goods_detail_title));
		}

		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
		// The right button opens MainActivity with ACTION_GO "index" and does not finish this
		// screen.
		titleBar.initRightBtn(null, R.drawable.back_main, new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				StatService.onEvent(getApplicationContext(), "gdback",
						 "商品详情回到首页", 1);
				Intent intent = new Intent();
				intent.setClass(GoodsDetailActivity.this, MainActivity.class);
				intent.putExtra("ACTION_GO", "index");
				startActivity(intent);
			}
		});
	}

	private void initView() {
		
		favoritesBtn = (ImageButton) findViewById(R.id.favorites_btn);
		chartBtn = (ImageButton) findViewById(R.id.chart_btn);
		goodsImg = (ImageView) findViewById(R.id.goods_detail_img); // 商品图片
		goodsName = (TextView) findViewById(R.id.goods_detail_name); // 商品名称
		goodsMarketprice = (TextView) findViewById(R.id.goods_detail_marketprice); // 零售价格
		wineProfit = (TextView) findViewById(R.id.wine_profit);
		
		goodsStandard = (TextView) findViewById(R.id.goods_detail_standard); // 规格
		goodsSalenum = (TextView) findViewById(R.id.goods_detail_salenum); // 销量
		goodsStocks = (TextView) findViewById(R.id.goods_detail_stocks); // 库存
		
		shopType = (TextView) findViewById(R.id.shop_type);				
		redPacketLabel = (TextView) findViewById(R.id.red_packet_label_tv);
		redPacketContent = (TextView) findViewById(R.id.red_packet_content_tv);
		
		goodsCrazyPrice = (TextView) findViewById(R.id.goods_crazy_price);
		
		crazyline = (TextView) findViewById(R.id.view_line); // 疯抢
		normalline = (TextView) findViewById(R.id.view_line2); // 普通
		crazyTimeTv = (TextView) findViewById(R.id.crazy_time_tv);		
		goodsNormalPrice = (TextView) findViewById(R.id.goods_normal_price);
		promotionInfoLayout = (RelativeLayout) findViewById(R.id.promotion_info_layout);
		promotionView = findViewById(R.id.promotion_view);
		pointLabel = (TextView) findViewById(R.id.point_label_tv);
		pointContent = (TextView) findViewById(R.id.point_content_tv);
		goodsSalesLabel = (TextView) findViewById(R.id.other_promotion_label_tv);
		goodsSalesContent = (TextView) findViewById(R.id.other_promotion_content_tv);
		buyMoreLabel = (TextView) findViewById(R.id.buymore_label_tv);
		buyMoreContent = (TextView) findViewById(R.id.buymore_content_tv);
		goodsVendorLayout = (LinearLayout) findViewById(R.id.goods_detail_vendor_layout);
		timeLayout = (LinearLayout) findViewById(R.id.time_masker);
		goodsVendor = (TextView) findViewById(R.id.good_detail_vendor_tv);
		wine_flavor_title_tv = (TextView) findViewById(R.id.wine_flavor_title_tv);	
		wine_alcohol_title_tv = (TextView) findViewById(R.id.wine_alcohol_title_tv);	
		brandName = (TextView) findViewById(R.id.brand_name_content_tv);	
		goodsNameTV = (TextView) findViewById(R.id.good_name_content_tv);		
		salesUnit= (TextView) findViewById(R.id.market_unit_content_tv);	
		goodsWineType= (TextView) findViewById(R.id.wine_flavor_content_tv);				
		goodsAlco= (TextView) findViewById(R.id.wine_alcohol_content_tv);		
		goodsCapacity= (TextView) findViewById(R.id.wine_capacity_content_tv);	
		goodsIntro= (TextView) findViewById(R.id.good_intro_content_tv);					
		favouritesLayout = (LinearLayout) findViewById(R.id.favorites_layout);
		communicationLayout = (LinearLayout) findViewById(R.id.communication_layout);
		favoritesClickedLayout = (LinearLayout) findViewById(R.id.favorites_clicked_layout);
		timerView = (RushBuyCountDownTimerView) findViewById(R.id.timerView);

		buyBtn = (Button) findViewById(R.id.buy_btn);
		addCartBtn = (Button) findViewById(R.id.add_cart_btn);
		
		// Every view listed here routes to this activity's onClick, which tells them apart by id.
		buyBtn.setOnClickListener(this);
		addCartBtn.setOnClickListener(this);
		favoritesBtn.setOnClickListener(this);
		chartBtn.setOnClickListener(this);
		goodsVendorLayout.setOnClickListener(this);			
		goodsSalesContent.setOnClickListener(this);
		favouritesLayout.setOnClickListener(this);
		communicationLayout.setOnClickListener(this);
		favoritesClickedLayout.setOnClickListener(this);
	}

	/**
	 * The countdown view receives this handler through timerView.start. A message with arg1 of 100
	 * makes the buy button red and clickable, unless seckill_desc reads "已经结束". All other messages
	 * are ignored.
	 */
	public Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 100) {
				if(!"已经结束".equals(goosBean.seckill_desc)){
				T.ss("秒杀开始");
				buyBtn.setBackgroundResource(R.drawable.round_red);				
				buyBtn.setClickable(true);
				buyBtn.setFocusable(true);
				}			
			}
		}

	};

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// doHttp shows the progress dialog for every request type, so every reply closes it first,
		// whatever the request id.
		dismissProgressDialog();
		switch (requestId) {
		case HttpGoodsDetailHandler.GET_GOODS_DETAIL:

			// A null reply, a missing object or a status other than 200 hides the buy, add-to-cart
			// and chat buttons and shows a toast. The other views keep what they showed before.
			if (msg == null || msg.getObj() == null || msg.getWhat()!=200 ) {
				buyBtn.setVisibility(View.INVISIBLE);
				addCartBtn.setVisibility(View.INVISIBLE);
				chartBtn.setVisibility(View.INVISIBLE);

				T.ss("获取商品信息失败");

			} else {

				goosBean = (GoodsBean) msg.getObj();
				buyBtn.setVisibility(View.VISIBLE);
				addCartBtn.setVisibility(View.VISIBLE);
				chartBtn.setVisibility(View.VISIBLE);
				//商品收藏情况
				String is_fav = goosBean.is_fav.toString().trim() ; 
				if(is_fav.endsWith("1")) {			
					favoritesClickedLayout.setVisibility(View.VISIBLE);
					favouritesLayout.setVisibility(View.GONE);			
				}else{
					favoritesClickedLayout.setVisibility(View.GONE);
					favouritesLayout.setVisibility(View.VISIBLE);			
				}			
				imageLoader.displayImage(goosBean.goods_image,
						goodsImg);
				goodsName.setText(goosBean.goods_name); // 商品名称
				//零售价格
				if("0".equals(goosBean.show_type)){
					// show_type "0" uses the per-box (件) price fields and "1" uses the per-bottle
					// (瓶) ones. The same choice repeats for the wholesale and seckill prices, and
					// any other value leaves the text as the layout set it.
					goodsMarketprice.setText("零售价格：￥"+ goosBean.goods_marketprice_box+"元/件");
				}else if("1".equals(goosBean.show_type)){
					goodsMarketprice.setText("零售价格：￥"+ goosBean.goods_marketprice+"元/瓶");
				}								
				
				//商品批发价
				if ("0".equals(goosBean.show_type)) {
					goodsNormalPrice.setText(Html.fromHtml("批价：￥<font >"
							+ goosBean.normal_price_box
							+ "</font>"+ "元/件"));									
				} else if ("1".equals(goosBean.show_type)) {
					goodsNormalPrice.setText("批价：￥"					
							+ Html.fromHtml("<font>" + goosBean.normal_price + "</font>")+ "元/瓶");
				}	
				
				//秒杀价
				if ("seckill".equals(goosBean.type)) {
					// Only goods of type "seckill" show the seckill price and have a line view
					// sized below.
					goodsCrazyPrice.setVisibility(View.VISIBLE);					
					if ("0".equals(goosBean.show_type)) {												
					goodsCrazyPrice.setText(Html.fromHtml("秒杀价：￥<font color=#ED323F>"						
							+ goosBean.seckill_price_box
							+ "</font>"+ "元/件"));												
					} else if ("1".equals(goosBean.show_type)) {					
					goodsCrazyPrice.setText("秒杀价：￥"						
							+ Html.fromHtml("<font color=#ED323F>" + goosBean.seckill_price + "</font>")
							+ "元/瓶");									
					}	
					
					// For seckill_state 1, 3 or 4, crazyline takes the seckill price text's width;
					// otherwise normalline takes the wholesale price text's width. Measuring with
					// UNSPECIFIED specs gives the text's natural width at once, before any layout
					// pass has set real sizes.
					if (("1".equalsIgnoreCase(goosBean.seckill_state)) || ("3".equalsIgnoreCase(goosBean.seckill_state))
							|| ("4".equalsIgnoreCase(goosBean.seckill_state))) {
						
						int w = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int h = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						goodsCrazyPrice.measure(w, h);
						int width = goodsCrazyPrice.getMeasuredWidth();
						crazyline.setWidth(width);
					}else{
						int w = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int h = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						goodsNormalPrice.measure(w, h);
						int width = goodsNormalPrice.getMeasuredWidth();
						normalline.setWidth(width);											
					}									
				}	
				
				
				//毛利率
				if (!(TextUtils.isEmpty(goosBean.profit))) {
					// profit is scaled by 100 and rounded half up to a whole percent. For example,
					// "0.125" becomes 12.5 and is shown as 13%. An empty value hides the line
					// instead.
					Float fProfit = Float.valueOf(goosBean.profit);
					//乘以100
					BigDecimal b = new BigDecimal(fProfit*100);
					//四舍五入
					Integer fp = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();									
					wineProfit.setText(Html
							.fromHtml("<font color=#686868>(毛利率:</font>"
									+ "<font color=#686868>"+fp+"%</font>"
									+ "<font color=#686868>)</font>"));					
				}else {
					wineProfit.setVisibility(View.INVISIBLE); 
				}	
				
				goodsStandard.setText("规格：" + goosBean.goods_standard+goosBean.goods_unit+ "/件"); // 规格
				goodsSalenum.setText("销量：" + goosBean.goods_salenum + "件"); // 销量
				goodsStocks.setText("库存：" + goosBean.goods_stocks + "件"); // 库存
				
				shopType.setText(goosBean.store_type);
				
				//红包
				if(Integer.valueOf(goosBean.gift_money )== 0){
					// gift_money here and goods_points below are parsed with Integer.valueOf, so
					// they must be whole-number strings. A value of 0 hides that label and its
					// content.
					redPacketLabel.setVisibility(View.GONE);
					redPacketContent.setVisibility(View.GONE);
				}else {
					String content = "每件送红包" + "<font color=\"#fa4d53\">" + goosBean.gift_money + "元</font>";
					redPacketContent.setText(Html.fromHtml(content));
				}
				
				//积分				
				if(Integer.valueOf(goosBean.goods_points) == 0){
					pointLabel.setVisibility(View.GONE);
					pointContent.setVisibility(View.GONE);
				}else{
					String content = "每件送" + "<font color=\"#ffba41\">" + goosBean.goods_points + "积分</font>";
					pointContent.setText(Html.fromHtml(content));
				}
				
				//满量优惠
				if(goosBean.buymore == null || goosBean.buymore.size() == 0){
					buyMoreLabel.setVisibility(View.GONE);
					buyMoreContent.setVisibility(View.GONE);
				}else{
					// Only the first buymore tier is shown: a limit of 10 and a price of 90 read
					// "满10件,每件90元". Both dialogs also price from this first tier.
					String content = "满" + goosBean.buymore.get(0).buymore_limit + "件,每件" + ""+ goosBean.buymore.get(0).buymore_price + "元";
					buyMoreContent.setText(Html.fromHtml(content));
				}
				
				//其他优惠
				if(TextUtils.isEmpty(goosBean.sales_info)){
					goodsSalesLabel.setVisibility(View.GONE);
					goodsSalesContent.setVisibility(View.GONE);
				}else{
					// The trimmed sales_info is shown; tapping it opens sales_info_url when that
					// is set.
					goodsSalesContent.setText(goosBean.sales_info.trim());
				}
				
				//当以上都为空的情况 则整体营销信息 模块不显示
				if(TextUtils.isEmpty(goosBean.sales_info) && Integer.valueOf(goosBean.goods_points) == 0 && Integer.valueOf(goosBean.gift_money )== 0 && (goosBean.buymore==null || goosBean.buymore.size() == 0)){
					// Reached only when all four promotion sources are empty: no sales_info, zero
					// points, zero gift money and no buymore tier.
					promotionView.setVisibility(View.GONE);
					promotionInfoLayout.setVisibility(View.GONE);
				}
				
				// seckill_state "2" prices from goods_price_box and any other state from
				// normal_price_box. This per-box value is what both dialogs multiply by the count.
				if(("2".equals(goosBean.seckill_state))){
					price = Float.valueOf(goosBean.goods_price_box);
				}else{
					price = Float.valueOf(goosBean.normal_price_box);
				}
				goodsVendor.setText(goosBean.store_name); // 供货商名字
				
				// Seconds since the epoch. It is compared directly with start_timestamp and
				// end_timestamp, so those are treated as seconds.
				long now = System.currentTimeMillis() / 1000l;
				// A non-empty end_timestamp shows the countdown area. States other than 1 and 2
				// show the ended label and start no timer.
				if (!TextUtils.isEmpty(goosBean.end_timestamp)) {
					timeLayout.setVisibility(View.VISIBLE);
					if (!"1".equals(goosBean.seckill_state)
							&& !"2".equals(goosBean.seckill_state)) {
						crazyTimeTv.setText("秒杀已结束：");
					} else {
						long start = Long.parseLong(goosBean.start_timestamp);
						long end = Long.parseLong(goosBean.end_timestamp);
						// redc counts seconds until the start and en counts seconds until the end.
						// Before the start, the timer counts down to the start; between start and
						// end, it counts down to the end. Once both are past, neither branch runs,
						// and the label and timer keep their layout state.
						long redc = start - now;
						long en = end - now;

						if (redc > 0) {
							crazyTimeTv.setText("距离秒杀开始还剩：");
							double hour, min, second;
							// Split into whole hours, minutes and seconds; for example, redc of
							// 3725 gives 1 h, 2 min and 5 s. The long divisions already truncate,
							// so the double holders only ever carry whole numbers.
							hour = redc / 3600l;
							min = redc % 3600l / 60l;
							second = redc % 3600l % 60l;
							timerView.setTime((int) hour, (int) min,
									(int) second);
							timerView.start(mhandler);

						} else if (redc <= 0 && en > 0) {
							crazyTimeTv.setText("距离秒杀结束还剩：");
							double hour, min, second;
							hour = en / 3600l;
							min = en % 3600l / 60l;
							second = en % 3600l % 60l;
							timerView.setTime((int) hour, (int) min,
									(int) second);
							timerView.start(mhandler);

						}
					}
				} else {
					timeLayout.setVisibility(View.GONE);
				}		
				brandName.setText(goosBean.goods_brand);																			
				goodsNameTV.setText(goosBean.goods_name);
				salesUnit.setText("件");//售卖单位						
				// An empty wine_type hides both the value and its title.
				if (TextUtils.isEmpty(goosBean.wine_type)) {								
					goodsWineType.setVisibility(View.GONE);
					wine_flavor_title_tv.setVisibility(View.GONE);	
				}else {
					goodsWineType.setText(goosBean.wine_type); 
				}			
				// An alcohol value of "0" or empty hides both the value and its title; any other
				// value is shown with 度 appended.
				if (("0".equals(goosBean.alco)) || (TextUtils.isEmpty(goosBean.alco))) {					
					goodsAlco.setVisibility(View.GONE);	
					wine_alcohol_title_tv.setVisibility(View.GONE);					
				}else {
					goodsAlco.setText(goosBean.alco+"度"); 	
				}			
				goodsCapacity.setText(goosBean.wine_capicity);	
				goodsIntro.setText(goosBean.goods_info); //商品描述	
				
				

			}
			break;
		case HttpGoodsDetailHandler.BUY_GOODS_DETAIL:
			// A purchase counts as done only with status 200 and a reply string of exactly "1". On
			// success the user goes to MainActivity's "me" page and this screen closes. On failure
			// the server's string is shown, if there is a reply.
			if (msg == null || msg.getWhat() != 200 || !"1".equals(msg.getStr())) {
				if (msg != null) {
					T.ss(msg.getStr());
				}
			} else {
				T.ss("购买成功");
				Intent go = new Intent(this, MainActivity.class);
				go.putExtra("ACTION_GO", "me");
				startActivity(go);
				finish();
			}			
			break;
		case HttpGoodsDetailHandler.ADD_CART_GOODS_DETAIL:
			// Add-to-cart replies show only failures. The cart dialog has already dismissed itself
			// and called finish when it sent the request.
			if (msg == null || msg.getWhat() != 200 || !"1".equals(msg.getStr())) {
				if (msg != null) {
					T.ss(msg.getStr());
				}
			}

			
			break;
		case HttpGoodsDetailHandler.ADD_FAVORITES_GOODS_DETAIL:
			// On success the favorite layouts swap, matching what the detail load sets from
			// is_fav.
			if (msg == null || msg.getWhat() != 200 || !"1".equals(msg.getStr())) {
				if (msg != null) {
					T.ss(msg.getStr());
				}
			} else {
				T.ss("收藏成功");			
				favoritesClickedLayout.setVisibility(View.VISIBLE);
				favouritesLayout.setVisibility(View.GONE);										
			}
			break;
		case HttpGoodsDetailHandler.DEL_FAVORITES_FAVO:
			// A removed favorite swaps the layouts back so the add layout shows again.
			if (msg == null || msg.getWhat() != 200 || !"1".equals(msg.getStr())) {
				if (msg != null) {
					T.ss(msg.getStr());
				}
			} else {
				T.ss("取消收藏");
				favoritesClickedLayout.setVisibility(View.GONE);
				favouritesLayout.setVisibility(View.VISIBLE);										
			}
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("unused")
	private void doHttp(int type) {

		// Every type sends the stored login_key. Each request goes to the service base URL plus
		// its act/op path, and the reply returns to onResultHandler under the id passed here. A
		// type outside 0 to 4 sends nothing but still shows the progress dialog.
		Map<String, String> params = new HashMap<String, String>();

		showProgressDialog("正在加载数据...");

		switch (type) {

		case 0:

			params.put("key", sp.getString("login_key"));

			// goods_id is read from the current intent, which onNewIntent replaces before calling
			// here.
			params.put("goods_id", getIntent().getStringExtra("goods_id"));
			params.put(PARA_MARKET_GOODS_SERIAL, scanId);
			httpGoodsDetailHandler.request(new LReqEntity(MApplication.get()
					.getAppServiceUrl()
					+ "index.php?act=member_goods&op=goods_detail", params), HttpGoodsDetailHandler.GET_GOODS_DETAIL);

			break;
		case 1:

			params.put("key", sp.getString("login_key"));
			// cart_id joins goods_id and the quantity with "|", so a quantity of 2 ends the value
			// in "|2"; ifcart is sent as 0.
			params.put("cart_id", goosBean.goods_id + "|" + buyNum);			
			params.put("ifcart", 0 + "");

			httpGoodsDetailHandler.request(new LReqEntity(MApplication.get()
					.getAppServiceUrl()
					+ "index.php?act=member_buy&op=buy", params), HttpGoodsDetailHandler.BUY_GOODS_DETAIL);
			HashMap<String, String> umap = new HashMap<String, String>();			
			umap.put("type", goosBean.goods_name);																	
			umap.put("quantity", buyNum +"");																						

			break;
		case 2:

			params.put("key", sp.getString("login_key"));
			params.put("goods_id", goosBean.goods_id);
			// buy_count is whatever the cart dialog's count view shows at the moment its button is
			// pressed.
			params.put("buy_count", textView.getText() + "");
			

			httpGoodsDetailHandler.request(new LReqEntity(MApplication.get()
					.getAppServiceUrl()
					+ "index.php?act=member_cart&op=cart_add", params), HttpGoodsDetailHandler.ADD_CART_GOODS_DETAIL);

			break;
		case 3:
			params.put("key", sp.getString("login_key"));
			params.put("goods_id", goosBean.goods_id);

			httpGoodsDetailHandler.request(new LReqEntity(MApplication.get()
					.getAppServiceUrl()
					+ "index.php?act=member_favorites&op=favorites_add",
					params), HttpGoodsDetailHandler.ADD_FAVORITES_GOODS_DETAIL);
			break;
		case 4:
			params.put("key", sp.getString("login_key"));
			// Removal sends goods_id under the fav_id key.
			params.put("fav_id", goosBean.goods_id);

			httpGoodsDetailHandler.request(new LReqEntity(MApplication.get()
					.getAppServiceUrl()
					+ "index.php?act=member_favorites&op=favorites_del", params), HttpGoodsDetailHandler.DEL_FAVORITES_FAVO);
			break;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		// The favorited layout is visible when the item is already a favorite, so its click
		// removes it (type 4); the plain layout adds it (type 3).
		case R.id.favorites_clicked_layout:
			StatService.onEvent(getApplicationContext(), "gdfavo",
			"商品详情收藏", 1);
			doHttp(4);
			break;	
		case R.id.favorites_layout:			
			doHttp(3);
			break;		
		case R.id.communication_layout:	
			StatService.onEvent(getApplicationContext(), "chart",
			"商品详情客服", 1);					
			// Both chat entries pass store_id, but only this one also passes store_name.
			Intent chatintent = new Intent(this, ChartActivity.class);
			chatintent.putExtra("store_id", goosBean.store_id);
			chatintent.putExtra("store_name", goosBean.store_name);
			startActivity(chatintent);					
			break;
		case R.id.chart_btn:
			Intent intent = new Intent(this, ChartActivity.class);
			intent.putExtra("store_id", goosBean.store_id);
			startActivity(intent);
			break;
		case R.id.buy_btn:
			StatService.onEvent(getApplicationContext(), "singlebuy",
			"商品详情购买", 1);
			showBuyDialog();
			break;
		case R.id.add_cart_btn:
			StatService.onEvent(getApplicationContext(), "gdcart",
			"商品详情加入购物车", 1);						
			showAdd2CartSuccessDialogNew();						
			break;
		case R.id.other_promotion_content_tv:
			// ACTION_VIEW on the parsed URL leaves the choice of app to the system; an empty URL
			// does nothing.
			if(!TextUtils.isEmpty(goosBean.sales_info_url)){
				Uri uri = Uri.parse(goosBean.sales_info_url);
				Intent urlintent =new Intent(Intent.ACTION_VIEW,uri);
				startActivity(urlintent);
			}
			
			break;
		case R.id.goods_detail_vendor_layout:
			StatService.onEvent(getApplicationContext(), "gdstore",
			"商品详情进入店铺", 1);					
			// Opens the supplier's store page with store_id.
			Intent intent1 = new Intent(this, StorePageActivity.class);
			intent1.putExtra("store_id", goosBean.store_id);
			startActivity(intent1);
			break;

		// The buy dialog's +/- buttons set this activity as their listener and reach these two
		// cases. The cart dialog gives its buttons of the same ids their own listeners. Here the
		// count never drops below 1, and each setText fires the buy dialog's watcher, which
		// reprices.
		case R.id.cart_goods_num_reduction:
			if (buyNum > 1) {
				buyNum--;
				numTv.setText(String.valueOf(buyNum));
			}
			break;

		case R.id.cart_goods_num_add:
			numTv.setText(String.valueOf(++buyNum));
			break;
		case R.id.title_left:
			refush();
			break;
		}
	}

	/**
	 * A non-empty fatheract extra means the screen leads back to FavoritesActivity. fatherAct is
	 * cleared, the favorites screen opens and this one finishes. Without that extra the screen
	 * simply finishes.
	 */
	private void refush() {
		if (!TextUtils.isEmpty(fatherAct)) {
			fatherAct = "";
			Intent intent = new Intent(this, FavoritesActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	public void showBuyDialog() {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_goods_buy, null);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The dialog view is 100 px narrower than the screen. Display.getWidth is deprecated,
		// which the suppression on this method covers.
		int width = wm.getDefaultDisplay().getWidth();

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width - 100,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		view.setLayoutParams(params);
		priceTv = (TextView) view.findViewById(R.id.cart_goods_price);
		titleTv = (TextView) view.findViewById(R.id.dialog_title);
		
		titleTv.setText(goosBean.goods_name);
		// The unit price is rounded half up to two places and its trailing zeros are stripped.
		// toPlainString keeps 100 as "100" rather than "1E+2", and 12.5 shows as "12.5".
		allPrice = new BigDecimal(price).setScale(
				2,
				BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
		priceTv.setText("价格:￥" + allPrice + "元/件");
		priceTv.setText(Html
				.fromHtml("<font color=#686868>价格:￥</font>"
						+ "<font color=#ED323F>"
						+ allPrice
						+ "</font>元/件"));

		numTv = (EditText) view.findViewById(R.id.cart_goods_num);
		allpriceTv = (TextView) view.findViewById(R.id.cart_goods_all_price);

		// Until the count is first edited, the total shows price as the float's own string, such
		// as 100.0 for a price of 100, not the rounded form.
		allpriceTv.setText(Html
				.fromHtml("<font color=#686868>总价:￥</font>"
						+ "<font color=#ED323F>"
						+ price
						+ "</font>元"));				
																							
		// The starting count is set before the watcher is added, so filling it in does not trigger
		// a reprice.
		numTv.setText(""+buyNum);
		numTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field counts as 0. A value that is not an int, such as one too large for
				// one, leaves the total as it was.
				if(TextUtils.isEmpty(numTv.getText().toString())){
					buyNum=0;
				}else{
					try {
						buyNum = Integer.parseInt(numTv.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
				}
				// Once the count reaches the first tier's buymore_limit, the tier price replaces
				// the unit price in both the total and the price line. For example, a limit of 10,
				// a tier price of 90 and a count of 12 give 90 × 12 = 1080. Below the limit the
				// total is price × count; with no tier the price line is not touched.
				if (goosBean.buymore != null && goosBean.buymore.size() != 0) {
					if (Integer
							.parseInt(goosBean.buymore.get(0).buymore_limit) <= buyNum) {
						Float msprice = Float
								.parseFloat(goosBean.buymore.get(0).buymore_price);
						allPrice = new BigDecimal(
								msprice * buyNum).setScale(
								2,
								BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();

						
						
						
							priceTv.setText(Html
									.fromHtml("<font color=#686868>价格:￥</font>"
											+ "<font color=#ED323F>"
											+ msprice + "</font>元/件"));
							
						
					} else {
						allPrice = new BigDecimal(price * buyNum)
								.setScale(
										2,
										BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
						priceTv.setText(Html
								.fromHtml("<font color=#686868>价格:￥</font>"
										+ "<font color=#ED323F>"
										+ price
										+ "</font>元/件"));						
					}
				} else {
					allPrice= new BigDecimal(
							price * buyNum)
							.setScale(
									2,
									BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
				}
				allpriceTv.setText(Html
						.fromHtml("<font color=#686868>总价:￥</font>"
								+ "<font color=#ED323F>"
								+ allPrice
								+ "</font>元"));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ImageButton add, reduction;
		add = (ImageButton) view.findViewById(R.id.cart_goods_num_add);
		reduction = (ImageButton) view
				.findViewById(R.id.cart_goods_num_reduction);
		add.setOnClickListener(this);
		reduction.setOnClickListener(this);

		// The confirm button validates the input and opens order confirmation. Both buttons reset
		// buyNum to 1 for the next opening.
		dialog = new CommonDialog(this, getLocalClassName(), 100);
		dialog.setTitle(null);
		dialog.addSelfView(view);
		dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {

			@Override
			public void onBtnClicked() {
				checkInfo();
				buyNum = 1;
			}

			// Checks run in order and stop at the first failure. The typed count must parse, and
			// empty counts as 0. It must not exceed uper_limit, and the stored points must reach
			// point_limit unless that limit is 0. The text must be neither empty nor "0". Example:
			// with uper_limit "5", a typed 6 stops at the limit toast.
			private void checkInfo() {
				// This local count shadows the field, so validation works from the typed text
				// rather than from buyNum.
				int buyNum = 0;
				String point = sp.getString("points");
				int totalPoint = 0;

				if (!TextUtils.isEmpty(numTv.getText().toString())) {
					try {
						buyNum = Integer.parseInt(numTv.getText().toString());
					} catch (NumberFormatException e) {
						T.ss("数量有误");
						return;
					}
				}
				if (!TextUtils.isEmpty(goosBean.uper_limit)) {
					int numLimit = Integer.parseInt(goosBean.uper_limit);
					if (buyNum > numLimit) {
						T.ss("该商品只可以购买" + numLimit + "件");
						return;
					}
				}

				if (!TextUtils.isEmpty(point)) {
					totalPoint = Integer.parseInt(point);
				}
				if (!TextUtils.isEmpty(goosBean.point_limit)) {
					int pointLimit = Integer.parseInt(goosBean.point_limit);
					if (totalPoint < pointLimit && pointLimit != 0) {
						T.ss("该商品购买最少需要积分" + pointLimit);
						return;
					}
				}

				if (TextUtils.isEmpty(numTv.getText().toString())
						|| "0".equals(numTv.getText().toString())) {
					T.ss("数量有误");
				} else {
					// The count travels in the bean as order_num. seckill_state "2" also flags the
					// order as a seckill through the is_crazy extra.
					goosBean.order_num = "" + buyNum;
					Intent intent = new Intent(GoodsDetailActivity.this,
							ConfirmOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods_bean",
					goosBean);
					intent.putExtras(bundle);
					if ("2".equals(goosBean.seckill_state)) {
						intent.putExtra("is_crazy", "seckill");
					}
					startActivity(intent);
				}

			}
		}, "确认下单");

		dialog.setCancleButton(new CommonDialog.BtnClickedListener() {

			@Override
			public void onBtnClicked() {
				buyNum = 1;
			}
		}, "取消");
		dialog.showDialog();

	}
	
	private void showAdd2CartSuccessDialogNew() {
		// Each opening restarts the cart count at 1 and shows price × 1 as the total, rounded as
		// in the buy dialog.
		cartbuyNum=1;
			View contentView = LayoutInflater.from(this).inflate(R.layout.layout_add_cart_success, null);
		
			textView = (TextView)contentView.findViewById(R.id.cart_goods_num);
			cartAllPriceTv = (TextView) contentView.findViewById(R.id.cart_all_price);
			ImageButton addCart = (ImageButton)contentView.findViewById(R.id.cart_goods_num_add);
			ImageButton redCart = (ImageButton)contentView.findViewById(R.id.cart_goods_num_reduction);						
			
			cartAllPrice = new BigDecimal(price*cartbuyNum).setScale(2,
			BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
			cartAllPriceTv.setText(Html
			.fromHtml("<font color=#686868>总价:￥</font>"
					+ "<font color=#ED323F>"
					+ cartAllPrice
					+ "</font>元"));																		
			
			// The watcher prices from cartbuyNum, not from the text. The +/- listeners update
			// cartbuyNum before calling setText, so each press is priced with the new count. Tier
			// pricing matches the buy dialog: at or above the first tier's limit, the tier price
			// is used.
			textView.addTextChangedListener(new  TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int arg1,
							int arg2, int arg3) {
						if (goosBean.buymore != null && goosBean.buymore.size() != 0) {
							if (Integer
									.parseInt(goosBean.buymore.get(0).buymore_limit) <= cartbuyNum) {
								Float msprice = Float
										.parseFloat(goosBean.buymore.get(0).buymore_price);
								cartAllPrice = new BigDecimal(
										msprice * cartbuyNum).setScale(
										2,
										BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
							} else {
								cartAllPrice= new BigDecimal(price * cartbuyNum)
										.setScale(
												2,
												BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
							}
						} else {
							cartAllPrice = new BigDecimal(
									price * cartbuyNum)
									.setScale(
											2,
											BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
								}
						cartAllPriceTv.setText(Html
								.fromHtml("<font color=#686868>总价:￥</font>"
										+ "<font color=#ED323F>"
										+ cartAllPrice
										+ "</font>元"));							
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
			
			// An empty count is treated as 0 before parsing. The count stops at 999, so 998
			// becomes 999 and further presses leave it there.
			addCart.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(textView.getText().toString())){
						textView.setText("0");
						}							
					cartbuyNum=Integer.valueOf(textView.getText().toString());
					if(cartbuyNum != 999){
						textView.setText(String.valueOf(++cartbuyNum));				
						}
					
				}
			});
			// An empty count is left unchanged; otherwise the count falls by one but not below 1.
			redCart.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(textView.getText().toString())){
						cartbuyNum=Integer.valueOf(textView.getText().toString());
						if(cartbuyNum >1){
						textView.setText(String.valueOf(--cartbuyNum));
						}
					}
					
				}
			});					
	
			// Both buttons dismiss the dialog, send the add-to-cart request with the shown count
			// and finish this screen. The second button also opens ModifyMainActivity with
			// ACTION_GO "购物车" first.
			add2CartSuccessDialog = new PromptDialog.Builder(this)
	        .setView(contentView)							        				        
	        .setButton1("继续逛逛",
				new PromptDialog.OnClickListener() {
					
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();									
						doHttp(2);																									
						finish();
					}
				})
			.setButton2("去购物车查看",
				new PromptDialog.OnClickListener() {
					
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();									
						doHttp(2);															
						Intent go = new Intent(GoodsDetailActivity.this,
								ModifyMainActivity.class);
						go.putExtra("ACTION_GO", "购物车");
						startActivity(go);
						finish();
					}
				})
			.show();																						
			
	}

	/**
	 * Text-only variant built on CommonDialog. Both buttons send add-to-cart with the count in
	 * textView, so that view must come from an earlier cart dialog. The cancel-side button opens
	 * MainActivity with ACTION_GO "cart".
	 */
	private void showAdd2CartSuccessDialog() {

		dialog = new CommonDialog(this, getLocalClassName(), 100);
		dialog.setTitle("    成功加入购物车    \n      您可以去购物车结算      ");
		dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {

			@Override
			public void onBtnClicked() {
				doHttp(2);
				finish();
			}
		}, "继续逛逛");
		dialog.setCancleButton(new CommonDialog.BtnClickedListener() {

			@Override
			public void onBtnClicked() {
				doHttp(2);
				Intent go = new Intent(GoodsDetailActivity.this,
						MainActivity.class);
				go.putExtra("ACTION_GO", "cart");
				startActivity(go);
				finish();
			}
		}, "去购物车查看");
		dialog.showDialog();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs refush. The method returns false for every key and does not call super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			refush();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this page's resume to StatService, paired with the onPause report below.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
