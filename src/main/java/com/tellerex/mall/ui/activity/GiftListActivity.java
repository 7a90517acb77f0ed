/*
 * Shows the user's gifts on two swipeable pages, current and history, with an indicator bar
 * sliding under the two tab labels. Creation sets up the handler, title bar, indicator size,
 * labels and pager, then sends one list request. The result splits the gifts by gift_status into
 * two lists and feeds each page's XListView through setData. Label clicks and swipes both go
 * through the ViewPager, whose listener animates the indicator using offset and currIndex.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.GiftBean;
import com.tellerex.mall.handler.HttpGetGiftHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.GiftAdapter;
import com.tellerex.mall.ui.adapter.OrderViewPagerAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftListActivity extends LActivity implements
		XListView.IXListViewListener {

	private TitleBar titleBar;
	private TextView currentGiftLabel, historyGiftLabel;
	private ViewPager viewPager;
	private ImageView imageView;
	/**
	 * Page views in order, current then history; the positions match the label indexes 0 and 1.
	 */
	private List<View> views;
	/**
	 * Half the screen width, set in initImageView: the distance the indicator moves per page.
	 */
	private int offset = 0;
	/**
	 * Last selected page; the next indicator animation starts from it.
	 */
	private int currIndex = 0;
	private XListView curGiftListView, hisGiftListView;
	private GiftAdapter curGiftAdapter, hisGiftAdapter;
	private View current_gift_view, history_gift_view;
	/**
	 * Kept across responses and cleared on each successful result before refilling.
	 */
	private List<GiftBean> curGiftList = new ArrayList<GiftBean>();
	private List<GiftBean> hisGiftList = new ArrayList<GiftBean>();

	private OrderViewPagerAdapter myViewPagerAdapter;
	private HttpGetGiftHandler httpGetGiftHandler;
	private LSharePreference sp;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gift_detail_layout);

		// initData must run before doHttp, which needs the handler and preferences. The list views
		// that setData fills are created in initViewPager, before the request is sent.
		initData();
		initTitleBar();
		initImageView();
		initWidget();
		initViewPager();
		doHttp();
	}

	private void initData() {
		httpGetGiftHandler = new HttpGetGiftHandler(this);
		sp = LSharePreference.getInstance(this);
	}

	/**
	 * Sends the login key and an empty gift_status; request id 3 is a literal, and onResultHandler
	 * ignores the id.
	 */
	private void doHttp() {
		showProgressDialog("正在加载数据...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		params.put("gift_status", "");
		httpGetGiftHandler.request(new LReqEntity(MApplication.get()
				.getAppServiceUrl() + "index.php?act=gift&op=get_gift_list",
				params), 3);
	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		dismissProgressDialog();
		// A failed response shows no message and leaves the lists and adapters untouched.
		if (msg != null && msg.getWhat() == 200) {
			curGiftList.clear();
			hisGiftList.clear();
			List<GiftBean> list = msg.getList();
			if (list.size() > 0) {
				for (GiftBean bean : list) {
					// Status "0" or "3" goes to current, "1" or "2" goes to history, and any other
					// value is dropped. For example, statuses 0, 2 and 5 give one current gift,
					// one history gift and one ignored gift.
					if ("0".equals(bean.gift_status)
							|| "3".equals(bean.gift_status)) {
						curGiftList.add(bean);
					} else if ("1".equals(bean.gift_status)) {
						hisGiftList.add(bean);
					} else if ("2".equals(bean.gift_status)) {
						hisGiftList.add(bean);
					}
				}
			}

			// A group with no items skips setData, so its adapter is neither created nor updated
			// on this response.
			if (curGiftList.size() > 0) {
				setData(3, curGiftList);
			}
			if (hisGiftList.size() > 0) {
				setData(4, hisGiftList);
			}
		}
	}

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		}
		titleBar.setTitle(getString(R.string.gift_list));
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
		// The right button logs the "hbjs" event and opens CoinMoneyActivity.
		titleBar.initRightBtn(null, R.drawable.ic_introduc, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatService.onEvent(getApplicationContext(), "hbjs", "红包介绍", 1);
				jump2Activity(CoinMoneyActivity.class);
			}
		});
	}

	private void jump2Activity(Class clz) {
		Intent intent = new Intent();
		intent.setClass(this, clz);
		startActivity(intent);
	}

	/**
	 * Makes the indicator half the screen wide and 8 pixels tall. On a 1080-pixel screen it is 540
	 * wide, and offset becomes 540.
	 */
	public void initImageView() {
		imageView = (ImageView) findViewById(R.id.gift_page_diver);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenW / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		int height = 8;
		layoutParams.height = height;
		imageView.setLayoutParams(layoutParams);
		offset = screenW / 2;
	}

	private void initWidget() {
		currentGiftLabel = (TextView) findViewById(R.id.current_gift_label);
		historyGiftLabel = (TextView) findViewById(R.id.history_gift_label);
		currentGiftLabel.setOnClickListener(new MyOnClickListener(0));
		historyGiftLabel.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * Pages are inflated without a parent, since the ViewPager adapter adds them; each page's list
	 * view is looked up inside its own page.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.gift_vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		current_gift_view = inflater.inflate(R.layout.current_gift_layout,
				null);
		history_gift_view = inflater.inflate(R.layout.history_gift_layout,
				null);
		curGiftListView = (XListView) current_gift_view
				.findViewById(R.id.current_gift_list_view);
		hisGiftListView = (XListView) history_gift_view
				.findViewById(R.id.history_gift_list_view);

		addPullLoad2XListView(curGiftListView);
		addPullLoad2XListView(hisGiftListView);

		views.add(current_gift_view);
		views.add(history_gift_view);
		myViewPagerAdapter = new OrderViewPagerAdapter(views);
		viewPager.setAdapter(myViewPagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Turns off pull-to-refresh and load-more; the listener is registered but its callbacks do
	 * nothing.
	 */
	protected void addPullLoad2XListView(XListView listView) {
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Moves the indicator from offset*currIndex to offset*arg0; with an offset of 540, going
		 * from page 0 to page 1 animates x from 0 to 540. setFillAfter keeps it at the end
		 * position, because a view animation does not move the view's layout.
		 */
		public void onPageSelected(int arg0) {
			Animation animation = new TranslateAnimation(offset * currIndex,
					offset * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}

	}

	/**
	 * Selects the page for a label; the page listener then runs the indicator animation.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Type 3 fills the current page and type 4 the history page. The first call creates the
	 * GiftAdapter and attaches it; later calls pass the new list to the inner adapter and notify.
	 */
	private void setData(int type, List<GiftBean> data) {
		switch (type) {
		case 3:
			if (curGiftAdapter == null) {
				curGiftAdapter = new GiftAdapter(this, data, false);
				curGiftListView.setAdapter(curGiftAdapter);
			} else {
				curGiftAdapter.getAdapter().setList(data);
				curGiftAdapter.notifyDataSetChanged();
			}
			break;
		case 4:
			if (hisGiftAdapter == null) {
				hisGiftAdapter = new GiftAdapter(this, data, false);
				hisGiftListView.setAdapter(hisGiftAdapter);
			} else {
				hisGiftAdapter.getAdapter().setList(data);
				hisGiftAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(XListView xListView) {

	}

	@Override
	public void onLoadMore(XListView xListView) {

	}

	/**
	 * Paired with StatService.onPause for Baidu page statistics.
	 */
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
