/*
 * Parses replies to settings requests for a fragment or an activity owner. parseJson records the
 * code with setWhat. On code 200 it either maps datas.result to a UserBean in the object slot or
 * keeps datas as text. On any other code the datas text goes into the string slot for every
 * requestId. The remaining overrides pass fixed texts to T.ss or L.i.
 */
package com.tellerex.mall.handler;

import com.leo.base.activity.LActivity;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.UserBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSettingHandler extends MHandler {
	
	/**
	 * Request ids 0 and 1; any other id with code 200 returns only the code.
	 */
	public static final int  REQUEST_TYPE_UPDATE_HEAD_IMAGE = 0;
	public static final int REQUEST_TYPE_UPLOAD_IMAGE = 1;

	public HttpSettingHandler(LFragment osClass) {
		super(osClass);
	}

	public HttpSettingHandler(LActivity activity) {
		super(activity);
	}

	@Override
	public LMessage onParse(String json, int requestId) throws LLoginException,
			JSONException, Exception {
		return parseJson(json, requestId);
	}

	@SuppressWarnings({ "unchecked" })
	private LMessage parseJson(String json, int requestId)
			throws JSONException, LLoginException {
		LMessage msg = new LMessage();
		JSONObject object = new JSONObject(json);
		// parseInt throws NumberFormatException when code is missing, since optString then gives
		// an empty string.
		int code = Integer.parseInt(object.optString("code"));
		msg.setWhat(code);
		if(code == 200){
			switch (requestId) {
			case REQUEST_TYPE_UPDATE_HEAD_IMAGE:
				String datas = object.optString("datas");
				// Example: {"code":200,"datas":{"result":{...}}} gives the inner object's text for
				// UserBean; an empty or non-object datas throws JSONException.
				String goods = new JSONObject(datas).optString("result");

				UserBean userBean = JsonUtils.fromJson(goods, UserBean.class);

				msg.setObj(userBean);

				break;
			case REQUEST_TYPE_UPLOAD_IMAGE:
				String dataorder = object.optString("datas");
				msg.setStr(dataorder);
				break;
			default:
				break;
			}
		}else{	
			// A failed reply keeps the server's datas text, e.g. code 500 with datas "..." yields
			// what=500 and that string.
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
	protected void onOtherExc(int requestId) {
		T.ss("其它异常");
	}

	@Override
	protected void onStop(int requestId) {
		L.i("线程停止");
	}

}
