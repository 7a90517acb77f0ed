/*
 * Hosts five bottom tabs in a FragmentTabHost. Switching to the cart, me or classify tab refreshes
 * its fragment, and so does resuming on one of them. A background thread registers a receiver that
 * copies a broadcast's "type" extra into this activity's intent as "typecheck", and it configures
 * StatService. A new intent selects the tab named by its ACTION_GO extra. The back key exits the
 * app only on a second press within two seconds.
 */
package com.tellerex.mall.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.ui.MApplication;
import android.support.v4.app.FragmentTabHost;
import com.tellerex.mall.ui.fragment.CartFragment;
import com.tellerex.mall.ui.fragment.IndexFragment;
import com.tellerex.mall.ui.fragment.MeFragment;
import com.tellerex.mall.ui.fragment.NoticeFragment;
import com.tellerex.mall.uiModify.fragment.MClassifyFragment;

public class MainActivity extends LActivity implements View.OnClickListener, TabHost.OnTabChangeListener {

	/**
	 * Extra key whose value is the tag of the tab to show when a new intent arrives.
	 */
	public static final String ACTION_GO = "ACTION_GO";

	/**
	 * Each tag names a tab and is also the fragment's tag, which findFragmentByTag relies on.
	 */
	public static final String FRAGMENT_TAG_INDEX = "index";
	public static final String FRAGMENT_TAG_WECHAT = "wechat";
	public static final String FRAGMENT_TAG_NOTICE = "notice";
	public static final String FRAGMENT_TAG_CART = "cart";
	public static final String FRAGMENT_TAG_ME = "me";

	private FragmentTabHost tabHost = null;
	private View indicator = null;
	/**
	 * Zero means no back press is waiting for its second press.
	 */
	private long lastPressBackKeyTime = 0;
	private long IntervalTime = 2000;
	public static String BROADCAST_MAIN_UPDATE = "com.tellerex.mall.BROADCAST_MAIN_UPDATE";
	private BroadcastReceiver mReceiver;
	private String type = "";// 跳转类型
	private TextView cart_num_flag;
	private View orderFlag;
	private View meFlag;

	private LSharePreference sp;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		sp = LSharePreference.getInstance(MainActivity.this);

		initTaphost();

		// Receiver registration and stats setup run on a new thread, not the thread running
		// onLCreate.
		new Thread(new Runnable() {

			@Override
			public void run() {
				registerBroadcast();
				initBaidu();
			}
		}).start();
	}

	private void initBaidu() {
		ApplicationInfo appInfo = null;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The stat app key comes from the manifest meta-data of this package.
		String msg = appInfo.metaData.getString("BaiduMobAd_STAT_ID");
		StatService.setAppKey(msg);
		StatService.setAppChannel(MainActivity.this, sp.getString("server_url").split("/")[2].split("\\.")[0], true);
		StatService.setSessionTimeOut(10000);
	}

	protected void registerBroadcast() {
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Storing the type in the activity's own intent lets code that reads getIntent()
				// find it under "typecheck".
				if (intent.getAction().equals(BROADCAST_MAIN_UPDATE)) {
					type = intent.getStringExtra("type");
					getIntent().putExtra("typecheck", type);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_MAIN_UPDATE);
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Paired with registerBroadcast and called from onDestroy.
	 */
	protected void unregisterBroadcast() {
		unregisterReceiver(mReceiver);
	}

	/**
	 * Inflates the given tab layout, sets the label, and draws the icon as the background of the
	 * tabIcron view; the cart and me tabs use their own layouts.
	 */
	private View getIndicatorView(String labelId, int icon, int layoutId) {
		View v = getLayoutInflater().inflate(layoutId, null);
		TextView tv = (TextView) v.findViewById(R.id.tabText);
		TextView iv = (TextView) v.findViewById(R.id.tabIcron);
		iv.setBackgroundResource(icon);
		tv.setText(labelId);
		return v;
	}

	private void initTaphost() {

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab; fragments are placed in the realtabcontent container.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		indicator = this.getIndicatorView("首页", R.drawable.tab_index, R.layout.bottom_tabhost);
		tabHost.addTab(tabHost.newTabSpec(FRAGMENT_TAG_INDEX).setIndicator(indicator), IndexFragment.class, null);

		indicator = this.getIndicatorView("分类", R.drawable.tab_wechat, R.layout.bottom_tabhost);
		tabHost.addTab(tabHost.newTabSpec(FRAGMENT_TAG_WECHAT).setIndicator(indicator), MClassifyFragment.class, null);

		indicator = this.getIndicatorView("活动", R.drawable.tab_msg, R.layout.bottom_tabhost);
		tabHost.addTab(tabHost.newTabSpec(FRAGMENT_TAG_NOTICE).setIndicator(indicator), NoticeFragment.class, null);

		indicator = this.getIndicatorView("购物车", R.drawable.tab_cart, R.layout.order_bottom_tabhost);
		tabHost.addTab(tabHost.newTabSpec(FRAGMENT_TAG_CART).setIndicator(indicator), CartFragment.class, null);

		indicator = this.getIndicatorView("个人中心", R.drawable.tab_me, R.layout.personnal_bottom_tabhost);
		tabHost.addTab(tabHost.newTabSpec(FRAGMENT_TAG_ME).setIndicator(indicator), MeFragment.class, null);

		// Set after all tabs are added, so adding them does not call onTabChanged.
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tabHost = null;
		unregisterBroadcast();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, which the next line reads to pick the
		// tab.
		setIntent(intent);
		switchContent(getIntent().getStringExtra(ACTION_GO));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onTabChanged(String tabId) {
		Log.d("fragment tabId", tabId);
		// The fragment is null until its tab has first been shown, and then no refresh is done.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabId);
		if (FRAGMENT_TAG_INDEX.equals(tabId)) {
			if (fragment != null) {
			}
		}
		if (FRAGMENT_TAG_CART.equals(tabId)) {
			if (fragment != null) {
				((CartFragment) fragment).refresh();
			}
		}
		if (FRAGMENT_TAG_NOTICE.equals(tabId)) {
			if (fragment != null) {
			}
		}
		if (FRAGMENT_TAG_ME.equals(tabId)) {
			if (fragment != null) {
				StatService.onEvent(getApplicationContext(), "mefragment", "个人中心", 1);
				((MeFragment) fragment).refresh();
			}
		}
		if (FRAGMENT_TAG_WECHAT.equals(tabId)) {
			if (fragment != null) {
				((MClassifyFragment) fragment).refresh();
			}
		}
	}

	public void switchContent(String tabId) {
		tabHost.setCurrentTabByTag(tabId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key returns false here, and the back key is handled by exitBy2Click.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}

		return false;
	}

	private void exitBy2Click() {
		// The first press stores the time. A press within 2000 ms of it exits, and a later press
		// starts a new window. For example, presses at 0 and 1500 ms exit, while presses at 0 and
		// 2500 ms only restart the prompt.
		if (0 == lastPressBackKeyTime) {
			lastPressBackKeyTime = System.currentTimeMillis();
			T.ss("再按一次退出程序");
		} else {
			long current = System.currentTimeMillis();
			long Interval = current - lastPressBackKeyTime;

			if (Interval > IntervalTime) {
				lastPressBackKeyTime = System.currentTimeMillis();
				T.ss("再按一次退出程序");
			} else {
				lastPressBackKeyTime = 0;
				MApplication.get().exitApp();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the fragment of the current tab, the same way onTabChanged does for cart, me
		// and classify.
		if (FRAGMENT_TAG_INDEX.equals(tabHost.getCurrentTabTag())) {

		} else if (FRAGMENT_TAG_CART.equals(tabHost.getCurrentTabTag())) {
			((CartFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CART)).refresh();
		} else if (FRAGMENT_TAG_NOTICE.equals(tabHost.getCurrentTabTag())) {

		} else if (FRAGMENT_TAG_ME.equals(tabHost.getCurrentTabTag())) {
			((MeFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ME)).refresh();
		} else if (FRAGMENT_TAG_WECHAT.equals(tabHost.getCurrentTabTag())) {
			((MClassifyFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_WECHAT)).refresh();
		}

		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
