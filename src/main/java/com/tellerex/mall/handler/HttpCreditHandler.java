/*
 * Parses a credit-point reply into an LMessage. The code sets what, and only on code 200 the
 * point_list array inside datas is mapped to CreditBean objects as the message list. Other codes
 * leave the list unset, and the failure overrides pass fixed Chinese messages to T.ss.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.tellerex.mall.bean.CreditBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCreditHandler extends MHandler{
	public HttpCreditHandler(LActivity act) {
		super(act);
	}

	@Override
	public LMessage onParse(String strs,int requestId) throws LLoginException,
			JSONException, Exception {

		return parseJson(strs);
	}

	private LMessage parseJson(String json) throws JSONException,
			LLoginException {
		LMessage msg = new LMessage();
		JSONObject response = new JSONObject(json);
		int code =Integer.parseInt(response.optString("code"))  ;
		msg.setWhat(code);
		if (code == 200) {
			String datas =response.optString("datas")  ;
			// datas arrives as an object, so optString gives its JSON text, which is parsed again
			// here. For {"code":200,"datas":{"point_list":[...]}} the list holds one CreditBean
			// per array entry.
			JSONObject obj=new JSONObject(datas);
			String credits=obj.optString("point_list");
			List<CreditBean> list=JsonUtils.fromJson(credits, new TypeToken<List<CreditBean>>(){});
			msg.setList(list);
		}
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
