/*
 * Parses replies for the store home page. STORE_PAGE_INFO maps "datas" onto a StoreDetailBean.
 * STORE_HOT_GOOD deserializes the "goods" array inside "datas" into UnionGoodsBean objects for the
 * message list. ADD_CART passes the "datas" text back whatever the code. Every reply's "code" is
 * stored with setWhat first, and a non-200 code for the first two requests keeps "datas" as text.
 * The error and stop callbacks do nothing.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.tellerex.mall.bean.StoreDetailBean;
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：店铺主页 处理器
 */
public class HttpStorePageHandler extends MHandler {

    //进入商家店铺
    public static final int STORE_PAGE_INFO = 0;
    //店铺热卖
    public static final int STORE_HOT_GOOD = 1;
    //加入购物车
    public static final int ADD_CART = 2;
    public HttpStorePageHandler(LActivity act) {
        super(act);
    }

    @Override
    protected void onNetWorkExc(int requestId) {

    }

    @Override
    public LMessage onParse(String json, int requestId) throws LLoginException, JSONException, Exception {
        return parseJson(json,requestId);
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

    private LMessage parseJson(String json,int requestId) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
        JSONObject jsonObject = new JSONObject(json);
        // A missing or non-numeric "code" throws here, before any request-specific work.
        int code = Integer.parseInt(jsonObject.optString("code"));
        msg.setWhat(code);
        String datas = jsonObject.optString("datas");
        switch (requestId){
            case STORE_PAGE_INFO:

                if (code == 200){
                    //解析商店的数据
                    StoreDetailBean bean = JsonUtils.fromJson(datas, StoreDetailBean.class);
                    msg.setObj(bean);
                }else {
                    msg.setStr(datas);
                }

                break;
            case STORE_HOT_GOOD:

                if (code == 200){
                    //解析商品的数据
                    JSONObject jsons = new JSONObject(datas);
                    // goods 必须是数组，否则抛出异常
                    jsons.getJSONArray("goods");
                    // The "goods" value is then read as text and handed to JsonUtils with a
                    // TypeToken for a UnionGoodsBean list.
                    String classify = jsons.getString("goods");

                    List<UnionGoodsBean> list = JsonUtils.fromJson(classify,new TypeToken<List<UnionGoodsBean>>(){});

                    // Hot goods go into the list slot, while the store detail above goes into the
                    // object slot.
                    msg.setList(list);
                }else {
                    msg.setStr(datas);
                }

                break;
            case ADD_CART:
                // Add-to-cart replies are returned as the "datas" text for every code, so the
                // caller must tell success from failure by the what code alone.
                String datass = jsonObject.optString("datas");
                msg.setStr(datass);
                break;
        }

        return msg;
    }
}
