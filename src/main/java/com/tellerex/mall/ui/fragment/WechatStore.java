/*
 * Shows a micro-store dashboard or a store application flow, chosen from cached preferences and
 * server replies. After the activity is created it builds the title bar, binds the views and calls
 * storeOrRegister. With a cached store name it shows the main page and asks for the dashboard
 * figures (request 0); without one it asks the server whether the user has applied (request 11).
 * Replies arrive in onResultHandler, keyed by the handler's request constants. Depending on the
 * reply it fills the ten counters, caches the store name and URL before fetching figures, or
 * switches between the two-page application pager and the waiting-for-review page.
 */
package com.tellerex.mall.ui.fragment;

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

import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.WeChatStoreBean;
import com.tellerex.mall.bean.WechatCheckBean;
import com.tellerex.mall.handler.HttpWeChatStoreHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.activity.wechatStore.WeChatOrderActivity;
import com.tellerex.mall.ui.activity.wechatStore.WechatSellingActivity;
import com.tellerex.mall.ui.custom.verticalScrollView.DefinedScrollView;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信电子商城
 * 
 */
public class WechatStore extends LFragment implements View.OnClickListener {

	private TextView todayOrder;
	private TextView payBack;
	private TextView waitPay;
	private TextView selling;
	private TextView waitSend;
	private TextView waitClose;
	private TextView monthInter;
	private TextView allInter;
	private TextView monthDeal;
	private TextView allDeal;

	private RelativeLayout todayOrderLayout;
	private RelativeLayout payBackLayout;
	private RelativeLayout waitPayLayout;
	private RelativeLayout sellingLayout;
	private RelativeLayout waitSendLayout;
	private RelativeLayout waitCloseLayout;
	private RelativeLayout monthInterLayout;
	private RelativeLayout allInterLayout;
	private RelativeLayout monthDealLayout;
	private RelativeLayout allDealLayout;
	
	private ScrollView mainPage;
	private LinearLayout emptyPage;
	
	private TitleBar titleBar;

	private WeChatStoreBean dataBean;
	private HttpWeChatStoreHandler httpWeChatStoreHandler;
	private WechatCheckBean checkBean;
	/**
	 * Preference store holding login_key, wechat_name and wechat_url; checkEmpty writes the last
	 * two, and storeOrRegister and doHttp read them.
	 */
	private LSharePreference sp;
	private String wechatName;
	private String askfor;
	private String orderStatus = "";

	private TextView openWechatStore;// 申请微店的按钮

	private LinearLayout.LayoutParams param;
	private LayoutInflater inflater = null;
	private LinearLayout mLinearLayout;
	private DefinedScrollView verticalScrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.we_chart_store_fragment,
				container, false);
	}

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// sp and the title bar must exist before initView, because initView ends in
		// storeOrRegister, which reads sp and may set the title.
		sp = LSharePreference.getInstance(mActivity);
		httpWeChatStoreHandler = new HttpWeChatStoreHandler(this);
		initTitleBar();
		initView();
	}
	/**
	 * 决定开启哪个view
	 */
	private void storeOrRegister(){
		// An empty or missing wechat_name means no approved store has been cached yet, so the
		// check request decides which page appears.
		wechatName=sp.getString("wechat_name");
		askfor = sp.getString("wechat_register");
		if(TextUtils.isEmpty(wechatName)){
			// Only the main page is hidden here; the empty page and the pager keep their state
			// until the CHECK_STORE reply arrives.
			mainPage.setVisibility(View.GONE);
			doHttp(11);
		}else {
			//有微店名称即默认已申请
			mainPage.setVisibility(View.VISIBLE);
			emptyPage.setVisibility(View.GONE);
			verticalScrollView.setVisibility(View.GONE);
			titleBar.setTitle("我的微店-"+wechatName);
			doHttp(0);
		}
	}

	private void initView() {
		// Views are found through the activity, which works because onActivityCreated runs after
		// this fragment's view is attached.
		mainPage = (ScrollView) mActivity.findViewById(R.id.wechat_main_page);
		emptyPage= (LinearLayout) mActivity.findViewById(R.id.wechat_empty);
		
		todayOrder = (TextView) mActivity
				.findViewById(R.id.wechat_today_order_num);
		payBack = (TextView) mActivity.findViewById(R.id.wechat_pay_back_ing);
		waitPay = (TextView) mActivity.findViewById(R.id.wechat_wait_pay);
		selling = (TextView) mActivity.findViewById(R.id.wechat_selling);
		waitSend = (TextView) mActivity.findViewById(R.id.wechat_send);
		waitClose = (TextView) mActivity.findViewById(R.id.wechat_wait_close);
		monthInter = (TextView) mActivity
				.findViewById(R.id.wechat_month_interview);
		allInter = (TextView) mActivity.findViewById(R.id.wechat_all_interview);
		monthDeal = (TextView) mActivity.findViewById(R.id.wechat_month_deal);
		allDeal = (TextView) mActivity.findViewById(R.id.wechat_all_deal);

		todayOrderLayout = (RelativeLayout) mActivity
				.findViewById(R.id.wechat_today_order_num_layout);
		payBackLayout = (RelativeLayout) mActivity
				.findViewById(R.id.wechat_pay_back_ing_layout);
		waitPayLayout = (RelativeLayout) mActivity
				.findViewById(R.id.wechat_wait_pay_layout);
		sellingLayout = (RelativeLayout) mActivity
				.findViewById(R.id.wechat_selling_layout);
		waitSendLayout = (RelativeLayout) mActivity
				.findViewById(R.id.wechat_send_layout);
		waitCloseLayout = (RelativeLayout) mActivity
				.findViewById(R.id.wechat_wait_close_layout);
		monthInterLayout = (RelativeLayout) mActivity
				.findViewById(R.id.wechat_month_interview_layout);
		allInterLayout = (RelativeLayout) mActivity
				.findViewById(R.id.wechat_all_interview_layout);
		monthDealLayout = (RelativeLayout) mActivity
				.findViewById(R.id.wechat_month_deal_layout);
		allDealLayout = (RelativeLayout) mActivity
				.findViewById(R.id.wechat_all_deal_layout);
		verticalScrollView=(DefinedScrollView) mActivity.findViewById(R.id.definedview);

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
		
		// Runs last because it touches mainPage, emptyPage, verticalScrollView and titleBar, which
		// must already be bound.
		storeOrRegister();
	}

	 private void initTitleBar() {
	        // The null check means a repeated call keeps the existing TitleBar and its current
	        // title.
	        if (titleBar == null) {
	            titleBar = new TitleBar(mActivity,getView());
	            titleBar.setTitle("我的微店");
	        }
	    }
	
	/**
	 * Each request sends the stored login key. The progress dialog opened here is closed at the
	 * top of onResultHandler.
	 */
	private void doHttp(int requestid) {
		showProgressDialog("加载中");
		Map<String, String> params = new HashMap<String, String>();
		switch (requestid) {
		case 0:
			params.put("key", sp.getString("login_key"));
			// The figures endpoint is built on the cached wechat_url, not on the app service URL,
			// so request 0 depends on a URL saved by checkEmpty.
			httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url")+"index.php/Api/Myshop", params), HttpWeChatStoreHandler.GET_INFO);
			break;
		case 10://申请微店
			params.put("key", sp.getString("login_key"));
			httpWeChatStoreHandler.request(new LReqEntity(
					MApplication.get().getAppServiceUrl() +"index.php?act=weichat&op=askfor",
					params), HttpWeChatStoreHandler.OPEN_STORE);
			break;
		case 11://微店检查
			params.put("key", sp.getString("login_key"));
			httpWeChatStoreHandler.request(new LReqEntity(
					MApplication.get().getAppServiceUrl() +"index.php?act=weichat&op=applied",
					params), HttpWeChatStoreHandler.CHECK_STORE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.open_wechat_store:// 申请微店
			doHttp(10);
			break;
			case R.id.wechat_today_order_num_layout:// 今日订单
			// "today" and the numeric codes are passed as the orderStatus extra of
			// WeChatOrderActivity; the selling case passes an empty string, so JumpIntent adds no
			// extra.
			JumpIntent(WeChatOrderActivity.class, "today");
			break;
		case R.id.wechat_pay_back_ing_layout:// 退款中
			JumpIntent(WeChatOrderActivity.class, "7");
			break;
		case R.id.wechat_wait_pay_layout:// 待付款
			JumpIntent(WeChatOrderActivity.class, "1");
			break;
		case R.id.wechat_selling_layout:// 出售中
			JumpIntent(WechatSellingActivity.class,"");
			break;
		case R.id.wechat_send_layout:// 待发货
			JumpIntent(WeChatOrderActivity.class, "2");
				break;
		case R.id.wechat_wait_close_layout:// 待成交
			JumpIntent(WeChatOrderActivity.class, "4");
			break;
		default:
			break;
		}
	}

	private void JumpIntent(Class<?> clas,String orderSta) {
		Intent intent = new Intent(mActivity,
				clas);
		// With an empty status the intent carries no orderStatus key at all, rather than an empty
		// value.
		if(!TextUtils.isEmpty(orderSta)){
			intent.putExtra("orderStatus", orderSta);
		}
		startActivity(intent);
	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// The dialog is dismissed before any check, so it also closes for a null message or a
		// non-200 reply.
		dismissProgressDialog();
		super.onResultHandler(msg, requestId);
		switch (requestId) {
		case HttpWeChatStoreHandler.GET_INFO:
			// A failed or null GET_INFO reply leaves the counters at their previous values.
			if (msg != null && msg.getWhat() == 200) {
				dataBean = (WeChatStoreBean) msg.getObj();
				init(dataBean);
			}
			break;
		case HttpWeChatStoreHandler.OPEN_STORE:
			if (msg != null && msg.getWhat() == 200) {
				// The reply string carries the result: "1" means submitted, "2" means already
				// applied; any other string with code 200 changes nothing.
				if ("1".equals(msg.getStr())) {
					T.ss("申请成功，请等待审核");
					mainPage.setVisibility(View.GONE);
					emptyPage.setVisibility(View.VISIBLE);
					verticalScrollView.setVisibility(View.GONE);
					// setupView rebuilds the pager even though it is hidden right above.
					setupView();
				} else if ("2".equals(msg.getStr())) {
					T.ss("您已申请，请勿重复申请");
					verticalScrollView.setVisibility(View.GONE);
					emptyPage.setVisibility(View.VISIBLE);
				}
			}else if (msg != null) {
				T.ss(msg.getStr());
			}
			break;
		case HttpWeChatStoreHandler.CHECK_STORE:
			if (msg != null && msg.getWhat() == 200) {
				checkBean=(WechatCheckBean) msg.getObj();
				checkEmpty(checkBean);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps the check status to a page. For "1" the name and URL are cached, so the next
	 * storeOrRegister takes the cached path and skips the check. For "0" the pager is built and
	 * shown. For "2" the review page is shown. Any other status leaves every view as it was.
	 */
	private void checkEmpty(WechatCheckBean bean){
		//申请成功   同时  将网址和名字存表
		if("1".equals(bean.status)){
			sp.setString("wechat_name", bean.weichat_name);
			sp.setString("wechat_url", bean.weichat_url);
			mainPage.setVisibility(View.VISIBLE);
			emptyPage.setVisibility(View.GONE);
			verticalScrollView.setVisibility(View.GONE);
			titleBar.setTitle("我的微店-"+bean.weichat_name);
			doHttp(0);
		//未申请，显示申请页面
		}else if( "0".equals(bean.status)){
			setupView();
			emptyPage.setVisibility(View.GONE);
			verticalScrollView.setVisibility(View.VISIBLE);
			
		//已申请，等待审核
		}else if("2".equals(bean.status)){
			emptyPage.setVisibility(View.VISIBLE);
			verticalScrollView.setVisibility(View.GONE);
		}
		
	}
	
	private void init(WeChatStoreBean bean) {
		// The server strings are shown unchanged; no numbers are parsed or formatted here.
		todayOrder.setText(bean.today_orders);
		payBack.setText(bean.refund_orders);
		waitPay.setText(bean.pay_orders);
		selling.setText(bean.goods);
		waitSend.setText(bean.delivery_orders);
		waitClose.setText(bean.complete_orders);
		monthInter.setText(bean.month_users);
		allInter.setText(bean.total_users);
		monthDeal.setText(bean.month_money);
		allDeal.setText(bean.total_money);
	}

	/**
	 * Re-runs the whole page decision; once a store name is cached this goes straight to the
	 * figures request.
	 */
	public void refresh(){
		storeOrRegister();
	}
	
	/*
     * 开店申请
     */
  private void setupView() {
	  // Clearing the pager first matters because setupView can run more than once, from an
	  // OPEN_STORE success and from checkEmpty, and would otherwise stack duplicate pages.
	  int pageCount = 2;// 定义总页数的个数
		verticalScrollView.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			// Each page is wrapped in its own LinearLayout filling the pager, so one page covers
			// the whole scroll area.
			param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			inflater = mActivity.getLayoutInflater();
			if (i == 0) {
				// 加载activity_wechat_first布局
				View addview = inflater.inflate(
						R.layout.activity_wechat_first, null);
				mLinearLayout = new LinearLayout(mActivity);
				mLinearLayout.addView(addview, param);
				verticalScrollView.addView(mLinearLayout);
			} else {
				// 加载activity_wechat_second布局
				View addview = inflater.inflate(R.layout.activity_wechat_second, null);

				mLinearLayout = new LinearLayout(mActivity);
				mLinearLayout.addView(addview, param);

				verticalScrollView.addView(mLinearLayout);
				
				
				// The apply button exists only on the second page. Its listener is attached here,
				// so the open_wechat_store case in onClick can fire only after setupView has run.
				openWechatStore = (TextView) addview
						.findViewById(R.id.open_wechat_store);// 申请微店的按钮 
				openWechatStore.setOnClickListener(this);
						
			}
		}
		verticalScrollView.setPageListener(new DefinedScrollView.PageListener() {

			@Override
			public void page(int page) {

			}

		});
  }

}
