/*
 * Parses server responses for the pending-payment order screen into an LMessage whose what is the
 * response code. The request type picked by the caller, GET_DATA or CANCEL_WAIT_PAY, decides which
 * fields are extracted. Network, parse and login failures are shown to the user as short toasts,
 * and a stopped request is only logged.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.OrderBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitPayDetailHandler extends MHandler {

	public WaitPayDetailHandler(LActivity activity) {
		super(activity);
	}
	
	// 表明加载某种类型的数据

	// 待支付,即获取商家订单
	public static final int GET_DATA = 1;
	// 取消代付款
	public static final int CANCEL_WAIT_PAY = 2;

	@Override
	public LMessage onParse(String result, int type) throws LLoginException,
			JSONException, Exception {
		return parseJson(result, type);
	}

	private LMessage parseJson(String result, int type) throws JSONException,
			LLoginException {
		LMessage lm = new LMessage();
		JSONObject obj = new JSONObject(result);
		// code arrives as a string, so a missing or non-numeric value makes parseInt throw
		// NumberFormatException, which propagates out of onParse.
		int code = Integer.parseInt(obj.optString("code"));
		lm.setWhat(code);
		if (code == 200) {
			switch (type) {
			case GET_DATA: {
				Map<String, String> map = new HashMap<String, String>();
				String datas = obj.optString("datas");

				String order_amount = obj.optString("order_amount");
				String voucher_price = obj.optString("voucher_price");
				String pay_body = obj.optString("pay_body");
				String pay_title = obj.optString("pay_title");
				map.put("order_amount", order_amount);
				map.put("voucher_price", voucher_price);
				map.put("pay_body", pay_body);
				map.put("pay_title", pay_title);

				// datas is itself JSON object text. Its order field holds the array that is
				// deserialized into OrderBean items, while the payment totals above come from the
				// top level of the response.
				JSONObject orderObj = new JSONObject(datas);
				String orders = orderObj.optString("order");
				List<OrderBean> list = JsonUtils.fromJson(orders,
						new TypeToken<List<OrderBean>>() {
						});
				lm.setList(list);
				lm.setMap(map);
				break;
			}
			case CANCEL_WAIT_PAY:
				lm.setStr(obj.optString("datas"));
				break;
			default:
				break;
			}
		} else {
			// For any non-200 code, datas is kept as plain text in str, the same way as for a
			// cancellation.
			lm.setStr(obj.optString("datas"));
		}
		return lm;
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
