/*
 * Parses replies for loading the award list and drawing a lottery, chosen by requestId. On code
 * 200 it reads the remaining draw count from left_count into arg1 for both requests. Loading also
 * stores the top-level img URL as str and maps datas as an AwardBean list, while a draw maps datas
 * as a single AwardBean into obj. Other codes keep datas as text.
 */
package com.tellerex.mall.handler;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.tellerex.mall.bean.AwardBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAwardHandler extends MHandler {
	public static final int REQUEST_GET_AWARD = 3;
	public static final int REQUEST_LOTTERY = 4;

	public HttpGetAwardHandler(LActivity act) {
		super(act);
	}

	@Override
	public LMessage onParse(String strs, int requestId) throws LLoginException,
			JSONException, Exception {

		return parseJson(strs, requestId);
	}

	private LMessage parseJson(String json, int requestId)
			throws JSONException, LLoginException {
		Log.d("WineMall", json);
		LMessage msg = new LMessage();
		JSONObject response = new JSONObject(json);
		int code = Integer.parseInt(response.optString("code"));
		msg.setWhat(code);
		AwardBean awardBean;
		if (code == 200) {
			// left_count is read from the top level, not from datas. If it is missing, the empty
			// string makes Integer.valueOf throw NumberFormatException before any request branch
			// runs.
			String lotteryCount = response.optString("left_count");
			msg.setArg1(Integer.valueOf(lotteryCount));
			String datas = response.optString("datas");
			String imgUrl;
			switch (requestId) {
			case REQUEST_GET_AWARD:
				imgUrl = response.optString("img");
				List<AwardBean> list = JsonUtils.fromJson(datas,
						new TypeToken<List<AwardBean>>() {
						});
				msg.setStr(imgUrl);
				msg.setList(list);
				break;
			case REQUEST_LOTTERY:
				 // Here datas must hold one object, unlike the array the award list expects, for
				 // example {"code":200,"left_count":2,"datas":{...}}.
				 awardBean = JsonUtils.fromJson(datas, AwardBean.class);
				
				msg.setObj(awardBean);
				break;
			default:
				break;
			}
		} else { // 返回错误结果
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
