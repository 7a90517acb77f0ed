/*
 * Turns the version-check response into an LMessage: what holds the numeric code, obj holds an
 * AppVersionBean when the code is 200, and str holds the raw datas otherwise. A network failure
 * shows a toast and then opens MainActivity and finishes the current activity. Every other failure
 * callback only shows a toast or writes a log line.
 */
package com.tellerex.mall.handler;

import android.text.TextUtils;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.exception.LLoginException;
import com.leo.base.util.L;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.bean.AppVersionBean;
import com.tellerex.mall.common.Common;
import com.tellerex.mall.common.MHandler;
import com.tellerex.mall.ui.activity.MainActivity;
import com.tellerex.mall.util.JsonUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取版本更新Handler
 */
public class HttpAppVersionHandler extends MHandler {
    private LActivity mActivity;
    /**
     * Preference store read by autoLogin for the login key and its expiry time.
     */
    private LSharePreference sp;

    public HttpAppVersionHandler(LActivity activity) {
        super(activity);
        mActivity = activity;
        sp = LSharePreference.getInstance(mActivity);
    }

    /**
     * 数据解析
     * 
     * @param strs data中的json的串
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
        return parseJson(strs);
    }

    /**
     * 内部解析方法
     */
    private LMessage parseJson(String json) throws JSONException, LLoginException {
        LMessage msg = new LMessage();
        JSONObject response = new JSONObject(json);
        // A missing or non-numeric code makes optString return text that parseInt rejects with
        // NumberFormatException, which leaves onParse as an exception.
        int code = Integer.parseInt(response.optString("code"));
        msg.setWhat(code);
        // Read before the branch so that both the success and the error path use the same datas
        // text.
        String datas = response.optString("datas");
        if (code == 200) {
            AppVersionBean bean = JsonUtils.fromJson(datas, AppVersionBean.class);
            msg.setObj(bean);
        } else {
            msg.setStr(datas);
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
        // The toast comes first, because autoLogin finishes this activity.
        T.ss("网络请求发现异常");
        autoLogin();
    }

    /**
     * Whatever the stored key and expiry time, each branch opens MainActivity and finishes the
     * current activity.
     */
    private void autoLogin() {
        if (!TextUtils.isEmpty(sp.getString(Common.SP_LOGIN_KEY, ""))) {
            // 验证登录密钥过期时间戳
            long timeMillis = System.currentTimeMillis();
            long timeSeconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis);
            // toSeconds truncates, so 5999 ms counts as 5 seconds. If a login key exists but the
            // stored expiry is empty, parseLong throws NumberFormatException.
            long expiredTime = Long.parseLong(sp.getString(Common.SP_EXPIRED_TIME, ""));
            if (timeSeconds < expiredTime) {
                // 直接进入主页

                jumpActivity(MainActivity.class);
                mActivity.finish();
            } else {
                // 密钥已过期，同样进入主页
                jumpActivity(MainActivity.class);
                mActivity.finish();
            }
        } else {
            // 跳转至首页
            jumpActivity(MainActivity.class);
            mActivity.finish();
        }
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
