/*
 * Screen that only shows show_window_layout and adds no behavior of its own.
 */
package com.tellerex.mall.ui.activity;

import android.os.Bundle;

import com.leo.base.activity.LActivity;
import com.tellerex.mall.R;

public class ShowWindowActivity extends LActivity {

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.show_window_layout);
	}
	
	
}
