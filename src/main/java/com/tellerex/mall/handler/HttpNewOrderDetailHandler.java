/*
 * Turns the server's JSON reply to an order-detail request into an LMessage, reading the payload
 * according to the requestId the request was sent with. onParse hands off to parseJson, which
 * always records the numeric "code" through setWhat. Only when that code is 200 does it fill the
 * object, string or list slot for the request kind. The remaining overrides pass a fixed text to
 * T.ss or L.i and ignore requestId.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.CancelReasonBean;
import com.tellerex.mall.bean.NewOrderBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpNewOrderDetailHandler extends MHandler {

	/**
	 * Request ids that the caller sends with a request; each one selects a case in parseJson, and
	 * any id outside 0–5 returns a message with only the code set.
	 */
	public static final int GET_ORDER_DETAIL = 0;	//获取订单详情
	public static final int CANCEL_ORDER_DETAIL = 1;	//获取订单取消状态
	public static final int RECEIVE_ORDER_DETAIL = 2;	//获取确认收货状态
	public static final int CANCEL_ORDER_REASON = 3;	//获取取消订单理由
	public static final int PAY_BACK_MONEY = 4;	//订单退款 
	public static final int CANCEL_ORDER = 5;	//取消订单

	public HttpNewOrderDetailHandler(LActivity activity) {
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
		
		// optString gives text for a string or numeric code, so 200 and "200" both become "200"; a
		// missing code gives an empty string and parseInt then throws NumberFormatException.
		int code = Integer.parseInt(object.optString("code"));
		msg.setWhat(code);
		
		if(code == 200){
			switch (requestId) {
			case GET_ORDER_DETAIL:	//订单具体信息
				// Example: for {"code":200,"datas":{"order_info":{...}}}, optString returns the
				// nested object as JSON text, which is parsed again to pull out order_info for
				// NewOrderBean; an empty or non-object datas makes the JSONObject constructor
				// throw JSONException.
				String datas = object.optString("datas");
				String order = new JSONObject(datas).optString("order_info");
				NewOrderBean orderInfo = JsonUtils.fromJson(order, NewOrderBean.class);
				msg.setObj(orderInfo);
				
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
				// The anonymous TypeToken subclass keeps the List<CancelReasonBean> element type,
				// which erasure would otherwise lose.
				List<CancelReasonBean> list = JsonUtils.fromJson(reasonDatas, new TypeToken<List<CancelReasonBean>>() {	});
				msg.setList(list);
				
				break;
			case PAY_BACK_MONEY:	//订单退款
				String pay = object.optString("datas");
				msg.setStr(pay);
				break;
			case CANCEL_ORDER:	// 取消订单
				String datas2 = object.optString("datas");
				msg.setStr(datas2);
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
