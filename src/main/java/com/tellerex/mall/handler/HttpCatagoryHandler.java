/*
 * Parses category responses by request id. PRO_LIST delegates to parseJson: what holds the code,
 * and a code of 200 fills the list with UnionGoodsBean items from datas.goods and list2 with
 * FatherClass items from datas.category when that key exists. ADD_CART returns only the raw datas
 * text as str. Failure callbacks only show a toast or log a line.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.ClassifyDetailBean;
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类Handler
 */
public class HttpCatagoryHandler extends MHandler {
    /** 获取商品列表 **/
    public static final int PRO_LIST = 1;

    /** 添加到购物车 **/
    public static final int ADD_CART = 2;

    public HttpCatagoryHandler(LActivity activity) {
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
        LMessage msg = new LMessage();
        // Parsed before the switch, so malformed JSON fails here for every request id, including
        // ADD_CART.
        JSONObject response = new JSONObject(strs);
        switch (requestId) {
            case PRO_LIST: {
                // Replaces the empty message with the one parseJson builds from the same text.
                msg = parseJson(strs);
                break;
            }
            case ADD_CART: {
                // The code is not read for ADD_CART, so the caller receives only the datas string,
                // and what stays at its default.
                String datas = response.optString("datas");
                msg.setStr(datas);
                break;

            }
        }
        return msg;
    }

    /**
     * 内部解析方法
     */
    private LMessage parseJson(String json) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
        JSONObject response = new JSONObject(json);
        int code = Integer.parseInt(response.optString("code"));
        msg.setWhat(code);
        if (code == 200) {
            String datas = response.optString("datas");
            JSONObject goodsJO = new JSONObject(datas);
            // getString throws JSONException when goods is absent, so a 200 response must include
            // it.
            List<UnionGoodsBean> list = JsonUtils.fromJson(goodsJO.getString("goods"),
                    new TypeToken<List<UnionGoodsBean>>() {
                    });
            msg.setList(list);
            // The category list is optional, and list2 stays unset when the key is missing.
            if (goodsJO.has("category")) {
                List<ClassifyDetailBean.FatherClass> list2 = JsonUtils.fromJson(goodsJO.getString("category"), new TypeToken<List<ClassifyDetailBean.FatherClass>>(){});
                msg.setList2(list2);
            }

        }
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
