/*
 * Parses chat responses into an LMessage by request id. what always holds the code. Reading and
 * polling messages give a MsgBean list from datas.list. Loading the conversation list gives a
 * ChatStoreBean list from datas.message_list. Adding a message and uploading an image keep datas
 * as str. Non-200 codes store datas as str, except for uploads. Failure callbacks only show a
 * toast or log a line.
 */
package com.tellerex.mall.handler;

import com.google.gson.reflect.TypeToken;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.ChatStoreBean;
import com.tellerex.mall.bean.MsgBean;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天Handler
 * 
 */
public class HttpChartHandler extends MHandler {
    /** 获取 信息列表 **/
    public static final int MSG_GET = 0;

    /** 增加消息 **/
    public static final int MSG_ADD = 1;

    /**
     * 上传图片
     */
    public static final int CHART_UPLOAD_IMAGE = 2;

    /**
     * Request id whose 200 response yields ChatStoreBean items from datas.message_list.
     */
    public static final int LIST_GET = 3;

    /** The 10-second poll of msg_get, read like MSG_GET. **/
    public static final int MSG_POLL = 4;

    public HttpChartHandler(LActivity activity) {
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
        // Read once for every case; optString gives an empty string when datas is absent.
        String datas = response.optString("datas");
        switch (requestId) {
            // Falls through to MSG_GET, so a poll and a direct fetch produce messages of the same
            // shape.
            case MSG_POLL:
            case MSG_GET: {
                if (code == 200) {
                    JSONObject info = new JSONObject(datas);
                    String msglist = info.optString("list");
                    List<MsgBean> list = JsonUtils.fromJson(msglist,
                            new TypeToken<List<MsgBean>>() {
                            });
                    msg.setList(list);
                } else {
                    msg.setStr(datas);
                }
                break;
            }
            case MSG_ADD: {
                msg.setStr(datas);
                break;
            }
            case CHART_UPLOAD_IMAGE: {
                // A non-200 upload leaves str unset, so the caller gets only the code.
                if (code == 200) {
                    msg.setStr(datas);
                }

                break;
            }
            // Same pattern as MSG_GET, but with a different array key and item type.
            case LIST_GET: {
                if (code == 200) {
                    JSONObject info = new JSONObject(datas);
                    String msglist = info.optString("message_list");
                    List<ChatStoreBean> list = JsonUtils.fromJson(msglist,
                            new TypeToken<List<ChatStoreBean>>() {
                            });
                    msg.setList(list);
                } else {
                    msg.setStr(datas);
                }
                break;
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
