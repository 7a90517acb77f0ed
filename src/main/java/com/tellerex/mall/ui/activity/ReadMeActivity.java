/*
 * Shows the user-agreement text in a scrollable TextView under a title bar with a back arrow, and
 * reports page visits to Baidu statistics from onResume and onPause.
 */
package com.tellerex.mall.ui.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.tellerex.mall.R;
import com.tellerex.mall.util.TitleBar;

public class ReadMeActivity extends LActivity{
	
	private TextView reameTv;
	private TitleBar titleBar;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_readme);
		
		initView();
		initTitleBar();
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		reameTv=(TextView) findViewById(R.id.read_me_tv);
		// ScrollingMovementMethod lets the TextView scroll its own long text without an enclosing
		// ScrollView.
		reameTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		
	}
	
	/**
	 * 初始化标题栏
	 */

	private void initTitleBar() {

		// The title bar attaches to the layout's root view, the first child of the content frame.
		titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));

		titleBar.setTitle("用户协议");
		
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
		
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
