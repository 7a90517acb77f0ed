package com.tellerex.mall.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.leo.base.activity.LActivity;
import com.tellerex.mall.R;
import com.tellerex.mall.util.TitleBar;

/**
 * 积分、红包介绍
 * Shows how points and red packets are earned and used, with a title bar and a back button.
 */
public class CoinMoneyActivity extends LActivity {

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coin_money);
		TitleBar titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		titleBar.setTitle("积分红包说明");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}
}
