/*
 * Logs a user in through chained requests: a valid submit first asks a fixed base server for this
 * account's server address (id 1), saves it, then logs in against it (id 0). For an active account
 * the returned user fields go to shared preferences, a device-id broadcast is sent and the main
 * screen opens as this one finishes. An unactive account instead gets a dialog for an invite code,
 * sent as request 2. The same integer serves as the doHttp type and as the onResultHandler case.
 * initData prefills the form from preferences on create and restart.
 */
package com.tellerex.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.UserBean;
import com.tellerex.mall.handler.HttpLoginHandler;
import com.tellerex.mall.service.MyPushService;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.custom.CommonDialog;
import com.tellerex.mall.uiModify.activity.ModifyMainActivity;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends LActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText nameEt, pwdEt, identifyPwdText;
    private String inviteCode;
    private TextView resetPwdTv, registerTv;
    private Button submitBtn;
    private LSharePreference sp;
    private HttpLoginHandler httpLoginHandler;
    /**
     * Captured by checkLogin on submit and reused by every later request, so edits after
     * submitting do not change the chain.
     */
    String nameStr, pwdStr;
    private CommonDialog dialog;

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        httpLoginHandler = new HttpLoginHandler(this);
        sp = LSharePreference.getInstance(this);
        // initView must run before initData, which writes into the text fields it finds.
        initView();
        initTitleBar();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads preferences each time the screen returns, for example from registration or
        // password reset.
        initData();
    }

    private void initView() {
        nameEt = (EditText) findViewById(R.id.login_name_et);
        pwdEt = (EditText) findViewById(R.id.login_pwd_et);
        resetPwdTv = (TextView) findViewById(R.id.login_reset_pwd_tv);
        registerTv = (TextView) findViewById(R.id.login_register_tv);
        submitBtn = (Button) findViewById(R.id.login_submit_btn);
        resetPwdTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    private void initTitleBar() {
        titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        titleBar.setTitle("登录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_reset_pwd_tv:
                getJumpIntent(ForgetPwdActivity.class, false);
                break;
            case R.id.login_register_tv:
                getJumpIntent(RegisterActivity.class, false);
                break;
            case R.id.login_submit_btn:
                // The progress dialog stays up through the server-address request and is closed
                // only when the login result arrives.
                if (checkLogin()) {
                    doHttp(1);
                    showProgressDialog("正在加载数据...");
                }
                break;
        }
    }

    private void initData() {
        String name = sp.getString("uname", "");
        String pwd = sp.getString("upwd", "");
        // Fills both fields only when a name and a non-empty password are both stored.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
            nameEt.setText(name);
            pwdEt.setText(pwd);
        }
        String uName = sp.getString("uname", "");
        // When a name is stored without a password, the name is prefilled once and then erased.
        // Successful logins store an empty password, so after one the next visit shows the name
        // only once.
        if (!TextUtils.isEmpty(uName) && TextUtils.isEmpty(pwd)) {
            nameEt.setText(uName);
            pwdEt.setText(null);
            sp.setString("uname", "");
        }
    }

    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);
        switch (requestId) {
            case 0:
                dismissProgressDialog();
                if (msg != null && msg.getWhat() == 200) {
                    UserBean userBean = (UserBean) msg.getObj();
                    // Any state other than "active" or "unactive" does nothing beyond closing the
                    // progress dialog.
                    if (("active").equals(userBean.state)) {
                        sp.setString("uname", nameStr);
                        // The password is not kept; this also clears one that an earlier version stored.
                        sp.setString("upwd", "");
                        sp.setString("display_name", userBean.display_name);
                        sp.setString("province", userBean.province);
                        sp.setString("city", userBean.city);
                        sp.setString("area", userBean.area);
                        sp.setString("detail_address", userBean.detail_address);
                        // The session key is read back as the "key" parameter by other screens,
                        // such as the product list.
                        sp.setString("login_key", userBean.key);
                        sp.setString("user_id", userBean.user_id);
                        sp.setString("user_picture_thumb_url", userBean.picture_thumb_url);
                        sp.setString("user_picture_url", userBean.picture_url);
                        sp.setString("expired_time", userBean.expired_time);
                        sp.setString("points", userBean.points);
                        sp.setString("award_point", userBean.award_point);
                        sp.setString("wechat_name", userBean.weichat_name);
                        sp.setString("wechat_url", userBean.weichat_url);
                        sp.setString("wechat_register", userBean.askfor);
                        sp.setString("pay_type", userBean.pay_type);
                        deviceBroadcast(this);
                        HashMap<String, String> umap = new HashMap<>();
                        umap.put("name", userBean.display_name);
                        umap.put("phone", nameStr);
                        umap.put("address", userBean.province + userBean.city + userBean.area + userBean.detail_address);
                        // Finishing this activity keeps the back button from returning to the
                        // login form.
                        getJumpIntent(ModifyMainActivity.class, true);
                    } else if (("unactive").equals(userBean.state)) {
                        T.ss("该账号未绑定邀请码  请绑定后登陆");
                        showRegister();
                    }
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
            case 1:
                if (msg != null && msg.getWhat() == 200) {
                    if (!TextUtils.isEmpty(msg.getStr())) {
                        // Saved both in the application and in preferences; an empty or failed
                        // reply keeps the current address.
                        MApplication.get().setAppServiceUrl(msg.getStr());
                        sp.setString("server_url", msg.getStr());
                    }
                }
                // Login proceeds whether or not the address lookup succeeded.
                doHttp(0);
                break;
            case 2:
                if (msg != null && msg.getWhat() == 200) {
                    T.ss("绑定邀请码成功  请重新登陆");
                    // The dialog closes only on success; the user must then log in again.
                    dialog.dismiss();
                } else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break;
        }
    }

    //给本地发送广播用于初始化消息的device_id
    private void deviceBroadcast(Context context) {
        Intent i = new Intent(MApplication.BROADCAST_MAIN_DEVICE_ID);
        context.sendBroadcast(i);
    }

    //显示激活账号界面
    private void showRegister() {
        // The dialog view is sized to the screen width minus 60 pixels: on a 1080-pixel display
        // that is 1020.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_identify, null);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width - 60, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        identifyPwdText = (EditText) view.findViewById(R.id.identify_pwd_et);
        dialog = new CommonDialog(this, getLocalClassName(), 100);
        dialog.setTitle(null);
        dialog.addSelfView(view);
        dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
            @Override
            public void onBtnClicked() {
                inviteCode = identifyPwdText.getText().toString();
                // An empty code only shows a toast and sends nothing.
                if (!TextUtils.isEmpty(inviteCode)) {
                    doHttp(2);
                } else {
                    T.ss("请输入验证码");
                }
            }
        }, "确认", "identify");
        dialog.setCancleButton(new CommonDialog.BtnClickedListener() {
            @Override
            public void onBtnClicked() {

            }
        }, "取消");
        dialog.showDialog();
    }

    private void startService() {
        Intent intent = new Intent(this, MyPushService.class);
        intent.putExtra("reqType", "bind_push_id");
        startService(intent);
    }

    private boolean checkLogin() {
        boolean flag = false;
        // Both inputs are trimmed; the name is checked first, and focus moves to the first empty
        // field.
        nameStr = nameEt.getText().toString().trim();
        pwdStr = pwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            T.ss("账号不能为空");
            nameEt.requestFocus();
        } else if (TextUtils.isEmpty(pwdStr)) {
            T.ss("密码不能为空");
            pwdEt.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * type selects the request and is also passed as its id, so the response lands in the matching
     * onResultHandler case.
     */
    private void doHttp(final int type) {
        Map<String, String> params = new HashMap<String, String>();
        switch (type) {
            case 0:
                params.put("username", nameStr);
                params.put("password", pwdStr);
                params.put("client", "android");
                httpLoginHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                        + "index.php?act=login", params), type);
                break;
            case 1:
                params.put("username", nameStr);
                // Uses the fixed base URL from resources, not the stored address, so the lookup
                // works before any server is known.
                httpLoginHandler.request(new LReqEntity(getString(R.string.app_service_url)
                        + "index.php?act=index&op=getserveraddress", params), type);
                break;
            case 2:
                // The login name is sent as the mobile number for activation.
                params.put("mobile", nameStr);
                params.put("invite_code", inviteCode);
                httpLoginHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                        + "index.php?act=login&op=active_member", params), type);
        }
    }

    /**
     * Opens cls and, if isFinish is true, also closes this screen.
     */
    private void getJumpIntent(Class<?> cls, boolean isFinish) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        if (isFinish) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
