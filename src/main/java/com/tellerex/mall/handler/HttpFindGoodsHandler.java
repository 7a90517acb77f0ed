/*
 * Parses replies for image upload, audio upload and goods search, chosen by requestId. Every
 * reply's text is written to the Android log first, then code sets what. On code 200 the two
 * uploads map the result object inside datas to a UserBean set as obj, while a search keeps datas
 * as text. Any other code keeps datas as text for the caller.
 */
package com.tellerex.mall.handler;

import android.util.Log;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.tellerex.mall.bean.UserBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFindGoodsHandler extends MHandler{
    
	/**
	 * Upload ids 1 and 2 fall through to one branch, and id 3 takes the search branch. Any other
	 * id leaves only what set on a 200 reply.
	 */
	public static final int REQUEST_TYPE_UPLOAD_IMAGE = 1 ;
	
	public static final int REQUEST_TYPE_UPLOAD_AUDIO = 2 ;
	
	public static final int REQUEST_TYPE_FIND_GOODS = 3 ;
	
	
	public HttpFindGoodsHandler(LActivity act) {
		super(act);
	}

	@Override
	public LMessage onParse(String strs,int requestId) throws LLoginException,
			JSONException, Exception {

		return parseJson(strs, requestId);
	}

	private LMessage parseJson(String json, int requestId) throws JSONException,
			LLoginException {
		Log.d("Wine", "HttpSettingHandler result:" + json) ;
		LMessage msg = new LMessage();
		JSONObject response = new JSONObject(json);
		int code =Integer.parseInt(response.optString("code"))  ;
		msg.setWhat(code);
		if (code == 200) { //返回成功结果
			
			switch (requestId) {
			case REQUEST_TYPE_UPLOAD_IMAGE: 
			case REQUEST_TYPE_UPLOAD_AUDIO:
				String datas = response.optString("datas");
				JSONObject obj = new JSONObject(datas);
				// For {"code":200,"datas":{"result":{...}}}, the inner result object's text is
				// what JsonUtils turns into the UserBean.
				String goods = obj.optString("result");
				UserBean userBean = JsonUtils.fromJson(goods, UserBean.class) ;
				msg.setObj(userBean) ;
				break;
			case REQUEST_TYPE_FIND_GOODS:
				String data = response.optString("datas");
				msg.setStr(data) ;
				break;
			default:
				break;
			}
		} else { //返回错误结果
			msg.setStr(response.optString("datas")) ;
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
