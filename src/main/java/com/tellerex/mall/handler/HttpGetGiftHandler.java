/*
 * Parses gift, points and gift-record replies into an LMessage, chosen by requestId, for callers
 * that may be an LFragment or an LActivity. Code sets what. On code 200, unused and used gifts
 * both map gift_list inside datas to GiftBean objects. The points request maps datas itself to one
 * MemberInfoBean as obj, and the points detail maps datas itself as a PointBean list. The record
 * request maps winner_gift_list inside datas to GiftRecordBean objects. Any other code keeps datas
 * as text in str.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.tellerex.mall.bean.GiftBean;
import com.tellerex.mall.bean.GiftRecordBean;
import com.tellerex.mall.bean.MemberInfoBean;
import com.tellerex.mall.bean.PointBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetGiftHandler extends MHandler {
	/**
	 * Ids 3 and 4 share one branch, so unused and used gifts differ only in the request sent, not
	 * in parsing. These values overlap with ids in other handlers and mean something only within
	 * this one.
	 */
	public static final int REQUEST_GET_UNUSED_GIFT = 3;
	public static final int REQUEST_GET_ISUSED_GIFT = 4;
	public static final int REQUEST_GET_POINTS = 5;
	public static final int REQUEST_POINTS_DETAIL = 6;
	public static final int GET_GIFT_RECORD = 7;
	public static final String unUsed = "0";
	public static final String isUsed = "1";
	public static final String overUsed = "2";

	public HttpGetGiftHandler(LFragment act) {
		super(act);
	}

	public HttpGetGiftHandler(LActivity act) {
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
		List<GiftBean> list;
		JSONObject response = new JSONObject(json);
		int code = Integer.parseInt(response.optString("code"));
		msg.setWhat(code);

		if (code == 200) {
			String datas = response.optString("datas");
			JSONObject obj;
			String glist;
			switch (requestId) {
			case REQUEST_GET_UNUSED_GIFT:
			case REQUEST_GET_ISUSED_GIFT:
				// datas is an object here, so its JSON text from optString is parsed again to
				// reach gift_list. If gift_list is missing, optString gives an empty string.
				obj = new JSONObject(datas);
				glist = obj.optString("gift_list");
				 list = JsonUtils.fromJson(glist,
						new TypeToken<List<GiftBean>>() {
						});
				msg.setList(list);
				break;
			case REQUEST_GET_POINTS:
				MemberInfoBean membean = JsonUtils.fromJson(datas, MemberInfoBean.class);

				msg.setObj(membean);
				break;
			case REQUEST_POINTS_DETAIL:
				List<PointBean> pList = JsonUtils.fromJson(datas,
						new TypeToken<List<PointBean>>() {
						});
				msg.setList(pList);
				break;
			case GET_GIFT_RECORD:
				obj = new JSONObject(datas);
				String r = obj.optString("winner_gift_list");
				List<GiftRecordBean> rlist = JsonUtils.fromJson(r,
						new TypeToken<List<GiftRecordBean>>() {
						});
				msg.setList(rlist);
				break;
			default:
				break;
			}
		} else {
			msg.setStr(response.optString("datas"));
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
