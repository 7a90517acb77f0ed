/*
 * Runs a points-lottery screen with ten award slots. On create it requests the award list (request
 * 3) and shows the award icons, a banner and the remaining draw count. Tapping start launches
 * NetAsyncTask, which sends the draw request (request 4) and cycles a highlight through the slots.
 * After waiting for the reply, it steps to the winning slot and toasts the award, or restores the
 * count on failure. The UI thread and the task share winNum, drawFailed and drawReplied, and
 * isExecute blocks a second draw and blocks leaving while one runs.
 */
package com.tellerex.mall.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.application.LApplication;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.AwardBean;
import com.tellerex.mall.handler.HttpGetAwardHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryActivity extends LActivity implements View.OnClickListener {

	/**
	 * Source of the login key sent with both requests and of the award_point value shown in the
	 * rules text.
	 */
	private LSharePreference sp;
	private HttpGetAwardHandler httpGetAwardHandler;
	private List<AwardBean> mAwardList = new ArrayList<AwardBean>();
	/**
	 * Ten slots: imv_arrays holds the icons and view_arrays the backgrounds, and the same index is
	 * the same slot in both.
	 */
	private ImageView[] imv_arrays = new ImageView[10];
	private RelativeLayout[] view_arrays = new RelativeLayout[10];
	/**
	 * Index into mAwardList of the won award. Only a successful draw reply (request 4) sets it;
	 * until then it stays 1. Written on the UI thread and read by the draw's background task.
	 */
	private volatile int winNum = 1;
	/**
	 * True when the reply to the current draw request reports a failure.
	 */
	private volatile boolean drawFailed = false;
	/**
	 * True once the reply to the current draw request has arrived; the final lap waits for it.
	 */
	private volatile boolean drawReplied = false;
	/**
	 * Number of full laps before the task waits for the draw reply; lap n (counting from 0) pauses
	 * (n+1)*20 ms on each slot.
	 */
	private int run_count = 4;
	/**
	 * Shown until a successful award-list reply replaces it with the server's count.
	 */
	private int lotteryCount = 3;// 抽奖次数
	private TextView lotteryCountTV;
	private Button start_lot;
	private TextView lotteryMsg;
	private ImageView lotteryBanner;
	private TitleBar titleBar;
	/**
	 * True from startLottery until onPostExecute; while set, the start button, the title back
	 * button and the back key are all refused.
	 */
	private boolean isExecute = false;
	private ImageLoader imageLoader;
	/**
	 * Only a successful award-list reply sets this to true, so drawing is refused until the awards
	 * are loaded.
	 */
	private boolean isEnable = false;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);
		// initData must come before setupView and requestLotteryData: setupView reads award_point
		// from sp, and the request uses httpGetAwardHandler.
		initTitleBar();
		initData();
		setupView();
		requestLotteryData();
	}

	private void initTitleBar() {
		// Wraps the first child of the content view, which is the root of the layout set just
		// above.
		titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		titleBar.setTitle("积分抽奖");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExecute) {
					T.ss("抽奖中，请抽奖结束后退出");
				} else {
					LotteryActivity.this.finish();
				}
			}
		});
	}

	private void initData() {
		sp = LSharePreference.getInstance(LotteryActivity.this);
		httpGetAwardHandler = new HttpGetAwardHandler(LotteryActivity.this);
		imageLoader = LApplication.getInstance().getImageLoader();
	}

	private void setupView() {
		imv_arrays[0] = (ImageView) findViewById(R.id.lottery_item_img_1);
		imv_arrays[1] = (ImageView) findViewById(R.id.lottery_item_img_2);
		imv_arrays[2] = (ImageView) findViewById(R.id.lottery_item_img_3);
		imv_arrays[3] = (ImageView) findViewById(R.id.lottery_item_img_4);
		imv_arrays[4] = (ImageView) findViewById(R.id.lottery_item_img_5);
		imv_arrays[5] = (ImageView) findViewById(R.id.lottery_item_img_6);
		imv_arrays[6] = (ImageView) findViewById(R.id.lottery_item_img_7);
		imv_arrays[7] = (ImageView) findViewById(R.id.lottery_item_img_8);
		imv_arrays[8] = (ImageView) findViewById(R.id.lottery_item_img_9);
		imv_arrays[9] = (ImageView) findViewById(R.id.lottery_item_img_10);
		view_arrays[0] = (RelativeLayout) findViewById(R.id.lottery_item_layout_1);
		view_arrays[1] = (RelativeLayout) findViewById(R.id.lottery_item_layout_2);
		view_arrays[2] = (RelativeLayout) findViewById(R.id.lottery_item_layout_3);
		view_arrays[3] = (RelativeLayout) findViewById(R.id.lottery_item_layout_4);
		view_arrays[4] = (RelativeLayout) findViewById(R.id.lottery_item_layout_5);
		view_arrays[5] = (RelativeLayout) findViewById(R.id.lottery_item_layout_6);
		view_arrays[6] = (RelativeLayout) findViewById(R.id.lottery_item_layout_7);
		view_arrays[7] = (RelativeLayout) findViewById(R.id.lottery_item_layout_8);
		view_arrays[8] = (RelativeLayout) findViewById(R.id.lottery_item_layout_9);
		view_arrays[9] = (RelativeLayout) findViewById(R.id.lottery_item_layout_10);
		lotteryCountTV = (TextView) findViewById(R.id.lottery_num_textview);
		start_lot = (Button) findViewById(R.id.start_lottery_button);
		start_lot.setOnClickListener(this);
		lotteryMsg = (TextView) findViewById(R.id.lottery_msg);
		lotteryBanner = (ImageView) findViewById(R.id.lottery_banner);

		lotteryCountTV.setText(Html.fromHtml("您有<font size=\'20\' color=\'#cf0632\'>" + lotteryCount + "</font>次抽奖机会"));
		lotteryMsg.setText("抽奖说明：\n1.用户订单完成后即可获得订单相应的积分返现。\n2.累积得到的积分，并规定按每" + sp.getString("award_point") + "积分获得1次抽奖机会。\n3.积分抽奖结果即抽即得，抽奖获得的积分和红包，直接加入账号，获得奖品后，经销商将在三天内与抽奖获得者取得联系,并兑现相应奖品。\n"
				+ "4.抽奖所得红包请在有效期内使用，逾期作废。\n5.本抽奖活动的奖品均是本公司提供的产品，非苹果公司的产品。\n6.苹果公司与本应用相关的任何活动无关,不对抽奖或活动承担任何法律责任。");
	}

	/**
	 * The dialog is dismissed in onResultHandler, which does this for every reply.
	 */
	private void requestLotteryData() {
		showProgressDialog("请求抽奖奖项中...");
		doHttp(3);
	}

	/**
	 * Both requests send only the login key; id 3 fetches the award list, id 4 performs one draw,
	 * and any other id sends nothing.
	 */
	private void doHttp(int requestId) {
		Map<String, String> params = new HashMap<String, String>();
		switch (requestId) {
		case 3:
			params.put("key", sp.getString("login_key"));
			httpGetAwardHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=lottery&op=index", params), HttpGetAwardHandler.REQUEST_GET_AWARD);
			break;
		case 4:
			params.put("key", sp.getString("login_key"));
			httpGetAwardHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=lottery&op=lottery", params), HttpGetAwardHandler.REQUEST_LOTTERY);
			break;
		}
	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		dismissProgressDialog();
		switch (requestId) {
		case HttpGetAwardHandler.REQUEST_GET_AWARD:
			if (msg != null && msg.getWhat() == 200) {
				String imgUrl = msg.getStr();
				List<AwardBean> awardList = (List<AwardBean>) msg.getList();
				// Award i is drawn in slot i, so the order of mAwardList decides which slot each
				// award occupies and lets a list index serve as a slot index.
				mAwardList.addAll(awardList);

				for (int i = 0; i < awardList.size(); i++) {
					AwardBean awardBean = awardList.get(i);
					ImageView imageView = imv_arrays[i];
					imageLoader.displayImage(awardBean.award_icon_url, imageView);
				}

				imageLoader.displayImage(imgUrl, lotteryBanner);
				lotteryCount = msg.getArg1();
				lotteryCountTV.setText(Html.fromHtml("您有<font size=20 color=\'#cf0632\'>" + lotteryCount + "</font>次抽奖机会"));
				isEnable = true;
			} else {
				isEnable = false;
				T.ss("暂时无法使用抽奖功能");
				finish();
			}

			break;
		case HttpGetAwardHandler.REQUEST_LOTTERY:
			if (msg != null && msg.getWhat() == 200) {
				AwardBean awardBean = (AwardBean) msg.getObj();

				// Finds the slot whose award_id matches the returned award; if none matches,
				// winNum keeps its earlier value (1 before any draw).
				for (int i = 0; i < mAwardList.size(); i++) {
					AwardBean award = mAwardList.get(i);
					if (award.award_id.equals(awardBean.award_id)) {
						winNum = i;
						break;
					}
				}
			} else {
				drawFailed = true;
			}
			// Set last so that, with both fields volatile, the waiting task sees winNum and
			// drawFailed already written once it sees this flag.
			drawReplied = true;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_lottery_button:
			startLottery();
			break;
		default:
			break;
		}
	}

	/**
	 * 开始抽奖
	 */
	private void startLottery() {
		// Checks run in order: awards loaded, no draw running, then a draw left.
		if (!isEnable) {
			T.ss("奖品加载失败");
			return;
		}

		if (!isExecute) {
			if (lotteryCount > 0) {
				// Set before the task starts so a second tap is refused right away.
				isExecute = true;
				new NetAsyncTask().execute();
			} else {
				T.ss("您已经没有抽奖机会了~");
			}
		} else {
			T.ss("抽奖中...");
		}

	}

	/**
	 * 获取抽奖结果
	 */
	private void getLotteryResult() {
		doHttp(4);
	}

	/**
	 * 后台运行抽奖动画<br>
	 * 1.请求抽奖结果；<br>
	 * 2.刷新UI控件。<br>
	 */
	public class NetAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			// The draw request is sent before the animation starts. doInBackground runs the laps,
			// about 2 s (10 slots × (20+40+60+80) ms), then waits for the reply before reading winNum.
			drawFailed = false;
			drawReplied = false;
			getLotteryResult();
			// The count is lowered locally straight away; a successful draw reply does not change it.
			lotteryCount--;
			lotteryCountTV.setText(Html.fromHtml("您有<font size=20 color=\'#cf0632\'>" + lotteryCount + "</font>次抽奖机会"));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			int cur_run = 0;
			while (cur_run < run_count) {
				for (int i = 0; i < imv_arrays.length; i++) {
					publishProgress(i);
					long sleep_millis = (cur_run + 1) * 20;
					try {
						Thread.sleep(sleep_millis);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				cur_run++;
			}
			// Polls every 100 ms and leaves only once onResultHandler has set drawReplied.
			while (!drawReplied) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The final pass highlights slots 0 through winNum and stops on the winner. The pause
			// per step is winNum*100 ms when winNum is 2 or less, else 300 ms. For example, winNum
			// 0 gives one step with no pause, winNum 2 gives three steps of 200 ms, and winNum 5
			// gives six steps of 300 ms.
			for (int i = 0; i < winNum + 1; i++) {
				publishProgress(i);
				try {
					if (winNum <= 2) {
						Thread.sleep(winNum * 100);
					} else {
						Thread.sleep(300);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Any value outside 0–9 changes nothing.
			switch (values[0]) {
			case 0:
				selectLotteryItem(0);
				break;
			case 1:
				selectLotteryItem(1);
				break;
			case 2:
				selectLotteryItem(2);
				break;
			case 3:
				selectLotteryItem(3);
				break;
			case 4:
				selectLotteryItem(4);
				break;
			case 5:
				selectLotteryItem(5);
				break;
			case 6:
				selectLotteryItem(6);
				break;
			case 7:
				selectLotteryItem(7);
				break;
			case 8:
				selectLotteryItem(8);
				break;
			case 9:
				selectLotteryItem(9);
				break;
			default:
				break;
			}
			super.onProgressUpdate(values);
		}

		/**
		 * Runs on the UI thread; marks one slot as selected and resets the other nine to the plain
		 * background.
		 */
		protected void selectLotteryItem(int index) {
			view_arrays[index].setBackgroundResource(R.drawable.ic_lottery_item_bg_sel);

			for (int i = 0; i < imv_arrays.length; i++) {
				if (i != index) {
					view_arrays[i].setBackgroundResource(R.drawable.ic_lottery_item_bg);
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isExecute = false;

			// A failed draw gives back the chance taken in onPreExecute and shows no award.
			if (drawFailed) {
				lotteryCount++;
				lotteryCountTV.setText(Html.fromHtml("您有<font size=20 color=\'#cf0632\'>" + lotteryCount + "</font>次抽奖机会"));
				T.ss("抽奖失败，请稍后重试");
				return;
			}

			// winNum is both the list index and the slot the animation stopped on.
			AwardBean award = mAwardList.get(winNum);
			T.ss("抽奖结果：" + award.award_name);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled; while drawing it is consumed with a
		// toast, otherwise the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isExecute) {
				T.ss("抽奖中，请抽奖结束后退出");
				return false;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService page tracking is paired across onResume and onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
