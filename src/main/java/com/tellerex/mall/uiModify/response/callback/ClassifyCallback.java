/*
 * Turns an HTTP response into an LMessage for subclass handlers. The JSON body's code becomes the
 * message's what. A 200 response has its datas.data string parsed as a ClassifyBean list into the
 * list slot, and any other code puts datas as text into the str slot.
 */
package com.tellerex.mall.uiModify.response.callback;

import com.google.gson.reflect.TypeToken;
import com.leo.base.entity.LMessage;
import com.tellerex.mall.okhttp.callback.Callback;
import com.tellerex.mall.uiModify.response.bean.ClassifyBean;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 功能：返回分类数据的回调
 */
public abstract class ClassifyCallback extends Callback<LMessage> {

    @Override
    public LMessage parseNetworkResponse(final Response response) throws Exception {
        LMessage msg = new LMessage();
        String body = response.body().string();
        JSONObject bodyObj = new JSONObject(body);
        // optInt yields 0 when code is absent, so such a body takes the else branch.
        int code = bodyObj.optInt("code");
        msg.setWhat(code);
        if (code == 200) {
            JSONObject obj = bodyObj.optJSONObject("datas");
            String data = obj.optString("data");
            // The anonymous TypeToken subclass keeps the generic List<ClassifyBean> type for
            // JsonUtils.
            TypeToken<List<ClassifyBean>> type = new TypeToken<List<ClassifyBean>>() {
            };
            final List<ClassifyBean> datalist = JsonUtils.fromJson(data, type);
            msg.setList(datalist);
        } else {
            msg.setStr(bodyObj.optString("datas"));
        }


        return msg;
    }
}
