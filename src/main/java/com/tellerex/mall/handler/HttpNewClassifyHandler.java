/*
 * Parses category list, category detail, add-to-cart and cart-count responses for either an
 * activity or a fragment host. parseJson puts the code in what, and then each request id case
 * checks for 200 itself. Every non-200 response carries the datas text in str.
 */
package com.tellerex.mall.handler;

import com.leo.base.activity.LActivity;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.ClassifyDetailBean;
import com.tellerex.mall.bean.NewClassifyBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类信息处理器
 */
public class HttpNewClassifyHandler extends MHandler {

    /**
     * LIST_CLASSIFY yields a NewClassifyBean, DETAIL_CLASSIFY a ClassifyDetailBean, and ADD_CART and
     * CART_NUM text.
     */
    public static final int LIST_CLASSIFY = 0;
    public static final int DETAIL_CLASSIFY = 1;
    public static final int ADD_CART = 2;
    public static final int CART_NUM = 3;


    /**
     * Both constructors give the same parsing; only the host passed to MHandler differs.
     */
    public HttpNewClassifyHandler(LActivity activity) {
        super(activity);
    }

    public HttpNewClassifyHandler(LFragment fragment) {
        super(fragment);
    }

    @Override
    public LMessage onParse(String json, int requestId) throws LLoginException, JSONException, Exception {
        return parseJson(json, requestId);
    }

    private LMessage parseJson(String json, int requestId) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
        JSONObject response = new JSONObject(json);

        // Throws NumberFormatException when code is absent or not a number, before any case runs.
        int code = Integer.parseInt(response.optString("code"));
        msg.setWhat(code);

        switch (requestId) {
            case LIST_CLASSIFY:
                if (code == 200) {
                    String datas = response.optString("datas");
                    // Success builds the bean from the whole datas value, and the message string
                    // stays unset in this case.
                    NewClassifyBean ncb = JsonUtils.fromJson(datas, NewClassifyBean.class);
                    msg.setObj(ncb);
                } else {
                    msg.setStr(response.optString("datas"));
                }
                break;
            case DETAIL_CLASSIFY:
                if (code == 200) {
                    String datas = response.optString("datas");
                    ClassifyDetailBean ncb = JsonUtils.fromJson(datas, ClassifyDetailBean.class);
                    msg.setObj(ncb);
                } else {
                    msg.setStr(response.optString("datas"));
                }
                break;
            // Both branches of ADD_CART do the same thing and return datas as text.
            case ADD_CART:
                if (code == 200) {
                    String datas = response.optString("datas");
                    msg.setStr(datas);
                } else {
                    msg.setStr(response.optString("datas"));
                }
                break;
            case CART_NUM:
                if (code == 200) {
                    // datas must be a JSON object here, and getString throws JSONException if
                    // cart_num is absent, unlike the optString reads elsewhere. Example: datas
                    // {"cart_num":"3"} yields str "3".
                    JSONObject cartData = new JSONObject(response.optString("datas"));
                    String cart_num = cartData.getString("cart_num");

                    msg.setStr(cart_num);
                } else {
                    msg.setStr(response.optString("datas"));
                }
                break;
        }

        // An id outside the four constants sets only what.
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
