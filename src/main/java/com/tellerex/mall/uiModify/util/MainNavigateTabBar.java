/*
 * Builds a row of equal-width tabs, each a vertical icon-and-title view, and switches the
 * activity's fragments through the support FragmentManager when one is tapped. addTab records each
 * tab and, on a fresh start, selects the first one. setCurrentSelectedTab hides the old fragment
 * and adds or shows the new one in a single transaction. Then updateTabs repaints every tab from
 * mCurrent. The bar's context must be a FragmentActivity.
 */
package com.tellerex.mall.uiModify.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellerex.mall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏: 每个标签一个图标和文字, 点击切换页面。
 * Each tab's Fragment is added to the activity's R.id.main_container the first time the tab is
 * selected and is then only shown or hidden, so it keeps its view and data. Index = order of
 * addTab; the first tab is selected when it is added. After a restart the FragmentManager has
 * restored the fragments already: they are reused, and the one left visible is the selected tab.
 */
public class MainNavigateTabBar extends LinearLayout {

    private static final int COLOR_NORMAL = 0xff666666;
    private static final int COLOR_SELECTED = 0xffe8313c;

    private List<Tab> mTabs = new ArrayList<Tab>();
    /**
     * -1 means no tab is selected yet, so the first selection has nothing to hide.
     */
    private int mCurrent = -1;
    /**
     * Must be set through onRestoreInstanceState before the addTab calls, because addTab reads it.
     */
    private boolean mRestored;

    public MainNavigateTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** 带着保存的状态重建时 (不为 null), addTab 沿用 FragmentManager 恢复的页面 */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mRestored = savedInstanceState != null;
    }

    public void addTab(Class<?> fragmentClass, TabParam param) {
        // Captured as final so each click listener selects its own tab's position.
        final int index = mTabs.size();
        Tab tab = new Tab();
        tab.fragmentClass = fragmentClass;
        tab.param = param;

        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(VERTICAL);
        view.setGravity(Gravity.CENTER);
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        tab.icon = new ImageView(getContext());
        view.addView(tab.icon, new LayoutParams(iconSize, iconSize));
        tab.title = new TextView(getContext());
        tab.title.setText(param.title);
        tab.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.addView(tab.title);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentSelectedTab(index);
            }
        });
        // Width 0 with weight 1 shares the bar's width equally among all tabs.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mTabs.add(tab);

        if (mRestored) {
            // The tag is the fragment's class name, the same one setCurrentSelectedTab adds it
            // with. A tab whose fragment was never created gets null, and its fragment is created
            // when the tab is first tapped.
            tab.fragment = getFragmentManager().findFragmentByTag(fragmentClass.getName());
            if (tab.fragment != null && !tab.fragment.isHidden()) {
                mCurrent = index;
            }
        }
        if (!mRestored && index == 0) {
            setCurrentSelectedTab(0);
        } else {
            // After a restore this paints the tab whose fragment was left visible, or no tab when
            // no restored fragment is visible.
            updateTabs();
        }
    }

    public void setCurrentSelectedTab(int index) {
        // Tapping the selected tab again starts no transaction.
        if (index == mCurrent) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The guard covers the first selection, when mCurrent is still -1.
        if (mCurrent >= 0 && mTabs.get(mCurrent).fragment != null) {
            transaction.hide(mTabs.get(mCurrent).fragment);
        }
        Tab tab = mTabs.get(index);
        if (tab.fragment == null) {
            tab.fragment = Fragment.instantiate(getContext(), tab.fragmentClass.getName());
            transaction.add(R.id.main_container, tab.fragment, tab.fragmentClass.getName());
        } else {
            transaction.show(tab.fragment);
        }
        transaction.commit();
        mCurrent = index;
        updateTabs();
    }

    private FragmentManager getFragmentManager() {
        // The cast throws ClassCastException when the bar sits in a context that is not a
        // FragmentActivity.
        return ((FragmentActivity) getContext()).getSupportFragmentManager();
    }

    /** 选中的标签用按下的图标和红色文字 */
    private void updateTabs() {
        for (int i = 0; i < mTabs.size(); i++) {
            Tab tab = mTabs.get(i);
            tab.icon.setImageResource(i == mCurrent ? tab.param.iconSelectedResId : tab.param.iconResId);
            tab.title.setTextColor(i == mCurrent ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private static class Tab {
        Class<?> fragmentClass;
        TabParam param;
        Fragment fragment;
        ImageView icon;
        TextView title;
    }

    /**
     * 标签参数: 普通图标、选中图标 (0 = 不显示图标) 和文字。
     */
    public static class TabParam {
        int iconResId;
        int iconSelectedResId;
        String title;

        public TabParam(int iconResId, int iconSelectedResId, String title) {
            this.iconResId = iconResId;
            this.iconSelectedResId = iconSelectedResId;
            this.title = title;
        }
    }
}
