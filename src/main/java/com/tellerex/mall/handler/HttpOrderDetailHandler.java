/*
 * Parses replies to order-detail requests into an LMessage, reading the payload according to
 * requestId. parseJson stores the code with setWhat and fills a slot only when the code is 200.
 * For ids 0–4 that means an OrderBean object, a CancelReasonBean list, or the raw datas text as a
 * string. Non-200 replies carry only the code. The other overrides pass fixed texts to T.ss or
 * L.i.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.CancelReasonBean;
import com.tellerex.mall.bean.OrderBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpOrderDetailHandler extends MHandler {

	/**
	 * Request ids 0–4 select the cases in parseJson; any other id returns a message with only the
	 * code set.
	 */
	public static final int GET_ORDER_DETAIL = 0;	//获取订单详情
	public static final int CANCEL_ORDER_DETAIL = 1;	//获取订单取消状态
	public static final int RECEIVE_ORDER_DETAIL = 2;	//获取确认收货状态
	public static final int CANCEL_ORDER_REASON = 3;	//获取取消订单理由
	public static final int PAY_BACK_MONEY = 4;	//订单退款 
	public HttpOrderDetailHandler(LActivity activity) {
		super(activity);
	}

	@Override
	public LMessage onParse(String json, int requestId) throws LLoginException,
			JSONException, Exception {

		return parseJson(json, requestId);
	}

	@SuppressWarnings({ "unchecked" })
	private LMessage parseJson(String json, int requestId)
			throws JSONException, LLoginException {
		LMessage msg = new LMessage();
		JSONObject object = new JSONObject(json);
		
		// parseInt throws NumberFormatException when code is missing, because optString then
		// returns an empty string.
		int code = Integer.parseInt(object.optString("code"));
		msg.setWhat(code);
		
		if(code == 200){
			switch (requestId) {
			case GET_ORDER_DETAIL:	//订单具体信息
				String datas = object.optString("datas");
				// The nested key here is "order", mapped to OrderBean; e.g.
				// {"code":200,"datas":{"order":{...}}} gives the inner object's text, and a
				// non-object datas throws JSONException.
				String order = new JSONObject(datas).optString("order");
				OrderBean orderBean = JsonUtils.fromJson(order, OrderBean.class);
				
				msg.setObj(orderBean);
				
				break;
			case CANCEL_ORDER_DETAIL:	//获取订单取消状态
				String cancel = object.optString("datas");
				msg.setStr(cancel);
				
				break;
			case RECEIVE_ORDER_DETAIL:	//获取收货状态
				String receive = object.optString("datas");
				msg.setStr(receive);
				
				break;
			case CANCEL_ORDER_REASON:	//取消订单原因
				String reasonDatas = object.optString("datas");
				// The TypeToken subclass carries the generic element type for the list mapping;
				// datas has to be a JSON array of reasons.
				List<CancelReasonBean> list = JsonUtils.fromJson(reasonDatas, new TypeToken<List<CancelReasonBean>>() {	});
				msg.setList(list);
				
				break;
			case PAY_BACK_MONEY:	//订单退款
				String pay = object.optString("datas");
				msg.setStr(pay);
				break;
			default:
				break;
			}
		}
		
		return msg;
	}

	@Override
	protected void onNetWorkExc(int requestId) {
		T.ss("网络请求发现异常");
	}

	@Override
	protected void onParseExc(int requestId) {
		T.ss("数据解析发现异常");
	}

	@Override
	protected void onLoginError(int requestId) {
		T.ss("自动登录错误异常");
	}

	@Override
	protected void onLoginNone(int requestId) {
		T.ss("用户并未存有登录帐号异常");
	}

	@Override
	protected void onOtherExc(int requestId) {
		T.ss("其它异常");
	}

	@Override
	protected void onStop(int requestId) {
		L.i("线程停止");
	}

}
