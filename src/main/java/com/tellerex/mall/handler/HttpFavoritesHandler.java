/*
 * Parses replies for three favorites operations, chosen by the requestId the caller sent with the
 * request. Listing maps favorites_list inside datas to FavoritesBean objects when code is 200, and
 * otherwise keeps datas as text. Deleting and adding to cart always keep datas as text, whatever
 * the code. An unknown requestId returns a message with only what set.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.tellerex.mall.bean.FavoritesBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFavoritesHandler extends MHandler {

	/**
	 * Request ids passed to onParse. The switch in parseJson picks the parsing branch by these
	 * values, so a new operation needs both a new constant and a new case.
	 */
	public static final int LIST_FAVORITES = 0;
	public static final int DEL_FAVORITES = 1;
	public static final int ADD_CART = 2;

	public HttpFavoritesHandler(LActivity act) {
		super(act);
	}

	@Override
	public LMessage onParse(String strs, int requestId) throws LLoginException,
			JSONException, Exception {
		return parseJson(strs, requestId);
	}

	private LMessage parseJson(String json, int requestId)
			throws JSONException, LLoginException {
		LMessage msg = new LMessage();
		JSONObject response = new JSONObject(json);
		int code = Integer.parseInt(response.optString("code"));
		msg.setWhat(code);
		switch (requestId) {
		case LIST_FAVORITES:
			if (code == 200) {
				String datas = response.optString("datas");
				JSONObject obj = new JSONObject(datas);
				String flist = obj.optString("favorites_list");
				List<FavoritesBean> list = JsonUtils.fromJson(flist,
						new TypeToken<List<FavoritesBean>>() {
						});
				msg.setList(list);
			}else{
				String datas = response.optString("datas");
				msg.setStr(datas) ;
			}
			break;
		case DEL_FAVORITES:
			// datas is declared in this case and reused by the ADD_CART case, since all cases of a
			// switch share one scope.
			String datas = response.optString("datas");
			msg.setStr(datas) ;
			break;
		case ADD_CART:
			 datas = response.optString("datas");
			msg.setStr(datas) ;
			break;
		default:
			break;
		}
		return msg;
	}

	protected void onNetWorkExc(int requestId) {
		com.leo.base.widget.T.ss("网络请求发现异常");
	}

	protected void onParseExc(int requestId) {
		com.leo.base.widget.T.ss("数据解析发现异常");
	}

	protected void onLoginError(int requestId) {
		com.leo.base.widget.T.ss("自动登录错误异常");
	}

	protected void onLoginNone(int requestId) {
		com.leo.base.widget.T.ss("用户并未存有登录帐号异常");
	}

	protected void onOtherExc(int requestId) {
		com.leo.base.widget.T.ss("其它异常");
	}

	protected void onStop(int requestId) {
		L.i("线程停止");
	}
}
