/*
 * Parses replies for the order list, order deletion and receipt confirmation into an LMessage,
 * from a fragment or an activity. parseJson stores the code with setWhat and, for code 200, either
 * maps datas.orderlist to a NewOrderListBean list or keeps datas as text. For any other code the
 * datas text always goes into the string slot, so callers get the server's payload either way. The
 * other overrides pass fixed texts to T.ss or L.i.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.NewOrderListBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpOrderHandler extends MHandler {

	/**
	 * Request ids 0–2 select the cases for a 200 reply; any other id with code 200 returns only
	 * the code.
	 */
	public static final int DEL_ORDER_LIST = 0;	//删除订单
	public static final int SEL_ORDER_LIST = 1;	//查看订单列表
	public static final int RECEIVE_ORDER_DETAIL = 2;	//获取确认收货状态
	
	public HttpOrderHandler(LFragment osClass) {
		super(osClass);
	}
	
	public HttpOrderHandler(LActivity activity) {
		super(activity);
	}

	@Override
	public LMessage onParse(String json, int requestId) throws LLoginException,
			JSONException, Exception {
		return parseJson(json, requestId);
	}

	private LMessage parseJson(String json, int requestId) throws JSONException,
			LLoginException {
		LMessage msg = new LMessage();
		JSONObject object = new JSONObject(json);
		// A missing or non-numeric code throws NumberFormatException from parseInt.
		int code = Integer.parseInt(object.optString("code"));
		msg.setWhat(code);
		if(code == 200){
			switch (requestId) {
			case DEL_ORDER_LIST:	//删除订单
				String data = object.optString("datas");
				msg.setStr(data);
				break;
			case SEL_ORDER_LIST:	//订单列表
				String datas = object.optString("datas");
				// Example: {"code":200,"datas":{"orderlist":[...]}} gives the array text to
				// fromJson; datas must be an object, or the JSONObject constructor throws
				// JSONException.
				String orders = new JSONObject(datas).optString("orderlist");
				List<NewOrderListBean> list = JsonUtils.fromJson(orders, new TypeToken<List<NewOrderListBean>>(){});
				msg.setList(list);
				break;
			case RECEIVE_ORDER_DETAIL:	//确认收货
				String dataorder = object.optString("datas");
				msg.setStr(dataorder);
				break;
			default:
				break;
			}
		}else{	
			// e.g. {"code":400,"datas":"..."} gives what=400 with that text in the string slot,
			// whatever the requestId.
			msg.setStr(object.optString("datas"));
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
	protected void onStop(int requestId) {
		L.i("线程停止");
	}

	@Override
	protected void onOtherExc(int requestId) {
		T.ss("其它异常");
	}

}
