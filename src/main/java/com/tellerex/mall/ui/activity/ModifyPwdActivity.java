/*
 * A password-change screen. submitModify validates the three inputs in a fixed order, and only
 * when all checks pass does reqData post the old and new password with the login key to the
 * update_password endpoint. onResultHandler clears the stored "upwd" preference and closes on a
 * 200 reply; any other non-null reply shows a fixed message.
 */
package com.tellerex.mall.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.handler.HttpModifyPwdHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdActivity extends LActivity implements View.OnClickListener{

    private TitleBar titleBar;
    private EditText oldPwdEditText;
    private EditText newPwdEditText;
    private EditText newPwdAgainEditText;
    private Button confirmButton;
    private Button cancelButton;
    private HttpModifyPwdHandler httpModifyPwdHandler;
    /**
     * Both fields are refilled from the inputs on every confirm tap, before any validation runs.
     */
    private String oldPassword;
    private String newPassword;
    private LSharePreference sp;


    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_modify_pwd_layout);
        initData();
        initTitleBar();
        initWidgets();
    }

    private void initData(){
        httpModifyPwdHandler = new HttpModifyPwdHandler(this);
        sp = LSharePreference.getInstance(this);
    }

    private void initTitleBar() {
        if (titleBar == null) {
            titleBar = new TitleBar(this, getWindow().getDecorView()
                    .findViewById(android.R.id.content));
        }
        titleBar.setTitle(getString(R.string.me_pwd_txt));
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
    }

    protected void initWidgets() {
        oldPwdEditText = (EditText) findViewById(R.id.et_input_old_pwd);
        newPwdEditText = (EditText) findViewById(R.id.et_input_new_pwd);
        newPwdAgainEditText = (EditText) findViewById(R.id.et_input_new_pwd_again);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                submitModify();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order and only the first failure is shown: empty old password, empty new
     * or repeated password, a mismatch, a new password equal to the old one, then a length outside
     * 6 to 18. Input is not trimmed, so spaces count toward the length. For example, old "abc123"
     * with new "abc1234" twice passes (7 characters) and is sent, while "abc12" is rejected
     * because 5 < 6.
     */
    protected void submitModify() {
        oldPassword = oldPwdEditText.getText().toString();
        newPassword = newPwdEditText.getText().toString();
        String newPasswordAgain = newPwdAgainEditText.getText().toString();
        if(TextUtils.isEmpty(oldPassword)){
            T.ss("请输入原始密码");
        }else{
            if(TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordAgain)){
                T.ss("请输入新密码");
            }else{
                if(!newPassword.equals(newPasswordAgain)){
                    T.ss("两次输入密码不一致");
                }else{
                    if(oldPassword.equals(newPassword) || oldPassword.equals(newPasswordAgain)){
                        T.ss("新密码不能与旧密码相同");
                    }else{
                        // Both ends are inclusive, so 6 and 18 characters are accepted.
                        if(newPassword.length()<6 || newPassword.length()>18){
                            T.ss("密码长度需在6到18位之间");
                        }else{
                            reqData(oldPassword, newPassword);
                        }
                    }
                }
            }
        }
    }

    private void reqData(String oldPwd,String newPwd){
        // The dialog stays up until onResultHandler dismisses it.
        showProgressDialog("正在加载数据");

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        params.put("old_password", oldPwd);
        params.put("new_password", newPwd);

        httpModifyPwdHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=user_profile&op=update_password",
                params));

    }


	@Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);
        dismissProgressDialog();

        if (msg != null && msg.getWhat() == 200) {
            // The password is not kept; a stored one would now be wrong.
            sp.setString("upwd", "");
            T.ss("修改密码成功");
            finish();
        } else if (msg != null) {
            // Every non-200 reply gets this same message whatever the server's reason; a null
            // message only closes the dialog.
            T.ss("旧密码输入错误");
        }
    }



    /**
     * StatService needs matching onResume and onPause calls to time the page.
     */
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
