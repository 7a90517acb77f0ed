/*
 * Runs a two-step password reset: verify a phone number with an SMS code, then set a new password.
 * The get-code button first asks for the server address (type 1), and the result handler saves it
 * to MApplication and to preferences under "server_url" before chaining the actual SMS send (type
 * 10). The next button checks the code (type 11) while step is 1, and on success changeStep swaps
 * to the reset layout, where the same button sends the reset (type 12) and closes the screen on
 * success. The check methods store phoneNumber, authCode and password in fields that doHttp reads,
 * so each request must follow its check.
 */
package com.tellerex.mall.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.handler.HttpForgetPwdHandler;
import com.tellerex.mall.handler.HttpLoginHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity extends LActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private LinearLayout layoutForgetPwdVerify,layoutForgetPwdResetPwd;
	private HttpForgetPwdHandler httpForgetPwdHandler;
	private HttpLoginHandler httpLoginHandler;
	private EditText phoneNumberEt,authCodeEt,newPwdEt,confirmPwdEt;
	private Button getAuthCodeBtn,nextStep;
	private LSharePreference sp;
	/**
	 * Current stage. 1 shows the verify layout and 2 shows the reset layout; the back arrow and
	 * the next button both branch on it.
	 */
	private int step = 1;

	/**
	 * Filled by the check methods, not read live from the fields. The reset request reuses the
	 * phone and code captured in step 1, because the verify layout is hidden by then.
	 */
	private String phoneNumber,authCode,password;
	
	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_pwd);
		initTitleBar();
		initWidget();
		initData();
	}

	/**
	 * Builds the title bar once, on the first child of the content view. The back arrow closes the
	 * screen from step 1 and steps back from any later step.
	 */
	private void initTitleBar(){
		if (titleBar == null) {
			titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		}
		titleBar.setTitle(getString(R.string.forget_pwd_title));
		titleBar.initLeftBtn(null, R.drawable.back_arrow, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(step == 1){
					finish();
				}else{
					changeStep(false);
				}
			}
		});
	}
	
	/**
	 * Both handlers deliver their results to onResultHandler through this activity, keyed by the
	 * request type each call passes.
	 */
	private void initData(){
		httpLoginHandler = new HttpLoginHandler(this);
		httpForgetPwdHandler = new HttpForgetPwdHandler(this);
		sp = LSharePreference.getInstance(this);
	}

	private void initWidget(){
		layoutForgetPwdVerify = (LinearLayout) findViewById(R.id.layout_forget_pwd_verify);
		phoneNumberEt = (EditText) findViewById(R.id.forget_phone_et);
		getAuthCodeBtn = (Button) findViewById(R.id.get_auth_code_btn);
		authCodeEt = (EditText) findViewById(R.id.forget_auth_code_et);
		
		layoutForgetPwdResetPwd = (LinearLayout) findViewById(R.id.layout_forget_pwd_reset);
		newPwdEt = (EditText) findViewById(R.id.forget_new_pwd_et);
		confirmPwdEt = (EditText) findViewById(R.id.forget_confirm_pwd_et);
		
		nextStep = (Button) findViewById(R.id.forget_next_btn);
		
		getAuthCodeBtn.setOnClickListener(this);
		nextStep.setOnClickListener(this);
	}

	/**
	 * Every branch validates first and sends nothing if validation fails. The progress dialog
	 * shown here is dismissed in onResultHandler, or, for the get-code path, only after the
	 * chained SMS request returns.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_auth_code_btn:
			if(checkGetAuthCode()){
				showProgressDialog("请求中...");
				// Type 1 fetches the server address rather than sending the SMS; the send follows
				// as type 10 from the result handler.
				doHttp(1);
			}
			break;
		case R.id.forget_next_btn:
			if(step == 1){
				if(checkNextStep()){
					showProgressDialog("请求中...");
					doHttp(11);
				}
			}else{
				if(checkConfirmStep()){
					showProgressDialog("请求中...");
					doHttp(12);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Type 1 uses the fixed app_service_url resource. Types 10 to 12 build on the address
	 * MApplication holds, which the type 1 result sets.
	 */
	private void doHttp(int type){
		Map<String, String> params = new HashMap<String, String>();
		switch (type) {
		case 1:  //获取服务器地址
			params.put("username", phoneNumber);
			httpLoginHandler.request(new LReqEntity(getString(R.string.app_service_url) + "index.php?act=index&op=getserveraddress", params), HttpLoginHandler.NPS);
			break;
		case 10: //获取验证码
			params.put("mobile", phoneNumber);
			httpForgetPwdHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=login&op=sendsms", params), HttpForgetPwdHandler.REQUEST_TYPE_GET_AUTH_CODE);
			break;
		case 11: //验证验证码
			params.put("mobile", phoneNumber);
			params.put("sms", authCode);
			httpForgetPwdHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=login&op=checksms", params), HttpForgetPwdHandler.REQUEST_TYPE_CHECK_AUTH_CODE);
			break;
		case 12: //重置密码
			// The reset call sends the phone under "telephony_num", while the other calls use
			// "mobile".
			params.put("telephony_num", phoneNumber);
			params.put("sms", authCode);
			params.put("new_password", password);
			httpForgetPwdHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=login&op=resetpwd", params), HttpForgetPwdHandler.REQUEST_TYPE_RESET_PWD);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Trims the input and stores it in phoneNumber as a side effect. If it is empty, it shows a
	 * toast, focuses the field and returns false.
	 */
	private boolean checkGetAuthCode() {
		boolean bln = true;
		phoneNumber = phoneNumberEt.getText().toString().trim();

		if (TextUtils.isEmpty(phoneNumber)) {
			T.ss("手机号码不能为空");
			phoneNumberEt.requestFocus();
			bln = false;
		}
		return bln;
	}
	
	/**
	 * Checks the phone before the code, so only the first failure is reported. If both fields are
	 * empty, only the phone message appears and focus goes to the phone field.
	 */
	private boolean checkNextStep() {
		boolean bln = true;
		phoneNumber = phoneNumberEt.getText().toString().trim();
		authCode = authCodeEt.getText().toString().trim();
		
		if (TextUtils.isEmpty(phoneNumber)) {
			T.ss("手机号码不能为空");
			phoneNumberEt.requestFocus();
			bln = false;
		} else if(TextUtils.isEmpty(authCode)){
			T.ss("验证码不能为空");
			authCodeEt.requestFocus();
			bln = false;
		}
		return bln;
	}

	/**
	 * Checks run in order: empty new password, empty confirmation, mismatch. A mismatch moves no
	 * focus. Both values are trimmed first, so "abc " and "abc" count as equal.
	 */
	private boolean checkConfirmStep() {
		boolean bln = true;
		password = newPwdEt.getText().toString().trim();
		String confirm = confirmPwdEt.getText().toString().trim();
		
		if (TextUtils.isEmpty(password)) {
			T.ss("请输入新密码");
			newPwdEt.requestFocus();
			bln = false;
		} else if(TextUtils.isEmpty(confirm)){
			T.ss("请再次输入新密码");
			confirmPwdEt.requestFocus();
			bln = false;
		}  else if(!password.equals(confirm)){
			T.ss("两次输入密码不一致");
			bln = false;
		}
		return bln;
	}
	
	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		switch (requestId) {
		case HttpLoginHandler.NPS:
			// Success needs status 200 and a non-empty body. The dialog stays up because the SMS
			// request follows at once.
			if(msg != null && msg.getWhat() == 200 && !TextUtils.isEmpty(msg.getStr())){
				MApplication.get().setAppServiceUrl(msg.getStr());
				sp.setString("server_url", msg.getStr());
				doHttp(10);
			}else{
				dismissProgressDialog();
				T.ss("获取验证码失败");
			}
			break;
		case HttpForgetPwdHandler.REQUEST_TYPE_GET_AUTH_CODE:
			dismissProgressDialog();
			if(msg != null && msg.getWhat() == 200){
				T.ss("短信已发送至您的手机中，请注意查收");
			}else{
				T.ss("获取验证码失败");
			}
			break;
		case HttpForgetPwdHandler.REQUEST_TYPE_CHECK_AUTH_CODE:
			dismissProgressDialog();
			if(msg != null && msg.getWhat() == 200){
				// Moves step from 1 to 2, which hides the verify layout and shows the reset
				// layout.
				changeStep(true);
			}else{
				T.ss("验证码验证失败");
			}
			break;
		case HttpForgetPwdHandler.REQUEST_TYPE_RESET_PWD:
			dismissProgressDialog();
			if(msg != null && msg.getWhat() == 200){
				finish();
			}else{
				T.ss("重置密码失败");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Moves step forward when nextBack is true and back when it is false, bounded to the range 1
	 * to 3. Views change only for steps 1 and 2; for example, step 2 going back becomes 1,
	 * restores the verify layout and resets the button text.
	 */
	private void changeStep(boolean nextBack){
		if(nextBack){
			if(step < 3){
				step += 1;
			}
		}else{
			if(step > 1){
				step -=1;
			}
		}
		
		if(step == 1){
			layoutForgetPwdVerify.setVisibility(View.VISIBLE);
			layoutForgetPwdResetPwd.setVisibility(View.GONE);
			nextStep.setText("下一步");
		} else if(step == 2){
			layoutForgetPwdVerify.setVisibility(View.GONE);
			layoutForgetPwdResetPwd.setVisibility(View.VISIBLE);
			nextStep.setText("完成");
		}
	}

	/**
	 * Paired with StatService.onPause so the Baidu statistics SDK can time this page.
	 */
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
