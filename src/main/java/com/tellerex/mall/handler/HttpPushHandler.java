/*
 * Parses replies to binding and unbinding a push id, with an activity or an LService as owner.
 * parseJson stores the code with setWhat and, for both known ids, puts the datas text in the
 * string slot whatever the code. onException is overridden with an empty body, and the other
 * overrides pass fixed texts to T.ss or L.i.
 */
package com.tellerex.mall.handler;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.net.ILNetwork;
import com.leo.base.service.LService;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.common.MHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPushHandler extends MHandler {
	/**
	 * Request ids 0 and 1; any other id returns only the code.
	 */
	public static final int BIND_PUSH_ID = 0;//绑定推送的 绑定
	public static final int UN_BIND_PUSH_ID = 1;
	
	public HttpPushHandler(LActivity osClass) {
		super(osClass);
	}

	public HttpPushHandler(LService osClass) {
		super(osClass);
	}

	@Override
	public LMessage onParse(String json, int requestId) throws LLoginException,
			JSONException, Exception {
		return parseJson(json,requestId);
	}

	/**
	 * 与具体类相关的解析json方法
	 * @param json  所要解析的json数据
	 * @return  解析返回的类
	 */
	private LMessage parseJson(String json,int requestId) throws JSONException,
			LLoginException {
		LMessage msg = new LMessage();
		JSONObject object = new JSONObject(json);
		int code = Integer.parseInt(object.optString("code"));
		msg.setWhat(code);
		// datas is read before the switch; optString returns an empty string when the key is
		// missing, so the string slot is never set to null here.
		String datas = object.optString("datas");
		switch (requestId) {
		case BIND_PUSH_ID:
			// Both branches store the same text, so callers tell success from failure only by the
			// code in what.
			if(code == 200){
				msg.setStr(datas);
			}else{
				msg.setStr(datas);
			}
			break;
		case UN_BIND_PUSH_ID:
			msg.setStr(datas);
			break;
		default:
			break;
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
	public void onException(ILNetwork.LReqResultState state, int requestId) {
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
