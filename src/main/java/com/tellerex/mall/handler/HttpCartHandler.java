/*
 * Parses shopping-cart responses into an LMessage. The requestId passed to onParse picks the
 * branch: loading the cart fills a CartBean list plus a map of totals. Edit, delete, buy and
 * delete-all calls keep only the raw datas text. Any non-200 code stores datas in str. what always
 * holds the numeric code, and the failure callbacks only show a toast or log a line.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.CartBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车Handler
 */
public class HttpCartHandler extends MHandler {
    /**
     * These request ids are passed with each request and come back as requestId in onParse, where
     * they select the switch case; each value must stay distinct.
     */
    public static final int GET_CART_LIST = 0;
    public static final int EDIT_CART_LIST = 1;
    /**
     * 删除购物项List
     */
    public static final int DEL_CART_LIST = 2;
    public static final int BUY_CART_LIST = 3;
    public static final int DEL_CART_ALL = 4;

    public HttpCartHandler(LFragment fragmen) {
        super(fragmen);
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
        return parseJson(strs, requestId);
    }

    /**
     * 内部解析方法
     */
    private LMessage parseJson(String json, int requestId) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
        JSONObject response = new JSONObject(json);
        int code = Integer.parseInt(response.optString("code"));
        msg.setWhat(code);
        if (code == 200) {
            String datas;
            // A requestId outside the five constants, combined with a code of 200, returns a
            // message carrying only what.
            switch (requestId) {
                case GET_CART_LIST:
                    Map<String, String> map = new HashMap<String, String>();
                    datas = response.optString("datas");
                    JSONObject datasJO = new JSONObject(datas);
                    String cart_list = datasJO.optString("cart_list");
                    String sum = datasJO.optString("sum");
                    String total_num = datasJO.optString("total_num");
                    // The cart_list array becomes the message list, and the two totals travel
                    // alongside it in the map.
                    List<CartBean> list = JsonUtils.fromJson(cart_list,
                            new TypeToken<List<CartBean>>() {
                            });
                    // Both totals stay strings exactly as the server sent them; optString gives an
                    // empty string for either one when it is absent.
                    map.put("total_num", total_num);
                    map.put("sum", sum);
                    msg.setList(list);
                    msg.setMap(map);
                    break;
                case EDIT_CART_LIST:
                    msg.setStr(response.optString("datas"));
                    break;
                case DEL_CART_LIST:
                    msg.setStr(response.optString("datas"));
                    break;
                case BUY_CART_LIST:
                    msg.setStr(response.optString("datas"));
                    break;
                case DEL_CART_ALL:
                    msg.setStr(response.optString("datas"));
                    break;
            }
        } else {
            // On failure the server text in datas is passed through as str for display or
            // inspection.
            msg.setStr(response.optString("datas"));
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
