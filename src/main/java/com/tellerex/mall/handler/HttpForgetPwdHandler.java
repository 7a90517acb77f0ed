/*
 * Handles replies for requesting an auth code, checking it and resetting the password. parseJson
 * logs the raw reply and keeps only the numeric code as what. Callers therefore tell success from
 * failure by that value alone and get no body data. The failure overrides pass fixed Chinese
 * messages to T.ss.
 */
package com.tellerex.mall.handler;

import android.util.Log;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.tellerex.mall.common.MHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpForgetPwdHandler extends MHandler{
    
	/**
	 * Ids 10 to 12 are never read in parseJson, since every request is parsed the same way.
	 */
	public static final int REQUEST_TYPE_GET_AUTH_CODE = 10 ;
	public static final int REQUEST_TYPE_CHECK_AUTH_CODE = 11 ;
	public static final int REQUEST_TYPE_RESET_PWD = 12 ;
	
	public HttpForgetPwdHandler(LActivity act) {
		super(act);
	}

	@Override
	public LMessage onParse(String strs,int requestId) throws LLoginException,
			JSONException, Exception {

		return parseJson(strs, requestId);
	}

	private LMessage parseJson(String json, int requestId) throws JSONException,
			LLoginException {
		Log.d("WineMall", json);
		LMessage msg = new LMessage();
		JSONObject response = new JSONObject(json);
		int code =Integer.parseInt(response.optString("code"))  ;
		msg.setWhat(code);
		return msg;
	}

	protected void onNetWorkExc(int requestId) {
		com.leo.base.widget.T.ss("网络请求发现异常") ;
	}
	protected void onParseExc(int requestId) {
		com.leo.base.widget.T.ss("数据解析发现异常") ;
	}
	protected void onLoginError(int requestId) {
		com.leo.base.widget.T.ss("自动登录错误异常") ;
	}
	protected void onLoginNone(int requestId) {
		com.leo.base.widget.T.ss("用户并未存有登录帐号异常") ;
	}
	protected void onOtherExc(int requestId) {
		com.leo.base.widget.T.ss("其它异常") ;
	}
	protected void onStop(int requestId) {
		L.i("线程停止") ;
	}
}
