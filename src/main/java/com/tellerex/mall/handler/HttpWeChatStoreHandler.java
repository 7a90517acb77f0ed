/*
 * Parses every reply of the personal store feature in one switch on the requestId given to
 * onParse, after storing each reply's "code" with setWhat. GET_INFO and CHECK_STORE map "datas"
 * onto one bean as the message object. The selling list, order list and order detail pull a nested
 * array out of "datas" and deserialize it into the message list; the detail also collects buyer
 * and money fields into a string map. The seven actions from SEND_GOOD through OPEN_STORE return
 * "datas" as text for every code. The handler can be built from either a fragment or an activity.
 */
package com.tellerex.mall.handler;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.WeChatStoreBean;
import com.tellerex.mall.bean.WechatCheckBean;
import com.tellerex.mall.bean.WechatGoodBean;
import com.tellerex.mall.bean.WechatOrderBean;
import com.tellerex.mall.bean.WechatSellBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明： 微店解析
 */
public class HttpWeChatStoreHandler extends MHandler {

    //获取小店基本信息
    public static final int GET_INFO = 0;
    //获取在售商品列表
    public static final int GET_SELLING_LIST = 1;
    //获取商品订单列表
    public static final int GET_ORDER_LIST = 2;

    //获取订单详情
    public static final int GET_DETAIL = 3;
    //发货
    public static final int SEND_GOOD = 4;

    //取消订单
    public static final int CANCEL_ORDER = 5;

    //同意退款
    public static final int CONFIRM_REFUND = 6;

    //拒绝退款
    public static final int REFUSE_REFUND = 7;

    //关闭订单
    public static final int CLOSE_ORDER = 8;

    //确认订单完成交易
    public static final int CONFIRM_ORDER = 9;
    //开通小店
    public static final int OPEN_STORE = 10;

    //检测当前用户是否绑定了店铺
    public static final int CHECK_STORE = 11;

    /**
     * Lets a fragment own the handler; the LActivity constructor below serves activities.
     */
    public HttpWeChatStoreHandler(LFragment act) {
        super(act);
    }

    public HttpWeChatStoreHandler(LActivity act) {
        super(act);
    }

    @Override
    protected void onNetWorkExc(int requestId) {
        T.ss("网络请求发现异常");
    }


    @Override
    public LMessage onParse(String json, int requestId) throws LLoginException, JSONException, Exception {
        return parseJson(json, requestId);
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

    private LMessage parseJson(String json, int requestId) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
        JSONObject jsonObject = new JSONObject(json);
        int code = Integer.parseInt(jsonObject.optString("code"));
        msg.setWhat(code);
        String datas = jsonObject.optString("datas");

        // A requestId outside 0 to 11 matches no case and returns a message holding only the code.
        switch (requestId) {
            case GET_INFO:
                //获取我的微店信息
                if (code == 200) {

                    WeChatStoreBean bean = JsonUtils.fromJson(datas, new TypeToken<WeChatStoreBean>() {
                    });

                    msg.setObj(bean);
                } else {
                    msg.setStr(jsonObject.optString("datas"));
                }


                break;
            case GET_SELLING_LIST:
                //获取售卖的商品列表
                if (code == 200) {
                    JSONObject orderData = new JSONObject(datas);
                    // optString is used rather than getJSONArray, so a missing "goods_list" does
                    // not throw here and an empty string reaches JsonUtils instead.
                    String order_datas = orderData.optString("goods_list");

                    List<WechatSellBean> list = JsonUtils.fromJson(order_datas,new TypeToken<List<WechatSellBean>>(){});

                    msg.setList(list);
                } else {
                    msg.setStr(jsonObject.optString("datas"));
                }
                break;
            case GET_ORDER_LIST:
                //获取商品订单列表
                if (code == 200 && !TextUtils.isEmpty(datas)) {

                    JSONObject orderData = new JSONObject(datas);
                    // The orders sit under "order_list" inside "datas" and become the message
                    // list.
                    String order_datas = orderData.optString("order_list");

                    List<WechatOrderBean> list = JsonUtils.fromJson(order_datas,new TypeToken<List<WechatOrderBean>>(){});

                    msg.setList(list);
                } else {
                    msg.setStr(jsonObject.optString("datas"));
                }

                break;
            case GET_DETAIL:
                //获取订单详情
                if (code == 200) {

                    // The detail reply yields two results at once: the ordered goods go into the
                    // message list, and the buyer and money fields go into this string map.
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject dataObj = new JSONObject(datas);
                    // The map renames the server keys: userName becomes name, userTel becomes
                    // phone, userAddress becomes address and discountMoney becomes profits, while
                    // totalMoney keeps its key. optString stores "" for any missing key.
                    String name = dataObj.optString("userName");
                    String phone = dataObj.optString("userTel");
                    String address = dataObj.optString("userAddress");
                    String totalMoney = dataObj.optString("totalMoney");
                    String goods = dataObj.optString("goods");
                    String profits = dataObj.optString("discountMoney");

                    // The "goods" value is read as text with optString and deserialized as a list
                    // of WechatGoodBean.
                    List<WechatGoodBean> list = JsonUtils.fromJson(goods, new TypeToken<List<WechatGoodBean>>(){});

                    map.put("name", name);
                    map.put("phone", phone);
                    map.put("address", address);
                    map.put("totalMoney", totalMoney);
                    map.put("profits",profits);

                    // Both the list and the map are set on the same message, so GET_DETAIL callers
                    // read two slots.
                    msg.setList(list);
                    msg.setMap(map);
                } else {
                    msg.setStr(jsonObject.optString("datas"));
                }
                break;
            // Both branches store "datas" as text, so the caller tells success from failure by the
            // what code; the same holds for every action case down to OPEN_STORE.
            case SEND_GOOD:
                //发货
                if (code == 200) {
                    msg.setStr(jsonObject.optString("datas"));
                } else {
                    msg.setStr(jsonObject.optString("datas"));
                }
                break;
            case CANCEL_ORDER:
                //取消订单
                if (code == 200) {
                    msg.setStr(jsonObject.optString("datas"));
                } else {
                    msg.setStr(jsonObject.optString("datas"));
                }
                break;

            case CONFIRM_REFUND:
                //同意退款
                if (code == 200) {
                    msg.setStr(jsonObject.optString("datas"));
                } else {
                    msg.setStr(jsonObject.optString("datas"));
                }
                break;
            case REFUSE_REFUND:
                //拒绝退款
                if (code == 200) {
                    msg.setStr(jsonObject.optString("datas"));
                } else {
                    msg.setStr(jsonObject.optString("datas"));
                }
                break;
            case CLOSE_ORDER:
                //关闭订单
                if (code == 200) {
                    msg.setStr(jsonObject.optString("datas"));
                } else {
                    msg.setStr(jsonObject.optString("datas"));
                }
                break;
            case CONFIRM_ORDER:
                //确认订单
                if (code == 200) {
                    msg.setStr(jsonObject.optString("datas"));
                } else {
                    msg.setStr(jsonObject.optString("datas"));
                }
                break;

            case OPEN_STORE:
                //申请开通微店
                if (code == 200) {
                    msg.setStr(jsonObject.optString("datas"));
                } else {
                    msg.setStr(jsonObject.optString("datas"));
                }
                break;
            // The bind check parses into a bean only on 200; any other code leaves the "datas"
            // text in the message string.
            case CHECK_STORE:
                //检测当前用户是否绑定了店铺
                if(code == 200){
                    WechatCheckBean bean = JsonUtils.fromJson(datas,new TypeToken<WechatCheckBean>(){});
                    msg.setObj(bean);
                }else {
                    msg.setStr(jsonObject.optString("datas"));
                }

                break;
        }

        return msg;
    }
}
