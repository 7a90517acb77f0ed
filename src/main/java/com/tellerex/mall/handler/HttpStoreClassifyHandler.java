/*
 * Turns the server's reply to the category request into an LMessage. The top-level "code" becomes
 * the message's what value. For a 200 reply, the "classify" array inside "datas" is deserialized
 * into a StoreClassifyBean list and set as the message object. Any other code keeps the raw
 * "datas" text as the message string. Only onParse does work; the error and stop callbacks are
 * empty.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.tellerex.mall.bean.StoreClassifyBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：分类
 */
public class HttpStoreClassifyHandler extends MHandler {

    //分类列表
    public static final int GOODS_CLASSIFY = 0;

    public HttpStoreClassifyHandler(LActivity act) {
        super(act);
    }

    @Override
    protected void onNetWorkExc(int requestId) {

    }

    @Override
    public LMessage onParse(String json, int requestId) throws LLoginException, JSONException, Exception {
        return parseJson(json, requestId);
    }

    @Override
    protected void onParseExc(int requestId) {
    }

    @Override
    protected void onLoginError(int requestId) {
    }

    @Override
    protected void onLoginNone(int requestId) {

    }

    @Override
    protected void onOtherExc(int requestId) {
    }

    @Override
    protected void onStop(int requestId) {
    }

    private LMessage parseJson(String json, int requestId) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
        JSONObject jsonObject = new JSONObject(json);
        // optString yields "" for a missing "code", so parseInt throws NumberFormatException and
        // that exception leaves onParse.
        int code = Integer.parseInt(jsonObject.optString("code"));
        msg.setWhat(code);
        String datas = jsonObject.optString("datas");
        switch (requestId) {
            case GOODS_CLASSIFY:
                if (code == 200) {

                    JSONObject jsons = new JSONObject(datas);
                    // getString, unlike optString, throws JSONException when "classify" is absent.
                    String classify = jsons.getString("classify");

                    List<StoreClassifyBean> list = JsonUtils.fromJson(classify,new TypeToken<List<StoreClassifyBean>>(){});
                    msg.setObj(list);
                } else {
                    msg.setStr(datas);
                }
                break;
            default:
                break;
        }
        return msg;
    }
}
