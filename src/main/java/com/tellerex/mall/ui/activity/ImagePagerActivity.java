package com.tellerex.mall.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.leo.base.activity.LActivity;
import com.tellerex.mall.ui.MApplication;

/**
 * 聊天大图浏览
 * Shows the full-size chat picture whose URL comes in the "chart_big_img" extra; a tap closes it.
 */
public class ImagePagerActivity extends LActivity {

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		setContentView(imageView);
		MApplication.get().getImageLoader().displayImage(getIntent().getStringExtra("chart_big_img"), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
