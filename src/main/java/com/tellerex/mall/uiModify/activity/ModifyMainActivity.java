/*
 * Hosts the main screen: a MainNavigateTabBar with five fragment tabs added in the order home,
 * classify, cart, notice, person, so their indexes run 0 to 4 and every hard-coded
 * setCurrentSelectedTab index below depends on that order. A tab can be chosen by the centre cart
 * image, by an ACTION_GO extra on a new intent, or by other code calling switchContent. The back
 * key drives a two-press exit that keeps its timestamp in lastPressBackKeyTime between presses.
 */
package com.tellerex.mall.uiModify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.leo.base.activity.LActivity;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.fragment.IndexFragment;
import com.tellerex.mall.ui.fragment.MeFragment;
import com.tellerex.mall.uiModify.fragment.MCartFragment;
import com.tellerex.mall.uiModify.fragment.MClassifyFragment;
import com.tellerex.mall.uiModify.fragment.MNoticeFragment;
import com.tellerex.mall.uiModify.util.MainNavigateTabBar;

public class ModifyMainActivity extends LActivity {
    public static final String TAG_PAGE_HOME = "首页";
    public static final String TAG_PAGE_CLASSIFY = "分类";
    public static final String TAG_PAGE_CART = "购物车";
    public static final String TAG_PAGE_NOTICE = "活动";
    public static final String TAG_PAGE_PERSON = "我的";
    public static final String ACTION_GO = "ACTION_GO";
    /**
     * 0 means there is no pending first press; exitBy2Click puts it back to 0 when it exits.
     */
    private long lastPressBackKeyTime = 0;//用户上一次点击的时间
    /**
     * In milliseconds, compared with the gap between two System.currentTimeMillis readings.
     */
    private long IntervalTime = 3000;//两次点击的时间间隔
    private MainNavigateTabBar mNavigateTabBar;
    private ImageView cartImg;

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.modify_main_layout);
        // 获取应用程序的TabBar
        mNavigateTabBar = (MainNavigateTabBar) findViewById(R.id.mainTabBar);
        mNavigateTabBar.onRestoreInstanceState(savedInstanceState);
        //向TabBar添加页面.
        mNavigateTabBar.addTab(IndexFragment.class, new MainNavigateTabBar.TabParam(
                R.drawable.tab_index_normal, R.drawable.tab_index_press, TAG_PAGE_HOME));
        mNavigateTabBar.addTab(MClassifyFragment.class, new MainNavigateTabBar.TabParam(
                R.drawable.tab_classify_normal, R.drawable.tab_classify_press, TAG_PAGE_CLASSIFY));
        cartImg = (ImageView) findViewById(R.id.tab_post_icon);
        // The cart tab gets 0 for both icon ids; the view the user taps for it is the separate
        // cartImg found above, whose click listener selects index 2, this tab.
        mNavigateTabBar.addTab(MCartFragment.class, new MainNavigateTabBar.TabParam(0, 0, TAG_PAGE_CART));
        mNavigateTabBar.addTab(MNoticeFragment.class, new MainNavigateTabBar.TabParam(
                R.drawable.tab_msg_normal, R.drawable.tab_msg_press, TAG_PAGE_NOTICE));
        mNavigateTabBar.addTab(MeFragment.class, new MainNavigateTabBar.TabParam(
                R.drawable.tab_me_normal, R.drawable.tab_me_press, TAG_PAGE_PERSON));
        //  中间的购物车图标, 点击切换到购物车页
        cartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigateTabBar.setCurrentSelectedTab(2);
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so the getIntent calls below read the new extras
        // instead of the launching ones; an absent extra gives null, which matches neither tag and
        // leaves the current tab as it is.
        setIntent(intent);
        if(TAG_PAGE_CART.equals(getIntent().getStringExtra(ACTION_GO))) {
            mNavigateTabBar.setCurrentSelectedTab(2);
        }else if(TAG_PAGE_HOME.equals(getIntent().getStringExtra(ACTION_GO))) {
            mNavigateTabBar.setCurrentSelectedTab(0);
        }
    }
    /**
     * Only the cart, home and person tags switch tabs; any other tag, including the classify and
     * notice tags, is ignored.
     */
    public void switchContent(final String tag) {
        if(TAG_PAGE_CART.equals(tag)) {
            mNavigateTabBar.setCurrentSelectedTab(2);
        }else if(TAG_PAGE_HOME.equals(tag)) {
            mNavigateTabBar.setCurrentSelectedTab(0);
        }else if(TAG_PAGE_PERSON.equals(tag)) {
            mNavigateTabBar.setCurrentSelectedTab(4);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called and false is returned for every key, so the back key
        // reaches only exitBy2Click here.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            this.exitBy2Click();      //调用双击退出函数
        }
        return false;
    }
    private void exitBy2Click() {
        if (0 == lastPressBackKeyTime) {
            lastPressBackKeyTime = System
                    .currentTimeMillis();
            T.ss("再按一次退出程序");
            return;
        }
        // Example: a first press at 10,000 ms is stored; a second at 12,500 gives 2,500, not over
        // 3,000, so the app exits; a second at 14,000 gives 4,000, so the timestamp restarts and
        // the prompt repeats.
        long current = System.currentTimeMillis();
        long Interval = current - lastPressBackKeyTime;
        if (Interval > IntervalTime) {
            lastPressBackKeyTime = System
                    .currentTimeMillis();
            T.ss("再按一次退出程序");
            return;
        }
        // Cleared before exiting so any later press starts a fresh two-press cycle.
        lastPressBackKeyTime = 0;
        MApplication.get().exitApp();
    }

}
