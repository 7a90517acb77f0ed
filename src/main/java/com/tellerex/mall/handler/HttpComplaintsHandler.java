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
 * 售后受理
 */
public class HttpComplaintsHandler extends MHandler {

    /**
     * Only an activity constructor exists, so this handler cannot be built from an LFragment.
     */
    public HttpComplaintsHandler(LActivity activity) {
        super(activity);
    }

    /**
     * 数据解析
     * 
     * @param strs 服务端所返回的执行结果
     * @param requestId 请求值
     * @return LMessage 包含解析结果
     * @throws LLoginException 调用方法过程未登录异常
     * @throws JSONException json内部异常
     * @throws Exception 一般异常
     */
    @Override
    public LMessage onParse(String strs, int requestId) throws LLoginException, JSONException,
            Exception
    {
        return parseJson(strs);
    }

    /**
     * 内部解析方法
     */
    private LMessage parseJson(String json) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
        JSONObject response = new JSONObject(json);
        // A missing or non-numeric "code" throws NumberFormatException, because optString returns
        // an empty string.
        int code = Integer.parseInt(response.optString("code"));
        msg.setWhat(code);
        // Success and failure are returned the same way, with the code in what and the raw datas
        // text in str, so callers decide by what.
        String datas = response.optString("datas");
        msg.setStr(datas);
        return msg;
    }

    /**
     * 网络请求异常
     * 
     * @param requestId 请求值
     */
    @Override
    protected void onNetWorkExc(int requestId) {
        T.ss("网络请求发现异常");
    }

    /**
     * 数据解析异常
     * 
     * @param requestId 请求值
     */
    @Override
    protected void onParseExc(int requestId) {
        T.ss("数据解析发现异常");
    }

    /**
     * 自动登录错误异常
     * 
     * @param requestId 请求值
     */
    @Override
    protected void onLoginError(int requestId) {
        T.ss("自动登录错误异常");
    }

    /**
     * 用户并未存有登录帐号异常
     * 
     * @param requestId 请求值
     */
    @Override
    protected void onLoginNone(int requestId) {
        T.ss("用户并未存有登录帐号异常");
    }

    /**
     * 其它异常
     * 
     * @param requestId 请求值
     */
    @Override
    protected void onOtherExc(int requestId) {
        T.ss("其它异常");
    }

    /**
     * 线程停止
     * 
     * @param requestId 请求值
     */
    @Override
    protected void onStop(int requestId) {
        L.i("线程停止");

    }
}
