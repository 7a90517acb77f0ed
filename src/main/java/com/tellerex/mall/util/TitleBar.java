/*
 * Configures a plain title bar found under a parent view. The constructor looks up the left
 * button, right button and title text, and setTitle fills the text. initLeftBtn and initRightBtn
 * show a side button with optional text, icon and listener, and callers reach the widgets through
 * getters for other changes.
 */
package com.tellerex.mall.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerex.mall.R;

/**
 * 显示页面顶部标题的控件
 */
public class TitleBar {
	private Activity mActivity = null;
	private Button leftBtn = null;
	private Button rightBtn = null;
	private TextView titleTxt = null;
	private ImageView imgView = null;



	public TitleBar(Activity activity, View parent) {
		mActivity = activity;
		initWidget(parent);
	}

	/**
	 * No listeners or visibility are set here, so the side buttons get them only when initLeftBtn
	 * or initRightBtn runs.
	 */
	private void initWidget(View parent) {
		leftBtn = (Button) parent.findViewById(R.id.title_left);
		rightBtn = (Button) parent.findViewById(R.id.title_right);
		titleTxt = (TextView) parent.findViewById(R.id.title_txt);
	}

	public void setTitle(String title) {
		titleTxt.setText(title);
	}

	public void setTitle(int titleRes) {
		titleTxt.setText(titleRes);
	}
	/**
	 * 注释：初始化左边按钮文本和图标，添加事件监听器
	 *
	 * @param (btnStr
	 *            不为空，则显示btnStr，否则不显示文本)
	 * @param (icon
	 *            不为0，则显示icon，否则不显示icon
	 */
	public void initLeftBtn(String btnStr, int icon, View.OnClickListener clickListener) {
		leftBtn.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(btnStr)) {
			leftBtn.setText(btnStr);
		} else {
			// Empty or null btnStr clears the left text, while initRightBtn keeps any existing
			// right text in that case.
			leftBtn.setText("");
		}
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
	 * 注释：初始化右边按钮文本和图标，添加事件监听器
	 *
	 * @param (btnStr
	 *            不为空，则显示btnStr)
	 * @param (icon
	 *            不为0，则显示icon，否则不显示icon
	 */
	public void initRightBtn(String btnStr, int icon, View.OnClickListener clickListener) {
		rightBtn.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(btnStr)) {
			rightBtn.setText(btnStr);
		}
		if (icon > 0) {
			// The icon goes in the right-hand drawable slot.
			rightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
		} else {
			rightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// A null listener leaves the button's current listener in place, unlike initLeftBtn.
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
		return imgView;
	}

	public TextView getTitleTxt() {
		return titleTxt;
	}
}
