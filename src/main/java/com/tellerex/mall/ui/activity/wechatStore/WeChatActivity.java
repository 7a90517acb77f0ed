/*
 * Runs the store home screen: it decides from a cached store name whether to show the dashboard or
 * first ask the server whether the user's store application was approved. storeOrRegister drives
 * the flow: request 11 comes back as CHECK_STORE into checkEmpty, request 0 comes back as GET_INFO
 * into init, and request 10 (from the "open store" button) comes back as OPEN_STORE. The shared
 * preferences hold login_key, wechat_name and wechat_url. The dashboard request needs wechat_url,
 * so checkEmpty must store it before calling doHttp(0). Tapping a to-do tile opens the order or
 * goods list with a status filter.
 */
package com.tellerex.mall.ui.activity.wechatStore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.WeChatStoreBean;
import com.tellerex.mall.bean.WechatCheckBean;
import com.tellerex.mall.handler.HttpWeChatStoreHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.activity.WechatIntroduceActivity;
import com.tellerex.mall.ui.custom.verticalScrollView.DefinedScrollView;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class WeChatActivity extends LActivity implements View.OnClickListener {

	private LinearLayout emptyPage;
	private ScrollView mainPage;
	
	//待办
	private RelativeLayout todayOrderLayout, payBackLayout, waitPayLayout, sellingLayout, waitSendLayout, waitCloseLayout;
	//已办
	private RelativeLayout monthInterLayout, allInterLayout, monthDealLayout, allDealLayout;
	
	//待办数量
	private TextView todayOrder, payBack, waitPay, selling, waitSend, waitClose;
	//已办数量
	private TextView monthInter, allInter, monthDeal, allDeal;
	
	/**
	 * Never read or written in the shown code; each order screen gets its status string directly
	 * from onClick instead.
	 */
	private String orderStatus = "";
	
	private WeChatStoreBean dataBean;
	private String askfor ;
	private LSharePreference sp;
	private HttpWeChatStoreHandler httpWeChatStoreHandler;
	private TitleBar titleBar;
	
	private String wechatName;
	private WechatCheckBean checkBean;
	
	
	/**
	 * Two-page pager shown to users without an approved store; it is rebuilt by setupView and
	 * holds the "open store" button.
	 */
	private DefinedScrollView verticalScrollView;
	private TextView openWechatStore;//立即开启微店
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams param;
	private LinearLayout mLinearLayout;
	
	/**
	 * Order matters: sp and the handler must exist before initView, and the title bar must exist
	 * before it too, because initView ends in storeOrRegister, which reads preferences, sets the
	 * title and sends a request.
	 */
	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.we_chart_store_fragment);
		
		sp = LSharePreference.getInstance(this);
		httpWeChatStoreHandler = new HttpWeChatStoreHandler(this);
		initTitleBar();
		initView();
	}
	
	/**
	 * 微店申请审核是否通过查询及微店内容查询
	 * */
	private void storeOrRegister(){
		// A non-empty cached name means an approved store was seen before, so the approval check
		// is skipped and the dashboard loads at once.
		wechatName = sp.getString("wechat_name");
		askfor = sp.getString("wechat_register");
		if(TextUtils.isEmpty(wechatName)){
			// The main page stays hidden until CHECK_STORE answers; checkEmpty then chooses which
			// view to show.
			mainPage.setVisibility(View.GONE);
			doHttp(11);
		}else{
			mainPage.setVisibility(View.VISIBLE);
			emptyPage.setVisibility(View.GONE);
			verticalScrollView.setVisibility(View.GONE);
			titleBar.setTitle("我的微店-" + wechatName);
			doHttp(0);
		}
		
	}
	
	private void initView() {
		mainPage = (ScrollView) findViewById(R.id.wechat_main_page);
		emptyPage = (LinearLayout) findViewById(R.id.wechat_empty);
		//待处理
		todayOrder = (TextView) findViewById(R.id.wechat_today_order_num);
		payBack = (TextView) findViewById(R.id.wechat_pay_back_ing);
		waitPay = (TextView) findViewById(R.id.wechat_wait_pay);
		selling = (TextView) findViewById(R.id.wechat_selling);
		waitSend = (TextView) findViewById(R.id.wechat_send);
		waitClose = (TextView) findViewById(R.id.wechat_wait_close);
		//已处理
		monthInter = (TextView) findViewById(R.id.wechat_month_interview);
		allInter = (TextView) findViewById(R.id.wechat_all_interview);
		monthDeal = (TextView) findViewById(R.id.wechat_month_deal);
		allDeal = (TextView) findViewById(R.id.wechat_all_deal);
		
		//待处理
		todayOrderLayout = (RelativeLayout) findViewById(R.id.wechat_today_order_num_layout);
		payBackLayout = (RelativeLayout) findViewById(R.id.wechat_pay_back_ing_layout);
		waitPayLayout = (RelativeLayout) findViewById(R.id.wechat_wait_pay_layout);
		sellingLayout = (RelativeLayout) findViewById(R.id.wechat_selling_layout);
		waitSendLayout = (RelativeLayout) findViewById(R.id.wechat_send_layout);
		waitCloseLayout = (RelativeLayout) findViewById(R.id.wechat_wait_close_layout);
		//已处理
		monthInterLayout = (RelativeLayout) findViewById(R.id.wechat_month_interview_layout);
		allInterLayout = (RelativeLayout) findViewById(R.id.wechat_all_interview_layout);
		monthDealLayout = (RelativeLayout) findViewById(R.id.wechat_month_deal_layout);
		allDealLayout = (RelativeLayout) findViewById(R.id.wechat_all_deal_layout);
		
		verticalScrollView = (DefinedScrollView) findViewById(R.id.definedview);
		
		todayOrderLayout.setOnClickListener(this);
		payBackLayout.setOnClickListener(this);
		waitPayLayout.setOnClickListener(this);
		sellingLayout.setOnClickListener(this);
		waitSendLayout.setOnClickListener(this);
		waitCloseLayout.setOnClickListener(this);
		monthInterLayout.setOnClickListener(this);
		allInterLayout.setOnClickListener(this);
		monthDealLayout.setOnClickListener(this);
		allDealLayout.setOnClickListener(this);
		
		// Runs last so that every view field it toggles is already bound.
		storeOrRegister();
	}
	
	private void initTitleBar() {
		// Guard keeps the title bar from being built twice if this is ever called again.
		if(titleBar==null){
			titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
			titleBar.setTitle("我的微店");
			titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
			titleBar.initRightBtn(null, R.drawable.ic_introduc, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatService.onEvent(getApplicationContext(), "wdjs", "微店介绍", 1);
						jump2Activity(WechatIntroduceActivity.class);
					}
				});
		}
		
	}
	
	/**
	 * 跳转
	 * */
	private void jump2Activity(Class clz) {
		Intent intent = new Intent();
		intent.setClass(this, clz);
		startActivity(intent);
	}
	
	/**
	 * 数据请求
	 * */
	private void doHttp(int requestid) {
		// Every call shows the dialog, and onResultHandler dismisses it when any result arrives.
		showProgressDialog("加载中");
		Map<String, String> params = new HashMap<String, String>();
		switch (requestid) {
		// Requests 10 and 11 go to the app's main service URL; request 0 goes to the store's own
		// URL, which is cached in preferences.
		case 10:// 微店申请
			params.put("key", sp.getString("login_key"));
			httpWeChatStoreHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=weichat&op=askfor", params), HttpWeChatStoreHandler.OPEN_STORE);
			break;
		case 11://微店申请是否通过审核
			params.put("key", sp.getString("login_key"));
			httpWeChatStoreHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=weichat&op=applied", params), HttpWeChatStoreHandler.CHECK_STORE);
			break;
		case 0://微店首页数据
			params.put("key", sp.getString("login_key"));
			// If wechat_url has never been stored, the URL is built from whatever getString
			// returns for a missing key.
			httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url") + "index.php/Api/Myshop", params), HttpWeChatStoreHandler.GET_INFO);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		// Only the open-store button and the six to-do tiles have cases; any other id, including
		// the four statistics tiles, falls to default and does nothing.
		switch (view.getId()) {
		case R.id.open_wechat_store:// 立即开启微店
			doHttp(10);//微店申请
			break;
		case R.id.wechat_today_order_num_layout:// 今日订单
			JumpIntent(WeChatOrderActivity.class,"today");
			break;
		case R.id.wechat_pay_back_ing_layout:// 退款中
			JumpIntent(WeChatOrderActivity.class,"7");
			break;
		case R.id.wechat_wait_pay_layout:// 待付款
			JumpIntent(WeChatOrderActivity.class,"1");
			break;
		case R.id.wechat_selling_layout:// 上架中商品
			// The empty status makes JumpIntent add no extra for the goods list.
			JumpIntent(WechatSellingActivity.class,"");
			break;
		case R.id.wechat_send_layout:// 待发货
			JumpIntent(WeChatOrderActivity.class,"2");
			break;
		case R.id.wechat_wait_close_layout:// 待关闭
			JumpIntent(WeChatOrderActivity.class,"4");
			break;
		default:
			break;
		}
	}
	
	private void JumpIntent(Class<?> clas,String orderSta) {
		Intent intent = new Intent(WeChatActivity.this, clas);
		// An empty or null status adds no "orderStatus" extra, so the target screen reads null for
		// it.
		if(!TextUtils.isEmpty(orderSta)){
			intent.putExtra("orderStatus", orderSta);
		}
		
		startActivity(intent);
	}
	
	/**
	 * 数据请求结果处理
	 * */
	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// The dialog is dismissed before the result is checked, so it closes on failures too.
		dismissProgressDialog();
		super.onResultHandler(msg, requestId);
		switch (requestId) {
		case HttpWeChatStoreHandler.GET_INFO://微店首页
			// On a failed GET_INFO or CHECK_STORE nothing is shown to the user and the views stay
			// as they were.
			if (msg != null && msg.getWhat() == 200) {
				dataBean = (WeChatStoreBean) msg.getObj();
				init(dataBean);
			}
			break;
		case HttpWeChatStoreHandler.OPEN_STORE://微店申请
			if (msg != null && msg.getWhat() == 200) {
				// The server answers in the message string: "1" means the application was accepted
				// for review and "2" means one already exists. Other strings with 200 change
				// nothing.
				if("1".equals(msg.getStr())){
					T.ss("申请成功，请等待审核");
					mainPage.setVisibility(View.GONE);
					emptyPage.setVisibility(View.VISIBLE);
					verticalScrollView.setVisibility(View.GONE);
					// Rebuilds the pager pages even though the pager itself was just hidden.
					setupView();
				}else if("2".equals(msg.getStr())){
					T.ss("您已申请，请勿重复申请");
					verticalScrollView.setVisibility(View.GONE);
					emptyPage.setVisibility(View.VISIBLE);
				}
				
			} else if (msg != null) {
				// Non-200 replies show the server's own message text.
				T.ss(msg.getStr());
			}
			break;
		case HttpWeChatStoreHandler.CHECK_STORE://微店审核状态
			if (msg != null && msg.getWhat() == 200) {
				checkBean = (WechatCheckBean) msg.getObj();
				checkEmpty(checkBean);
			}
			break;
			
		default:
			break;
		}
		
	}
	
	private void checkEmpty(WechatCheckBean bean){
		// Status "1": the name and URL are cached first, so the next storeOrRegister skips the
		// check and doHttp(0) below finds the URL.
		if("1".equals(bean.status)){
			sp.setString("wechat_name", bean.weichat_name);
			sp.setString("wechat_url", bean.weichat_url);
			wechatName = bean.weichat_name;
			mainPage.setVisibility(View.VISIBLE);
			emptyPage.setVisibility(View.GONE);
			verticalScrollView.setVisibility(View.GONE);
			titleBar.setTitle("我的微店-" + wechatName);
			doHttp(0);
		}else if("0".equals(bean.status)){
			setupView();
			emptyPage.setVisibility(View.GONE);
			verticalScrollView.setVisibility(View.VISIBLE);
		}else if("2".equals(bean.status)){
			emptyPage.setVisibility(View.VISIBLE);
			verticalScrollView.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Copies the bean's string fields straight into the counters with no formatting; each TextView
	 * shows exactly what the server sent.
	 */
	private void init(WeChatStoreBean bean) {
		//待办初始化
		todayOrder.setText(bean.today_orders);
		payBack.setText(bean.refund_orders);
		waitPay.setText(bean.pay_orders);
		selling.setText(bean.goods);
		waitSend.setText(bean.delivery_orders);
		waitClose.setText(bean.complete_orders);
		//已处理初始化 
		monthInter.setText(bean.month_users);
		allInter.setText(bean.total_users);
		
		monthDeal.setText(bean.month_money);
		allDeal.setText(bean.total_money);
		
	}
	
	/**
	 * 重新查询微店状态并刷新页面数据
	 * */
	public void refresh(){
		storeOrRegister();
	}
	
	private void setupView() {
		int pageCount = 2;
		// Clearing first keeps repeated calls (after a check and again after applying) from
		// stacking extra pages.
		verticalScrollView.removeAllViews();

		// Page 0 is plain content; page 1 also carries the open-store button, whose click reaches
		// onClick and sends request 10.
		for (int i = 0; i < pageCount; i++) {
			param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			inflater = getLayoutInflater();
			if (i == 0) {
				View addview = inflater.inflate(R.layout.activity_wechat_first, null);
				mLinearLayout = new LinearLayout(this);
				mLinearLayout.addView(addview, param);
				verticalScrollView.addView(mLinearLayout);
			} else {
				View addview = inflater.inflate(R.layout.activity_wechat_second, null);
				mLinearLayout = new LinearLayout(this);
				mLinearLayout.addView(addview, param);
				verticalScrollView.addView(mLinearLayout);
				
				openWechatStore = (TextView) addview.findViewById(R.id.open_wechat_store);
				openWechatStore.setOnClickListener(this);
			}
		}
		
		// The listener ignores page changes; it is set only so the pager has one.
		verticalScrollView.setPageListener(new DefinedScrollView.PageListener() {

			@Override
			public void page(int page) {
			}
		});
	}
}
