/*
 * Parses replies to registration, image upload and store-type requests into an LMessage. parseJson
 * records the code with setWhat. On code 200 it digs out datas.verified, or
 * datas.result.remote_url, or maps datas to a StoreTypeBean. On any other code it puts the datas
 * text in the string slot. The other overrides pass fixed texts to T.ss or L.i.
 */
package com.tellerex.mall.handler;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.StoreTypeBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRegisterHandler extends MHandler {
	/**
	 * Ids 0, 1 and 3 have cases; 2 and any other id fall to default and return only the code.
	 */
	public static final int REQUEST_TYPE_REGISTER = 0;
	public static final int REQUEST_TYPE_UPLOAD_IMAGE = 1;
	public static final int GET_STORE_TYPE = 3;


	public HttpRegisterHandler(LActivity osClass) {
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
		// parseInt throws NumberFormatException when code is missing or not numeric.
		int code = Integer.parseInt(object.optString("code"));
		msg.setWhat(code);
		String datas = "";
		JSONObject inObject = null;
		switch (requestId) {
		case REQUEST_TYPE_REGISTER:
			if(code == 200){
				datas = object.optString("datas");
				inObject = new JSONObject(datas);
				// Only the verified field is kept, as text; e.g.
				// {"code":200,"datas":{"verified":"1"}} stores "1".
				String obj = inObject.optString("verified");
				msg.setStr(obj);
			}else{
				msg.setStr(object.optString("datas"));
			}
			break;

		case REQUEST_TYPE_UPLOAD_IMAGE:
			//上传图片返回的是result 返回的图片需要解析 （remote_url）
			if(code == 200){
				datas = object.optString("datas");
				inObject = new JSONObject(datas);
				String result = inObject.optString("result");
				// result is read as text and parsed again, so both datas and result must be JSON
				// objects, or the JSONObject constructor throws JSONException.
				inObject = new JSONObject(result);
				String remote_url = inObject.optString("remote_url");

				msg.setStr(remote_url);
			}else{
				msg.setStr(object.optString("datas"));
			}
			break;
		case GET_STORE_TYPE:
			if(code == 200){
				String obj1 = object.optString("datas");
				// On success the store types go into the object slot, on failure the text goes
				// into the string slot, so the caller must check what before reading either.
				StoreTypeBean stfromjson = JsonUtils.fromJson(obj1,
						StoreTypeBean.class);
				msg.setObj(stfromjson);
			}else{
				msg.setStr(object.optString("datas"));
			}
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
	protected void onOtherExc(int requestId) {
		T.ss("其它异常");
	}

	@Override
	protected void onStop(int requestId) {
		L.i("线程停止");
	}

}
