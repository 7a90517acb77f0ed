/*
 * Parses a password-change response down to its status code alone, placed in the message's what
 * field; datas and the request id are ignored.
 */
package com.tellerex.mall.handler;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.common.MHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *修改密码处理器
 *
 */
public class HttpModifyPwdHandler extends MHandler {

    public HttpModifyPwdHandler(LActivity activity) {
        super(activity);
    }

    @Override
    public LMessage onParse(String json, int requestId) throws LLoginException, JSONException, Exception {
        return parseJson(json);
    }

    /**
     * A body that is not JSON, or whose code is missing or non-numeric, throws instead of
     * returning a message.
     */
    private LMessage parseJson(String json) throws JSONException, LLoginException {
        LMessage msg = new LMessage();

         JSONObject json_obj = new JSONObject(json);
        int code = Integer.parseInt(json_obj.optString("code"));
        // No str, obj or map is set, even on failure, so callers can only branch on the code.
        msg.setWhat(code);
        

        return msg;
    }

    /**
     * Each hook ignores requestId and passes a fixed message to T.ss or L.i.
     */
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
