/*
 * Parses login-related responses: the code always goes into what, and the request id decides
 * whether datas becomes a UserBean or stays text.
 */
package com.tellerex.mall.handler;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.UserBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录处理器
 *
 */
public class HttpLoginHandler extends MHandler {

    //登录命令
    public static final int LOGIN = 0;
    /**
     * NPS and IDENTIFY results are returned as the datas text whatever the code.
     */
    public static final int NPS = 1;
    public static final int IDENTIFY = 2;

    public HttpLoginHandler(LActivity activity) {
        super(activity);
    }

    @Override
    public LMessage onParse(String json, int requestId) throws LLoginException, JSONException, Exception {
        return parseJson( json,requestId);
    }

    private LMessage parseJson(String json,int requestId) throws JSONException, LLoginException {
        LMessage msg = new LMessage();

        JSONObject response = new JSONObject(json);

        // Throws NumberFormatException if code is absent or non-numeric, since optString then
        // returns an empty or unparsable string.
        int code = Integer.parseInt(response.optString("code"));
        msg.setWhat(code);
        String datas= response.optString("datas");


        UserBean userBean;
        // The code check sits inside each case rather than around the switch, and an unknown
        // request id sets only what.
        switch (requestId){
            case LOGIN:
                if (code == 200) {
                    // Only a 200 login yields a UserBean in obj; any other code leaves obj unset
                    // and puts the datas text in str.
                    userBean = JsonUtils.fromJson(datas, UserBean.class);

                    msg.setObj(userBean);
                }else
                    msg.setStr(datas);
                break;
            case NPS:
                msg.setStr(datas);
                break;
            case IDENTIFY:
                if(code ==200){
                    msg.setStr(response.optString("datas"));
                }else
                    msg.setStr(response.optString("datas"));


        }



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
