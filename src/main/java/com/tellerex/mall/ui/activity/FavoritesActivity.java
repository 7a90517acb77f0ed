/*
 * Shows the logged-in member's favorites in a swipe-menu list, loaded from the server when the
 * screen is created and again on every resume. Swiping a row deletes it, the two header labels
 * re-sort the rows locally, tapping a row opens the goods detail screen, and the adapter posts
 * add-to-cart requests to mHandler. Every request goes through httpFavoritesHandler with a request
 * id, and each reply arrives in onResultHandler, which switches on that id. The shared list field
 * is refilled, pruned and sorted in place and then handed to setData.
 */
package com.tellerex.mall.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.L;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.FavoritesBean;
import com.tellerex.mall.handler.HttpFavoritesHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.FavoritesAdapter;
import com.tellerex.mall.ui.custom.swipeMenuListview.SwipeMenu;
import com.tellerex.mall.ui.custom.swipeMenuListview.SwipeMenuCreator;
import com.tellerex.mall.ui.custom.swipeMenuListview.SwipeMenuItem;
import com.tellerex.mall.ui.custom.swipeMenuListview.SwipeMenuListView;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.util.MyComparator;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesActivity extends LActivity implements View.OnClickListener{

	private TitleBar titleBar;
	private HttpFavoritesHandler httpFavoritesHandler;
	private LSharePreference sp;
	private SwipeMenuListView listView;
	/**
	 * The single row list behind the adapter: list replies refill it, delete removes from it, and
	 * both sort buttons reorder it in place.
	 */
	private List<FavoritesBean> list = new ArrayList<FavoritesBean>();
	private FavoritesAdapter adapter;
	private TextView price_collections,salenum_collections;
	/**
	 * False means the next tap on this label sorts ascending.
	 */
	private boolean isPriceSort = false;// 是否升序
	private boolean isSalenumSort = false;// 是否升序

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_favorites_layout);
		sp = LSharePreference.getInstance(this);
		httpFavoritesHandler = new HttpFavoritesHandler(this);
		initTitleBar();
		initView();
		initListView();
		// onResume sends this same list request again, so coming back to the screen always reloads
		// the favorites.
		doHttp(0, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This only stores the new intent for later getIntent calls; the reload comes from
		// onResume.
		setIntent(intent);
	}

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, getWindow().getDecorView().findViewById(android.R.id.content));
		}
		titleBar.setTitle("我的收藏");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	private void initView() {
		price_collections = (TextView) findViewById(R.id.price_collections);
		salenum_collections = (TextView) findViewById(R.id.salenum_collections);
		listView = (SwipeMenuListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(new ItemClick());
		price_collections.setOnClickListener(this);
		salenum_collections.setOnClickListener(this);
	}

	private void initListView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create delete item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				openItem.setBackground(R.color.color_red);
				openItem.setWidth(CommonUtil.dp2px(90));
				openItem.setIcon(R.drawable.ic_delete);
				// This is the menu's only item, so it is index 0 in onMenuItemClick.
				menu.addMenuItem(openItem);

			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					delete(position);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * fav_id is read before the row is removed, because removal shifts the later positions. The
	 * row disappears at once without waiting for the reply; a failed delete is only logged, and
	 * the row comes back on the next reload.
	 */
	private void delete(int position) {
		doHttp(1, list.get(position).fav_id);
		list.remove(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The first call builds the adapter with mHandler so its rows can post add-to-cart messages.
	 * Later calls pass the list to the adapter's inner adapter and refresh.
	 */
	private void setData(List<FavoritesBean> data) {
		if (adapter == null) {
			adapter = new FavoritesAdapter(this, data,mHandler);
			listView.setAdapter(adapter);
		} else {
			adapter.getAdapter().setList(data);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// The dialog is dismissed for every reply, including deletes, which never opened one.
		dismissProgressDialog();
		switch (requestId) {
		case HttpFavoritesHandler.LIST_FAVORITES:
			if (msg != null && msg.getWhat() == 200) {
				List<FavoritesBean> dataList = msg.getList();
				if (list.size() != 0 && list != null) {
					// The list is cleared in place rather than replaced, because the adapter was
					// given this same object.
					list.clear();
				}
				if (dataList != null && dataList.size() > 0) {
					list.addAll(dataList);
				} else {
					T.ss("暂无数据");
				}
			} else {
				T.ss("获取商品信息失败");
			}
			// This runs on failure too; the list was not cleared then, so the old rows stay
			// visible.
			setData(list);
			break;
		case HttpFavoritesHandler.DEL_FAVORITES:
			// Success needs both what == 200 and a body of exactly "1"; anything else is logged.
			if (msg != null && msg.getWhat() == 200 && "1".equals(msg.getStr())) {
				L.d("删除收藏成功");
			} else if (msg != null) {
				L.d(msg.getStr());
			}
			break;
		case HttpFavoritesHandler.ADD_CART:
			// Only a body of "1" is checked here; any other body tells the user the item was not added.
			if( msg != null && "1".equals(msg.getStr())){
				T.ss("添加购物车成功");
			} else if (msg != null) {
				T.ss("添加购物车失败");
			}
			break;
		default:
			break;
		}
	}

	private void doHttp(int type, String arg) {
		// Only the list load, which has no argument, shows a loading dialog; a delete passes its
		// fav_id and runs without one.
		if (TextUtils.isEmpty(arg)) {
			showProgressDialog("正在加载数据...");
		}
		Map<String, String> params = new HashMap<String, String>();
		switch (type) {
		case 0:
			// Every request sends the stored login_key as "key".
			params.put("key", sp.getString("login_key"));
			httpFavoritesHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_favorites&op=favorites_list", params), HttpFavoritesHandler.LIST_FAVORITES);
			break;
		case 1:
			params.put("key", sp.getString("login_key"));
			params.put("fav_id", arg);
			httpFavoritesHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_favorites&op=favorites_del", params), HttpFavoritesHandler.DEL_FAVORITES);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.price_collections:// 价格排序
			MyComparator pc = new MyComparator("favorites_price");
			// The first tap sorts ascending with the comparator. The next tap sorts again and then
			// reverses, giving descending order. Price and sales each keep their own flag.
			if(!isPriceSort){
				Collections.sort(list, pc);
				price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
				isPriceSort = true;
			}else{
				Collections.sort(list, pc);
				Collections.reverse(list);
				price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
				isPriceSort = false;
			}
			// setData rebinds the reordered list. For example, rows A, B, C in comparator order
			// show as C, B, A after the second tap.
			setData(list);
			break;
		case R.id.salenum_collections:// 销量排序
			MyComparator sc = new MyComparator("favorites_salenum");
			if(!isSalenumSort){
				Collections.sort(list, sc);
				// Sales sorting reuses the price arrow icons.
				salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
				isSalenumSort = true;
			}else{
				Collections.sort(list, sc);
				Collections.reverse(list);
				salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
				isSalenumSort = false;
			}
			setData(list);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		doHttp(0, null);
		// Statistics are paired: resume here, pause in onPause.
		StatService.onResume(this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this); 
	}

	public final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tap position indexes the list directly, so it must match the adapter's row
			// order, including after a sort.
			FavoritesBean bean = list.get(position);
			Intent intent = new Intent(FavoritesActivity.this, GoodsDetailActivity.class);
			// fatheract "favo" marks the detail screen as opened from favorites.
			intent.putExtra("goods_id", bean.goods_id);
			intent.putExtra("fatheract", "favo");
			startActivity(intent);
		}
	}
	
	
	/**
	 * The field is overwritten by each message and is only used to build the request.
	 */
	private String buyCount = "";
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Map<String, String> params = new HashMap<String, String>();
			super.handleMessage(msg);
			// arg1 carries the quantity and arg2 the goods id, both as ints. For example, arg1 = 2
			// and arg2 = 105 send buy_count "2" and goods_id "105".
			buyCount = msg.arg1+"";
			String goods_id = msg.arg2+"";
			params.put("key", sp.getString("login_key"));
			params.put("buy_count", buyCount);
			params.put("goods_id", goods_id);
			// This dialog is closed when the ADD_CART reply reaches onResultHandler.
			showProgressDialog("");
			httpFavoritesHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()+"index.php?act=member_cart&op=cart_add", params),HttpFavoritesHandler.ADD_CART);
		}
	};
}
