/*
 * Passes the raw reply text for a notice-detail request straight through as the message string,
 * with no JSON parsing; the other overrides pass fixed texts to T.ss or L.i whatever the
 * requestId.
 */
package com.tellerex.mall.handler;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.common.MHandler;

import org.json.JSONException;

public class HttpNoticeDetailHandler extends MHandler {

	public HttpNoticeDetailHandler(LActivity activity) {
		super(activity);
	}

	@Override
	public LMessage onParse(String json, int requestId) throws LLoginException,
			JSONException, Exception {

		return parseJson(json);
	}

	private LMessage parseJson(String json)
			throws JSONException, LLoginException {
		// setWhat is never called here, so the status code is not split out; the whole body,
		// including any error payload, sits in the string slot.
		LMessage msg = new LMessage();
		msg.setStr(json);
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
