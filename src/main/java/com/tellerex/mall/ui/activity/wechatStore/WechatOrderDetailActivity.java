/*
 * Shows one order's details and offers actions that depend on its status. onLCreate reads the
 * order id, status and status label from the intent, sets the button labels and header label from
 * that status, then requests the order detail. onResultHandler fills the header fields and the
 * goods list from the detail reply. For the action replies, it closes the screen when the reply
 * body is "1". A button tap is routed by the button's current label to doHttp, which sends the
 * login key and order id to the endpoint chosen by its type argument.
 */
package com.tellerex.mall.ui.activity.wechatStore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.WechatGoodBean;
import com.tellerex.mall.handler.HttpWeChatStoreHandler;
import com.tellerex.mall.ui.adapter.WechatOrderDetailAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 订单详情
 * 
 *
 */

public class WechatOrderDetailActivity extends LActivity implements View.OnClickListener  {
	
	/**
	 * Sent to every endpoint as "orderId"; taken as given from the intent extra.
	 */
	private String order_id;//订单编号
    /**
     * May hold either a numeric code such as "2" or a status text such as "已受理"; every status
     * check below tests both forms.
     */
    private String order_type;//订单状态
	private List<WechatGoodBean> list = new ArrayList<WechatGoodBean>();
	private XListView goodsListView;
	private TitleBar titleBar;
	private LSharePreference sp;
	private HttpWeChatStoreHandler httpWeChatStoreHandler;
	private View headerView;
	/**
	 * Replaced wholesale by the detail reply's map; the initial empty map is never read.
	 */
	private Map<String ,String>map = new HashMap<String,String>();
	private TextView typeTextView;//订单类型
	private TextView addrTextView;//地址
	private TextView nameTextView;//收货人姓名
	private TextView phoneTextView;//收货人电话
	private TextView priceTextView;//总价
	private TextView prifitsTextView;//代金金额
	
	private Button positiveBtn;//主操作按钮，文字随订单状态变化
	private Button negtiveBtn;//取消订单
	
	private WechatOrderDetailAdapter detailAdapter;
    
	/**
	 * 未付款
	 */
	private String order_notpay = "未付款";
	/**
	 * 已受理
	 */
	private String order_delivery = "已受理";
	/**
	 * 取消
	 */
	private String order_cancel = "取消";
	/**
	 * 退款中
	 */
	private String order_refond = "退款中";
	/**
	 * 会员确认收货
	 */
	private String order_confirm = "会员确认收货";
	
	/**
	 * Status text from the intent, used as the header label only when order_type matches none of
	 * the known states; null if the extra was absent.
	 */
	private String orderType = "";
	
	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		// Order matters: initTitleBar needs the inflated layout, initView needs order_type, and
		// doHttp needs sp and the handler created in initData.
		setContentView(R.layout.activity_wechat_order_detail_layout);
		order_id = getIntent().getStringExtra("order_id");
		order_type = getIntent().getStringExtra("order_type");
		orderType = getIntent().getStringExtra("order_type_text");
		initTitleBar();
		initData();
		initView();
		doHttp(3);
	}

	private void initTitleBar() {
		if (titleBar == null) {
			// Wraps the first child of the content frame, i.e. the root of the layout just set, so
			// it must run after setContentView.
			titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		}
		titleBar.setTitle("我的微店-订单查看");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	private void initData() {
		sp = LSharePreference.getInstance(this);
		httpWeChatStoreHandler = new HttpWeChatStoreHandler(this);
		
	}

	private void initView() {
		goodsListView = (XListView) findViewById(R.id.wechat_detail_list);
		// The list only shows this order's goods, so paging and pull-to-refresh are both off.
		goodsListView.setPullLoadEnable(false);
		goodsListView.setPullRefreshEnable(false);
		priceTextView = (TextView) findViewById(R.id.wechat_detail_order_price);
		prifitsTextView = (TextView) findViewById(R.id.wechat_detail_porfits);
		positiveBtn = (Button) findViewById(R.id.wechat_order_detail_positive);
		negtiveBtn = (Button) findViewById(R.id.wechat_order_detail_nagetive);
		positiveBtn.setOnClickListener(this);
		negtiveBtn.setOnClickListener(this);
		
		// The labels set here are what onClick matches on, so they decide the action. For example,
		// order_type "2" gives positive "发货" → doHttp(4) and negative "取消订单" → doHttp(5). Changing
		// a label here needs the same change in onClick.
		if("1".equals(order_type)||order_notpay.equals(order_type)){
			negtiveBtn.setVisibility(View.GONE);
			positiveBtn.setText("取消订单");
		}else if("2".equals(order_type)||order_delivery.equals(order_type)){
			positiveBtn.setText("发货");
			negtiveBtn.setText("取消订单");
		}else if("7".equals(order_type)||order_refond.equals(order_type)){
			positiveBtn.setText("确认退款");
			negtiveBtn.setVisibility(View.GONE);
		}else if("6".equals(order_type)||order_cancel.equals(order_type)){
			negtiveBtn.setVisibility(View.GONE);
			positiveBtn.setText("返回");
		}else if(order_confirm.equals(order_type)){
			negtiveBtn.setVisibility(View.GONE);
			positiveBtn.setText("确认收货");
		
		}else if("4".equals(order_type)||order_cancel.equals(order_type)){
			negtiveBtn.setVisibility(View.GONE);
			positiveBtn.setText("确认收货");
		}else{
			positiveBtn.setText("返回");
			negtiveBtn.setVisibility(View.GONE);
		}
		
		initHeaderAndFooter();
	}

	private void initHeaderAndFooter() {
		LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the list but not attached, so the list's layout params apply;
		// addHeaderView then inserts it above the goods rows.
		headerView = lif.inflate(R.layout.wait_pay_detail_header, goodsListView, false);
		goodsListView.addHeaderView(headerView);
		
		typeTextView = (TextView) headerView.findViewById(R.id.wait_pay_type);
		
		addrTextView = (TextView) headerView.findViewById(R.id.wait_pay_address);
		nameTextView = (TextView) headerView.findViewById(R.id.wait_pay_name);
		phoneTextView = (TextView) headerView.findViewById(R.id.wait_pay_phone);
		
		if("1".equals(order_type)||order_notpay.equals(order_type)){
			typeTextView.setText("待付款");
		}else if("2".equals(order_type)||order_delivery.equals(order_type)){
			typeTextView.setText("待发货");
		}else if("7".equals(order_type)||order_refond.equals(order_type)){
			typeTextView.setText("退款中");
		}else if("6".equals(order_type)||order_cancel.equals(order_type)){
			typeTextView.setText("待关闭");
		}else{
			typeTextView.setText(orderType);
		}
	}
	
	/**
	 * type chooses the endpoint and the request id that routes the reply; each branch sends the
	 * same key and orderId pair. The progress dialog opened here is closed in onResultHandler, and
	 * a type with no case leaves it open.
	 */
	private void doHttp(int type){
		showProgressDialog("正在加载数据");
		Map<String,String> params = new HashMap<String,String>();
		switch (type) {
		case 3:
			params.put("key", sp.getString("login_key"));
			params.put("orderId", order_id);
			// The base address comes from the stored "wechat_url", which must end with a slash for
			// the path to join correctly.
			httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url")+"index.php/Api/Order/order_detail",params),HttpWeChatStoreHandler.GET_DETAIL);
			break;
		case 4://发货
			params.put("key", sp.getString("login_key"));
			params.put("orderId", order_id);
			httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url")+"index.php/Api/Order/order_delivery",params),HttpWeChatStoreHandler.SEND_GOOD);
			break;
		case 5://取消订单
			params.put("key", sp.getString("login_key"));
			params.put("orderId", order_id);
			httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url")+"index.php/Api/Order/order_cancel",params),HttpWeChatStoreHandler.CANCEL_ORDER);
			break;
		case 6://确认退款
			params.put("key", sp.getString("login_key"));
			params.put("orderId", order_id);
			httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url")+"index.php/Api/Order/order_refund_confirm",params),HttpWeChatStoreHandler.CONFIRM_REFUND);
			break;
		case 7:
			params.put("key", sp.getString("login_key"));
			params.put("orderId", order_id);
			httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url")+"index.php/Api/Order/order_refund_confirm",params),7);
			break;
		case 8:
			params.put("key", sp.getString("login_key"));
			params.put("orderId", order_id);
			httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url")+"index.php/Api/Order/order_refund_confirm",params),8);
			break;
		case 9:
			params.put("key", sp.getString("login_key"));
			params.put("orderId", order_id);
			httpWeChatStoreHandler.request(new LReqEntity(sp.getString("wechat_url")+"index.php/Api/Order/order_complete",params),HttpWeChatStoreHandler.CONFIRM_ORDER);
			break;
		default:
			break;
		}
	 }


	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// Dismissed before the null check so the dialog closes even when no message arrives.
		dismissProgressDialog();
		super.onResultHandler(msg, requestId);
		if (msg == null) {
			return;
		}
		switch (requestId) {
		case HttpWeChatStoreHandler.GET_DETAIL:
			// 200 is success; any other code shows msg.getStr() as the error text.
			if(msg.getWhat() == 200){
				
				 map = msg.getMap();
				 
				 addrTextView.setText(map.get("address"));
				 nameTextView.setText(map.get("name"));
				 phoneTextView.setText(map.get("phone"));
				 priceTextView.setText("总价："+"￥"+map.get("totalMoney")+"元");
				 // With no voucher amount the field is hidden but keeps its space (INVISIBLE, not
				 // GONE).
				 if(!TextUtils.isEmpty(map.get("profits"))){
					 prifitsTextView.setText("使用代金劵：￥"+map.get("profits")+"元");
				 }else{
					 prifitsTextView.setVisibility(View.INVISIBLE);
				 }
				 // The reply's list replaces the field, and setData hands that same list to the
				 // adapter.
				 list = msg.getList();
				 setData(list);
			}else{
				T.ss(msg.getStr());
			}
			break;
		case HttpWeChatStoreHandler.SEND_GOOD:
			if(msg.getWhat() == 200){
				// For action requests, a body of "1" means the server applied it; finishing
				// returns to the caller, while any other body keeps the screen open.
				if("1".equals(msg.getStr())){
					T.ss("操作成功");
					finish();
				}else{
					T.ss("操作失败");
				}
			}else{
				T.ss(msg.getStr());
			}
			break;
		case HttpWeChatStoreHandler.CANCEL_ORDER:
			if(msg.getWhat() == 200){
				if("1".equals(msg.getStr())){
					T.ss("操作成功");
					finish();
				}else{
					T.ss("操作失败");
				}
			}else{
				T.ss(msg.getStr());
			}
			break;
		case HttpWeChatStoreHandler.CONFIRM_REFUND:
			if(msg.getWhat() == 200){
				if("1".equals(msg.getStr())){
					T.ss("操作成功");
					finish();
				}else{
					T.ss("操作失败");
				}
			}else{
				T.ss(msg.getStr());
			}
			break;
		case 7:
			if(msg.getWhat() == 200){
				if("1".equals(msg.getStr())){
					T.ss("操作成功");
					finish();
				}else{
					T.ss("操作失败");
				}
			}else{
				T.ss(msg.getStr());
			}
			break;
		case 8:
			if(msg.getWhat() == 200){
				if("1".equals(msg.getStr())){
					T.ss("操作成功");
					finish();
				}else{
					T.ss("操作失败");
				}
			}else{
				T.ss(msg.getStr());
			}
			break;
		case HttpWeChatStoreHandler.CONFIRM_ORDER:
			if(msg.getWhat() == 200){
				if("1".equals(msg.getStr())){
					T.ss("操作成功");
					finish();
				}else{
					T.ss("操作失败");
				}
			}else{
				T.ss(msg.getStr());
			}
			break;
		default:
			break;
		}
	}

	private void setData(List<WechatGoodBean> data) {
		// The first call creates and attaches the adapter; later calls swap its list and refresh
		// instead of rebuilding the header.
		if (detailAdapter == null) {
			detailAdapter = new WechatOrderDetailAdapter(this, data);
			goodsListView.setAdapter(detailAdapter);
		} else {
			detailAdapter.getAdapter().setList(data);
			detailAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.wechat_order_detail_positive:
			 // Dispatch is by visible label text, which initView set from the order status.
			 if("发货".equals(positiveBtn.getText())){
				 doHttp(4);
			 }else if("取消订单".equals(positiveBtn.getText())){
				 doHttp(5);
			 }else if("确认退款".equals(positiveBtn.getText())){
				 doHttp(6);
			 }else if("关闭".equals(positiveBtn.getText())){
				
			 }else if("确认收货".equals(positiveBtn.getText())){
				 doHttp(9);
			 }else if("返回".equals(positiveBtn.getText())){
				 finish();
			 }
			break;
		case R.id.wechat_order_detail_nagetive:
			 if("拒绝退款".equals(negtiveBtn.getText())){
				 
			 }else if("取消订单".equals(negtiveBtn.getText())){
				 doHttp(5);
			 }
			break;
		default:
			break;
		}
	}
}
