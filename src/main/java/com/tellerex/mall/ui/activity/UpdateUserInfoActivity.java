/*
 * Lets the signed-in user change their display name. The form is filled from shared preferences. A
 * submit click checks the input and posts the name with the stored login key, and the result comes
 * back later in onResultHandler. On success the new name is written back to preferences, a
 * broadcast tells listeners the profile changed, and the screen closes. The phone field is
 * read-only and is only checked for being empty; it is never sent. The fields name and phone carry
 * the checked values from the click into the result callback.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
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
import com.tellerex.mall.handler.HttpUpdateUserInfoHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.fragment.MeFragment;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoActivity extends LActivity {

	private TitleBar titleBar;
	private EditText userName;
	private EditText userPhone;
	private Button submitBtn;

	private LSharePreference sp;
	private HttpUpdateUserInfoHandler httpUpdateUserInfoHandler;

	/**
	 * Copy of the name that was submitted. onResultHandler saves this value instead of reading the
	 * field again, so edits typed while the request is running are not stored.
	 */
	private String name;
	private String phone;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_update_user_info);
		// initData has to run before initWidgets, because initWidgets reads sp to fill in the
		// fields.
		this.initData();
		this.initTitleBar();
		this.initWidgets();
	}

	private void initData() {
		sp = LSharePreference.getInstance(this);
		httpUpdateUserInfoHandler = new HttpUpdateUserInfoHandler(this);
	}

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, this.getWindow().getDecorView()
					.findViewById(android.R.id.content));
		}
		titleBar.setTitle(this.getString(R.string.me_info_txt));
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	protected void initWidgets() {
		userName = (EditText) this.findViewById(R.id.user_name_et);
		userPhone = (EditText) this.findViewById(R.id.user_phone_et);
		// The phone comes from the stored login name and can't be edited here, yet submit still
		// rejects it when it is empty.
		userPhone.setEnabled(false);

		submitBtn = (Button) this.findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 用户信息提交
				StatService.onEvent(UpdateUserInfoActivity.this
						.getApplicationContext(), "personalinfo", "个人信息", 1);
				name = userName.getText().toString();
				phone = userPhone.getText().toString();
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
					T.ss("用户名或者手机号不能为空");
					return;
				}
				// length() counts UTF-16 chars: a one-character name is rejected, five Chinese
				// characters pass and six fail.
				if (name.length() < 2 || name.length() > 5) {
					T.ss("用户名长度需在2到5个字");
					return;
				}
				reqData();
			}
		});

		String nameStr = sp.getString("display_name", "");
		if (!TextUtils.isEmpty(nameStr)) {
			userName.setText(nameStr);
		}
		String phoneStr = sp.getString("uname", "");
		if (!TextUtils.isEmpty(phoneStr)) {
			userPhone.setText(phoneStr);
		}
		// Moves the cursor to the end of the filled-in name so that typing adds to it instead of
		// inserting at the start.
		CharSequence text = userName.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	private void reqData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("display_name", name);
		// Only display_name and the session key are sent; the phone is not part of the request.
		params.put("key", sp.getString("login_key"));
		LReqEntity entity = new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=user_profile&op=update_profile", params);
		httpUpdateUserInfoHandler.request(entity);
	}

	@Override
	public void onResultHandler(LMessage msg, int requestCode) {
		super.onResultHandler(msg, requestCode);
		this.dismissProgressDialog();
		// A null message or any code other than 200 counts as failure. The screen stays open so
		// the user can submit again.
		if (msg != null && msg.getWhat() == 200) {
			T.ss("修改个人信息成功");
			// 更新SP
			sp.setString("display_name", name);
			// 发送个人信息修改成功的广播
			Intent intent = new Intent(
					MeFragment.BROADCAST_LOGIN_USER_INFO_CHANGED);
			sendBroadcast(intent);
			finish();
		} else {
			T.ss("修改个人信息失败");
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
