/*
 * Parses the notice-list reply into a list of NoticeBean, with a fragment or an activity as owner
 * depending on the constructor used. parseJson records the code with setWhat. Only for code 200
 * does it read datas.notices and map it to a list; any other code returns a message that holds
 * just the code. The other overrides pass fixed texts to T.ss or L.i regardless of requestId.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.NoticeBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpNoticeHandler extends MHandler {

	public HttpNoticeHandler(LFragment osClass) {
		super(osClass);
	}
	
	public HttpNoticeHandler(LActivity activity) {
		super(activity);
	}

	@Override
	public LMessage onParse(String json, int requestId) throws LLoginException,
			JSONException, Exception {
		return parseJson(json);
	}

	private LMessage parseJson(String json) throws JSONException,
			LLoginException {
		LMessage msg = new LMessage();
		JSONObject object = new JSONObject(json);
		// A missing or non-numeric code makes parseInt throw NumberFormatException before anything
		// else is set.
		int code = Integer.parseInt(object.optString("code"));
		msg.setWhat(code);
		if(code==200){
			String datas = object.optString("datas");
			// datas is read as text and parsed again, so it must be a JSON object; e.g.
			// {"code":200,"datas":{"notices":[...]}} hands the array text to fromJson, while an
			// empty datas throws JSONException.
			String data1 = new JSONObject(datas).optString("notices");
			
			List<NoticeBean> list = JsonUtils.fromJson(data1,new TypeToken<List<NoticeBean>>() {	});
			msg.setList(list);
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
	protected void onOtherExc(int requestId) {
		T.ss("其它异常");
	}

	@Override
	protected void onStop(int requestId) {
		L.i("线程停止");
	}

}
