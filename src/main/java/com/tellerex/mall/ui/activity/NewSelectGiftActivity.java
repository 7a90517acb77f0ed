/*
 * Lets the user pick gift vouchers to apply to an order and hands the choice back to the calling
 * screen. onLCreate reads the order total, the order goods and the gift list from the "bdata"
 * bundle. A background thread then preselects gifts that fit the total, and mHandler builds the
 * list adapter on the main thread. Every selection change flips hasSelect on the shared giftList
 * beans and calls initViewDisplay, which routes through handler message 1 to recount selectList
 * and totalGiftMoney. Confirm recounts, rejects combinations that include voucher_type "1", and
 * returns both lists.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.IDS;
import com.tellerex.mall.bean.UnionGiftBean;
import com.tellerex.mall.handler.HttpGetGiftHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.NewGiftAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSelectGiftActivity extends LActivity implements View.OnClickListener {
	public static final int REQUEST_GIFT_LIST = 100;
	public static final int RESPONSE_GIFT_LIST = 101;
	public static final String RESULT_SELECT_GIFT_LIST = "RESULT_SELECT_GIFT_LIST";
	public static final String GIFT_LIST = "GIFT_LIST";

	private XListView listView;
	private TextView giftMoneyTextView;
	private Button cancelButton;
	private Button confirmButton;
	private LinearLayout selectAllGiftLyout;
	private LinearLayout disSelectAllGiftLyout;
	private ImageView selCheckboxImageview;
	private NewGiftAdapter giftAdapter;

	/**
	 * Holds the same bean objects the adapter shows, so setting hasSelect here is what the list
	 * renders and what countSelectList sums.
	 */
	private List<UnionGiftBean.PacketInfo> giftList = new ArrayList<UnionGiftBean.PacketInfo>();
	/**
	 * Rebuilt by countSelectList from the hasSelect flags, so callers must recount before reading
	 * it.
	 */
	private List<UnionGiftBean.PacketInfo> selectList = new ArrayList<UnionGiftBean.PacketInfo>();
	private HttpGetGiftHandler httpGetGiftHandler;
	private LSharePreference sp;

	private TitleBar titleBar;

	/**
	 * Shared by the title bar button and the select-all layout, so a press on one changes what the
	 * next press on the other does.
	 */
	private Boolean isSelect = false;

	private Float totalGiftMoney;

	private String totalPrice = "";

	private List<IDS> ids = new ArrayList<IDS>();
	
	/**
	 * Posts message 1 so handler recounts the total and writes it to the view on the main thread,
	 * where views must be touched.
	 */
	Runnable countr = new Runnable() {
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * Together with the null check on thread, this lets onLCreate start the preselection thread at
	 * most once.
	 */
	private Boolean times = true;

	private Thread thread;
	
	private Thread countthread;
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread and only sets hasSelect flags; building the adapter is left
			// to mHandler.
			giftList = selGift(giftList);
			
			mHandler.obtainMessage(0).sendToTarget();
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Recreates the adapter over the preselected list and then shows the matching
				// total.
				giftAdapter = new NewGiftAdapter(NewSelectGiftActivity.this,
						giftList, true);
				listView.setAdapter(giftAdapter);
				listView.setOnItemClickListener(new ItemClick());
				initViewDisplay();
				break;
			}
		}
	};
	
	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_gift);
		initTitleBar();
		initData();
		initView();
		Bundle bd = this.getIntent().getBundleExtra("bdata");
		totalPrice = bd.getString("totalprice");
		ids = (List<IDS>)bd.getSerializable("idsdata");
		giftList = (List<UnionGiftBean.PacketInfo>) bd.getSerializable("giftdata");
		// totalPrice and giftList must be assigned before this start, because selGift reads both.
		if (thread == null && times) {
			thread = new Thread(runnable);
			thread.start();
			times = !times;
		}
		
	}

	/**
	 * Greedily preselects gifts of voucher_type "0" and gift_status "0" in list order, while their
	 * summed money still fits the total. Sums use BigDecimal built from the float text of
	 * gift_money. For example, with total 100 and gifts of 30, 50 and 40, the result selects 30
	 * (remaining 70) and 50 (remaining 20), then skips 40, for 80 in all. The beans are changed in
	 * place and the same list is returned.
	 */
	private List<UnionGiftBean.PacketInfo> selGift(List<UnionGiftBean.PacketInfo> giftInfo) {

		BigDecimal s = new BigDecimal(0);
		
		// new BigDecimal throws NumberFormatException if totalPrice is not numeric text.
		BigDecimal tp = new BigDecimal(this.totalPrice);
		
		for (int i = 0; i < giftInfo.size(); i++) {
			if ("0".equals(giftInfo.get(i).voucher_type)
					&& "0".equals(giftInfo.get(i).gift_status)) {
				BigDecimal bg = (tp.subtract(s));
				BigDecimal b = bg.subtract(new BigDecimal(Float.toString(Float.valueOf(giftInfo
						.get(i).gift_money))));
				int bint = b.compareTo(new BigDecimal(0));
				// A gift larger than what remains is skipped, but later, smaller gifts are still
				// tried.
				if (bint < 0) {
					
				} else {
					BigDecimal it = tp.subtract(s);
					int itint = it.compareTo(new BigDecimal(0));
					if(itint>0){
						s = s.add(new BigDecimal(Float.toString(Float.valueOf(giftInfo.get(i).gift_money))));
						giftInfo.get(i).hasSelect = true;
						System.out.println(tp);
					}else{
						it.add(new BigDecimal(giftInfo.get(i).gift_money));
					}
				}

			}
		}

		return giftInfo;
	}
	

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, ((ViewGroup) findViewById(
					android.R.id.content)).getChildAt(0));
		}
		titleBar.setTitle("选择使用红包");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);

		// The first press selects every eligible gift (type "0", status "0"). The next press
		// inverts each eligible flag instead of clearing it, so gifts the user changed in between
		// end up flipped.
		titleBar.initRightBtn("全选", 0, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 未全选
				if (!isSelect) {
					// 遍历所有选择按钮，设置为true
					for (int i = 0; i < giftList.size(); i++) {
						if ("0".equals(giftList.get(i).voucher_type)
								&& "0".equals(giftList.get(i).gift_status)) {

							UnionGiftBean.PacketInfo bean = giftList.get(i);
							bean.hasSelect = true;

						}
					}
					// 如果已经全选标记为true
					isSelect = true;
					titleBar.getRightBtn().setText("反选");
				} else {
					// 已全选，则反选
					for (int i = 0; i < giftList.size(); i++) {
						if ("0".equals(giftList.get(i).voucher_type)
								&& "0".equals(giftList.get(i).gift_status)) {

							UnionGiftBean.PacketInfo bean = giftList.get(i);
							bean.hasSelect = !bean.hasSelect;

						}
					}
					// 取消全选标记为false
					isSelect = false;
					titleBar.getRightBtn().setText("全选");
				}
				// 更新适配器出刷新
				giftAdapter.notifyDataSetChanged();

				initViewDisplay();

			}
		});
	}

	private void initData() {
		httpGetGiftHandler = new HttpGetGiftHandler(this);
		sp = LSharePreference.getInstance(this);
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.select_gift_list_view);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		giftMoneyTextView = (TextView) findViewById(R.id.select_gift_money);
		cancelButton = (Button) findViewById(R.id.select_gift_cancel_btn);
		confirmButton = (Button) findViewById(R.id.select_gift_confirm_btn);

		selectAllGiftLyout = (LinearLayout) findViewById(R.id.select_all_layout);
		disSelectAllGiftLyout = (LinearLayout) findViewById(R.id.dis_select_all_layout);
		selCheckboxImageview = (ImageView) findViewById(R.id.sel_checkbox_imageview);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		selectAllGiftLyout.setOnClickListener(this);
	}

	/**
	 * Message 1 recounts the selection and shows totalGiftMoney as "￥ x 元".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				 countSelectList();
				 giftMoneyTextView.setText("￥ "
						 +String.valueOf(totalGiftMoney)
						 + " 元");
				 break;
			}
		}
	};

	/**
	 * Every change starts a fresh thread that posts message 1; the handler recounts.
	 */
	private void initViewDisplay() {
		// 根据选择列表中的红包个数和面额更新显示
		countthread = new Thread(countr);
		countthread.start();
	}

	/**
	 * Sums with float arithmetic, so "10.5" and "20" give 30.5. With nothing selected, the total
	 * is 0.0. Float.valueOf throws if gift_money is not numeric.
	 */
	protected void countSelectList() {
		// 清空之前计数的列表
		selectList.clear();
		totalGiftMoney = 0.00f;
		// 遍历所有选择按钮，如果已经错中，再放到选择列表中
		for (UnionGiftBean.PacketInfo bean : giftList) {
			if (bean.hasSelect) {
				selectList.add(bean);
				// 计算现有的红包总额
				totalGiftMoney = totalGiftMoney
						+ Float.valueOf(bean.gift_money);
			}
		}
	}

	/**
	 * Asks the server for unused gifts with the stored login key. The answer arrives in
	 * onResultHandler under REQUEST_GET_UNUSED_GIFT.
	 */
	private void doHttp() {
		showProgressDialog("正在加载数据...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		params.put("gift_status", "0");
		httpGetGiftHandler.request(
				new LReqEntity(MApplication.get().getAppServiceUrl()
						+ "index.php?act=gift&op=get_gift_list", params),
				HttpGetGiftHandler.REQUEST_GET_UNUSED_GIFT);
	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		dismissProgressDialog();
		// On code 200, giftList is refilled in place rather than replaced, so other holders of
		// this list object see the new contents.
		if (msg != null && msg.getWhat() == 200) {
			giftList.clear();
			List<UnionGiftBean.PacketInfo> list = msg.getList();
			giftList.addAll(list);
			giftAdapter = new NewGiftAdapter(this, giftList, true);
			listView.setAdapter(giftAdapter);
			listView.setOnItemClickListener(new ItemClick());
		}
	}

	public final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Recount first so selectList reflects the current flags before the combination rules
			// below are checked.
			countSelectList();
			// List rows are offset by one, so row 1 maps to giftList index 0.
			UnionGiftBean.PacketInfo bean = giftList.get(position - 1);
			// Only gifts with status "0" react to a tap.
			if ("0".equals(bean.gift_status)) {
				if (!bean.hasSelect) {
					if (bean.goods_id_arr != null) {// 若有商品ID则为定向红包
						// 若之前没有选择任何一张，则需要判断是否满足定向红包的条件；选择一张后无法继续选择
						if (selectList.size() == 0) {
							// 同时选择订单中的对应商品的总额需要大于等于红包的导入额度
							float canp = 0;
							// Adds price times quantity for each order item whose goods_id appears
							// in the gift's goods_id_arr. For example, an item priced 12.5 with
							// quantity 2 adds 25, and meets a gift_limit of 20. An id listed twice
							// in goods_id_arr counts twice.
							for (int i = 0; i < ids.size(); i++) {
								for (int j = 0; j < bean.goods_id_arr.length; j++) {
									if (ids.get(i).goods_id.equals(bean.goods_id_arr[j])) {
										float price =  Float.parseFloat(ids.get(i).goods_price);
										canp += Integer.parseInt(ids.get(i).goods_num)*price;
									}
								}
							}
							if (canp >= Float.parseFloat(bean.gift_limit)) {
								bean.hasSelect = !bean.hasSelect;

								giftAdapter.notifyDataSetChanged();

								initViewDisplay();
							} else {
								T.ss("未达到红包使用条件");
							}
						} else {
							if (selectList.size() == 1
									&& selectList.get(0).goods_id_arr != null) {
								T.ss("定向红包单个订单只能使用一个");
							} else {
								T.ss("普通红包不可与定向红包同时使用");
							}
						}
					} else {
						// A plain gift is refused only when the single current selection is a
						// targeted gift.
						if (selectList.size() == 1
								&& selectList.get(0).goods_id_arr != null) {
							T.ss("普通红包不可与定向红包同时使用");
						} else {
							bean.hasSelect = !bean.hasSelect;

							giftAdapter.notifyDataSetChanged();

							initViewDisplay();
						}
					}
				} else {
					if (bean.hasSelect) {
						bean.hasSelect = !bean.hasSelect;

						giftAdapter.notifyDataSetChanged();

						initViewDisplay();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.select_all_layout:
			// Unlike the title bar button, this ignores voucher_type and gift_status and sets
			// every bean's flag.
			if (isSelect) {
				selCheckboxImageview.setImageResource(R.drawable.ic_checkbox_nor);
				for (int i = 0; i < giftList.size(); i++) {
					UnionGiftBean.PacketInfo bean = giftList.get(i);
					bean.hasSelect = false;

				}
				isSelect = false;
			} else {
				for (int i = 0; i < giftList.size(); i++) {
					UnionGiftBean.PacketInfo bean = giftList.get(i);
					bean.hasSelect = true;

				}
				selCheckboxImageview.setImageResource(R.drawable.ic_checkbox_sel);
				isSelect = true;
			}

			giftAdapter.notifyDataSetChanged();

			initViewDisplay();
			break;

		// Inverts every bean's flag, then swaps back to the select-all layout.
		case R.id.dis_select_all_layout:
			for (int i = 0; i < giftList.size(); i++) {
				UnionGiftBean.PacketInfo bean = giftList.get(i);
				bean.hasSelect = !bean.hasSelect;
			}

			giftAdapter.notifyDataSetChanged();

			initViewDisplay();
			
			selectAllGiftLyout.setVisibility(View.VISIBLE);
			disSelectAllGiftLyout.setVisibility(View.GONE);
			break;

		case R.id.select_gift_confirm_btn:
			countSelectList();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			boolean is_legel = true;
			// A lone voucher_type "1" gift is accepted. It is refused only when selected together
			// with any other gift.
			if (selectList.size() > 1) {
				for (int i = 0; i < selectList.size(); i++) {
					if ("1".equals(selectList.get(i).voucher_type)) {
						T.ss("活动红包只能单独使用 且同时只能使用一张");
						is_legel = false;
						break;
					}
				}
			}
			if (is_legel) {
				bundle.putSerializable(RESULT_SELECT_GIFT_LIST,
						(Serializable) selectList);
				// giftList is returned too, so the caller receives each bean's hasSelect flag as
				// well as the chosen subset.
				bundle.putSerializable(GIFT_LIST, (Serializable) giftList);
				intent.putExtras(bundle);
				// The caller must check for RESPONSE_GIFT_LIST. A cancel closes the screen without
				// setting any result.
				setResult(RESPONSE_GIFT_LIST, intent);
				finish();
			}
			break;

		case R.id.select_gift_cancel_btn:
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recounts and redraws the total each time the screen comes back to the front.
		initViewDisplay();
		StatService.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);

	}
}
