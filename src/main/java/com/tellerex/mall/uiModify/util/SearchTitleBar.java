/*
 * Wires a search-style title bar inside a given parent view. The constructor looks up the side
 * buttons, search icon, search layout and title text. Tapping either the search icon or the title
 * text opens SearchGoodActivity with the stored hot_search preference as its expand_type extra.
 * initLeftBtn and initRightBtn show and configure the side buttons afterwards, and the getters
 * expose widgets for further changes.
 */
package com.tellerex.mall.uiModify.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.base.util.LSharePreference;
import com.tellerex.mall.R;
import com.tellerex.mall.ui.activity.SearchGoodActivity;
import com.tellerex.mall.util.CommonUtil;

/**
 * 显示页面顶部标题的控件
 */
public class SearchTitleBar {
	private Activity mActivity = null;
	private Button leftBtn = null;
	private Button rightBtn = null;
	private TextView titleTxt = null;
	private ImageView search = null;
	private LinearLayout searchLyt = null;

	/**
	 * The parent must contain input_info and search_btn, because listeners are set on them right
	 * away.
	 */
	public SearchTitleBar(Activity activity, View parent) {
		mActivity = activity;
		initWidget(parent);
	}

	private void initWidget(View parent) {
		leftBtn = (Button) parent.findViewById(R.id.search_title_left);
		rightBtn = (Button) parent.findViewById(R.id.search_title_right);
		search = (ImageView) parent.findViewById(R.id.search_btn);
		searchLyt = (LinearLayout) parent.findViewById(R.id.input_info_layout);
		titleTxt = (TextView) parent.findViewById(R.id.input_info);
		titleTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, SearchGoodActivity.class);
				// hot_search is read from preferences at tap time, so the extra reflects the
				// latest stored value.
				intent.putExtra("expand_type", LSharePreference.getInstance(mActivity).getString("hot_search"));
				mActivity.startActivity(intent);
			}
		});

		// A view keeps only its last click listener, so this one replaces the empty listener set
		// above and title taps open the search.
		titleTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, SearchGoodActivity.class);
				intent.putExtra("expand_type", LSharePreference.getInstance(mActivity).getString("hot_search"));
				mActivity.startActivity(intent);
			}
		});
	}

	public void setTitle(String title) {
		titleTxt.setText(title);
	}

	public void setTitle(int titleRes) {
		titleTxt.setText(titleRes);
	}
	/**
	 * 注释：初始化左边按钮图标，添加事件监听器
	 *
	 * @param (icon
	 *            不为0，则显示icon，否则不显示icon
	 */
	public void initLeftBtn(int icon, View.OnClickListener clickListener) {
		leftBtn.setVisibility(View.VISIBLE);
		// Only positive ids count as icons; 0 or a negative value clears the left drawable.
		if (icon > 0) {
			leftBtn.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		} else {
			leftBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (null != clickListener) {
			leftBtn.setOnClickListener(clickListener);
		} else {
			// With no listener supplied, the button finishes the activity unless
			// CommonUtil.isFastDoubleClick reports a fast repeat tap.
			leftBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!CommonUtil.isFastDoubleClick()) {
						mActivity.finish();
					}
				}
			});
		}
	}

	/**
	 * 注释：初始化右边按钮图标，添加事件监听器
	 *
	 * @param (icon
	 *            不为0，则显示icon，否则不显示icon
	 */
	public void initRightBtn(int icon, View.OnClickListener clickListener) {
		// The icon goes in the right-hand drawable slot; unlike initLeftBtn, a null listener
		// leaves the button's current listener in place.
		if (icon > 0) {
			rightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
		} else {
			rightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		rightBtn.setVisibility(View.VISIBLE);
		if (null != clickListener) {
			rightBtn.setOnClickListener(clickListener);
		}
	}

	public Button getLeftBtn() {
		return leftBtn;
	}

	public Button getRightBtn() {
		return rightBtn;
	}

	public ImageView getImgView() {
		return search;
	}

	public TextView getTitleTxt() {
		return titleTxt;
	}
}
