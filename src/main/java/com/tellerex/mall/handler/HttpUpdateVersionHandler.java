/*
 * Parses the app version check reply. The "code" goes into the message's what value, and on 200
 * "datas" is mapped onto an AppVersionBean set as the message object. onParse drops the requestId,
 * so every reply is parsed the same way whatever request produced it. The failure and stop
 * callbacks pass fixed Chinese texts to T.ss or L.i.
 */
package com.tellerex.mall.handler;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.AppVersionBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明： 版本升级处理
 */
public class HttpUpdateVersionHandler extends MHandler {

    public HttpUpdateVersionHandler(LActivity act) {
        super(act);
    }

    @Override
    protected void onNetWorkExc(int requestId) {
        T.ss("网络请求发现异常");
    }

    @Override
    public LMessage onParse(String json, int requestId) throws LLoginException, JSONException, Exception {
        return parseJson(json);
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

    private LMessage parseJson(String json) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
        JSONObject jsonObject = new JSONObject(json);
        // An absent "code" gives "" from optString, and parseInt("") throws NumberFormatException
        // out of onParse.
        int code = Integer.parseInt(jsonObject.optString("code"));
        msg.setWhat(code);

        // Any other code returns a message with only the code set and no text.
        if (code == 200) {
            String datas = jsonObject.optString("datas");

            //获取版本信息
            AppVersionBean bean = JsonUtils.fromJson(datas, AppVersionBean.class);
            msg.setObj(bean);

        }

        return msg;
    }
}
