/*
 * Parses two kinds of account reply. After storing "code" with setWhat, a 200 reply for WHITE_INFO
 * copies four summary fields from "datas" into a string map, and a 200 reply for WHITE_BILL maps
 * "datas" onto a WhiteBillBean as the message object. Any non-200 reply keeps "datas" as the
 * message string for either request. The constants start at 3, so request ids 0 to 2 match no
 * case.
 */
package com.tellerex.mall.handler;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.WhiteBillBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明： 白条信息
 */
public class HttpWhiteHandler extends MHandler {

    // 查询白条基本信息
    public static final int WHITE_INFO = 3;
    // 查询详细账单
    public static final int WHITE_BILL = 4;

    public HttpWhiteHandler(LActivity act) {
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
        // The code is checked before the switch, so every non-200 reply takes the same text path
        // whatever the requestId.
        if (code == 200) {
            String datas = jsonObject.optString("datas");
            // On a 200 reply with an unknown requestId, neither case runs and the message carries
            // only the code.
            switch (requestId) {
                case WHITE_INFO:
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject jsdata = new JSONObject(datas);
                    // The map keys differ from the JSON keys: "title_month" is stored as
                    // "thitle_month" and "this_month_need_pay" as "title_month_need_pay", while
                    // the other two keep their names, so callers must use the map's spelling.
                    String thitle_month = jsdata.optString("title_month");
                    String title_month_need_pay = jsdata.optString("this_month_need_pay");
                    String next_month_need_pay = jsdata.optString("next_month_need_pay");
                    String month_str = jsdata.optString("month_str");
                    map.put("thitle_month", thitle_month);
                    map.put("title_month_need_pay", title_month_need_pay);
                    map.put("next_month_need_pay", next_month_need_pay);
                    map.put("month_str", month_str);
                    msg.setMap(map);

                    break;
                case WHITE_BILL:
                    // 账单列表
                    WhiteBillBean wbb = JsonUtils.fromJson(datas, WhiteBillBean.class);
                    msg.setObj(wbb);
                    break;
            }
        } else {
            String datas = jsonObject.optString("datas");
            msg.setStr(datas);
        }
        return msg;
    }
}
