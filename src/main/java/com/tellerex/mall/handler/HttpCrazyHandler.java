/*
 * Turns a server reply into an LMessage for MHandler. The reply's code becomes the message's what
 * value. Only on code 200, the goods array nested under datas is mapped into UnionGoodsBean
 * objects and set as the list. The remaining overrides answer each failure kind by passing a fixed
 * Chinese message to T.ss, or to L.i on stop.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCrazyHandler extends MHandler{
	public HttpCrazyHandler(LActivity act) {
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
		// optString turns a numeric or string code into text. If code is absent it yields an empty
		// string, and parseInt then throws NumberFormatException out of onParse.
		int code =Integer.parseInt(response.optString("code"))  ;
		msg.setWhat(code);
		if (code == 200) {
			String datas=response.optString("datas");
			JSONObject obj=new JSONObject(datas);
			String goods=obj.getString("goods");
			List<UnionGoodsBean> list=JsonUtils.fromJson(goods, new TypeToken<List<UnionGoodsBean>>(){});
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
