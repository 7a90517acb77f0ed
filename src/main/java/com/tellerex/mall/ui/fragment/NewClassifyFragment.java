/*
 * Shows a category grid and a paged goods catalogue that can be viewed as a list or a grid, and
 * lets goods be added to the cart from the rows. Pull-down and pull-up on the scroll view reset or
 * advance the page counter and call dohttp. Each reply lands in onResultHandler, which rebuilds
 * the category grid and appends that page's goods to the accumulated ncb.goods list that both
 * goods adapters display. Adapters post cart additions to mHandler, and a successful add is
 * followed by a cart-count request that updates the badge. The title-bar button swaps which goods
 * view is visible.
 */
package com.tellerex.mall.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.NewClassifyBean;
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.handler.HttpNewClassifyHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.activity.GoodsDetailActivity;
import com.tellerex.mall.ui.adapter.ClassifyAdapter;
import com.tellerex.mall.ui.adapter.ClassifyListAdapter;
import com.tellerex.mall.ui.adapter.GoodsGridViewAdapter;
import com.tellerex.mall.ui.custom.MyGridView;
import com.tellerex.mall.ui.custom.NoScrollListview;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Title:分类
 * </p>
 */
public class NewClassifyFragment extends LFragment {

	private NoScrollListview xlistView;
	private PullToRefreshScrollView ptrs;
	private ScrollView mScrollView;
	// 用于分页
	private String pageNum = "0";// 页数
	private String pageSize = "10";// 页面数量
	private ClassifyListAdapter cladp;
	private GoodsGridViewAdapter ggva;
	/**
	 * Accumulates the goods of every page loaded since the last pull-down; only its goods list is
	 * used here, since the category grid is built from each reply's own bean.
	 */
	private NewClassifyBean ncb = new NewClassifyBean();
	private HttpNewClassifyHandler hncHandler;
	private LSharePreference sp;
	private GridView gv;
	private ClassifyAdapter cadp;
	private MyGridView mgv;
	// 用于购物车数量显示
	private TitleBar titleBar;
	/**
	 * Last quantity sent by mHandler, kept as a decimal string.
	 */
	private String buyCount = "";
	private String cart_sum = "";
	private TextView cart_num_flag;
	/**
	 * True while the grid is shown and the list hidden; the title-bar button flips it after each
	 * swap.
	 */
	private Boolean showingGrid = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.new_classify_fragment, container,
				false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sp = LSharePreference.getInstance(mActivity);
		StatService.onEvent(mActivity.getApplicationContext(), "typesearch",
				"分类查找", 1);
		hncHandler = new HttpNewClassifyHandler(this);
		initTitleBar();
		initView();
		// The first load asks for page "0"; initView has to run first because the reply handler
		// uses ptrs, gv and the goods views.
		dohttp(pageNum, pageSize);
	}

	
	/**
	 * 获取数据的方法
	 */
	private void dohttp(String pageNum, String pageSize) {
		showProgressDialog("正在加载数据...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		// The category id is always sent empty from this fragment.
		params.put("gc_id", "");
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		// The reply comes back through onResultHandler under LIST_CLASSIFY, where the progress
		// dialog shown above is dismissed.
		hncHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
				+ "index.php?act=goods_class&op=category_goods", params),
				HttpNewClassifyHandler.LIST_CLASSIFY);
	}

	private void initView() {
		xlistView = (NoScrollListview) mActivity
				.findViewById(R.id.new_classify_list);
		mgv = (MyGridView) mActivity
				.findViewById(R.id.new_classify_list_gird);
		// Both views use ItemClick, which resolves positions through the list adapter; setData
		// gives that adapter the same items as the grid adapter.
		mgv.setOnItemClickListener(new ItemClick());
		xlistView.setOnItemClickListener(new ItemClick());
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		gv = (GridView) mActivity.findViewById(R.id.listview_item_gridview);
		cart_num_flag = (TextView) mActivity
				.findViewById(R.id.cart_num_flag);
		
		ptrs=(PullToRefreshScrollView)mActivity.findViewById(R.id.pull_refresh_scrollview_frag); 
		ptrs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {						          
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    //刷新
                    ncb.goods.clear();
                    // The adapters exist only after the first successful page, and setData creates
                    // cladp and ggva together, so checking one covers both.
                    if (cladp != null) {
                        cladp.notifyDataSetChanged();
                        ggva.notifyDataSetChanged();
                    }
                    // The accumulated goods were cleared above, so the reply for page "0" starts a
                    // fresh list.
                    pageNum="0";
                    dohttp(pageNum, pageSize);
            }
            @Override
            public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
            				//加载下一页                   
                    pageNum=Integer.toString(Integer.valueOf(pageNum)+1);
                    dohttp(pageNum, pageSize);
            }
      });
	mScrollView=ptrs.getRefreshableView(); 
	}

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(mActivity, getView());
			titleBar.setTitle("分类");
		}
		titleBar.initRightBtn("", R.drawable.icon_gl_hon, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The first tap, with showingGrid false, shows the grid and hides the list; the
				// next tap reverses it.
				if (!showingGrid) {
					mgv.setVisibility(View.VISIBLE);
					xlistView.setVisibility(View.GONE);
					titleBar.initRightBtn("", R.drawable.icon_gl_vertical,
							null);
				} else {
					mgv.setVisibility(View.GONE);
					xlistView.setVisibility(View.VISIBLE);
					titleBar.initRightBtn("", R.drawable.icon_gl_hon,
							null);
				}
				// Flip showingGrid only after the views are swapped, so the next tap takes the other
				// branch.
				showingGrid = !showingGrid;
				StatService.onEvent(mActivity.getApplicationContext(), "flhsp",
						"分类横竖排", 1);
			}
		});
	}
	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// The pull indicator and the dialog are closed before dispatch, for every request id and
		// for failed replies alike.
		ptrs.onRefreshComplete();
		dismissProgressDialog();
		super.onResultHandler(msg, requestId);
		switch (requestId) {
		case HttpNewClassifyHandler.LIST_CLASSIFY:
			if (msg != null && msg.getWhat() == 200) {
				// This local shadows the ncb field: it holds only the reply, while the field keeps
				// the pages accumulated so far.
				NewClassifyBean ncb = (NewClassifyBean) msg.getObj();
				if (ncb != null) {
					// The category grid gets a new adapter on each successful page, built from
					// that reply's category list.
					cadp = new ClassifyAdapter(mActivity, ncb.category);
					gv.setAdapter(cadp);
					setData(ncb.goods);

				}
			} else if (!"0".equals(pageNum)) {
				// A failed page other than "0" is rolled back, so the next pull-up asks for the
				// same page again.
				pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
			}
			break;
		// Reply to a cart add (request id 2 from mHandler). On success, follow it with a
		// cart-count request under id 3.
		case HttpNewClassifyHandler.ADD_CART:// 获取数量
			if (msg == null || msg.getWhat() != 200) {
				if (msg != null) T.ss(msg.getStr());
				break;
			}
			showProgressDialog("正在加载数据");
			Map<String, String> pa = new HashMap<String, String>();
			pa.put("key", sp.getString("login_key"));
			hncHandler.request(new LReqEntity(MApplication.get()
					.getAppServiceUrl()
					+ "index.php?act=home&op=cart_num", pa),
					HttpNewClassifyHandler.CART_NUM);
			break;

		case HttpNewClassifyHandler.CART_NUM:// 返回数量
			if (msg != null && msg.getWhat() == 200) {
				cart_sum = msg.getStr();
				// A non-empty count other than "0" is shown on the badge, "0" hides it, and an
				// empty string leaves the badge as it was.
				if (!TextUtils.isEmpty(cart_sum) && !"0".equals(cart_sum)) {
					cart_num_flag.setVisibility(View.VISIBLE);
					cart_num_flag.setText(cart_sum);
				} else if ("0".equals(cart_sum)) {
					cart_num_flag.setVisibility(View.INVISIBLE);
				}

			} else {
				T.ss(msg.getStr());
			}
			break;
		}
	}

	/**
	 * Opens targetActivity with the goods id as the "goods_id" extra.
	 */
	private void getJumpIntent(Class<?> targetActivity, String goods_id) {
		Intent intent = new Intent(mActivity, targetActivity);
		intent.putExtra("goods_id", goods_id);
		startActivity(intent);
	}
	private Handler mHandler = new Handler() {// 用于添加购物车的hander,点击数量加减要用到
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, String> map = new HashMap<String, String>();
			// Adapters put the quantity in arg1 and the goods id in arg2; both ints are turned
			// into strings for the request.
			buyCount = msg.arg1 + "";
			String goods_id = msg.arg2 + "";
			map.put("key", sp.getString("login_key"));
			map.put("buy_count", buyCount);// 数量
			map.put("goods_id", goods_id);// 购买的商品ID
			hncHandler
					.request(
							new LReqEntity(MApplication.get().getAppServiceUrl()
									+ "index.php?act=member_cart&op=cart_add",
									map), HttpNewClassifyHandler.ADD_CART);// 添加购物车

		};
	};
	
	public void refresh() {
	}
	private void setData(List<UnionGoodsBean> items) {
		// New items are appended to ncb.goods before the adapters see them, so the else branch
		// hands both adapters the whole accumulated list.
		ncb.goods.addAll(items);
		if (cladp == null) {
			// On the first page both adapters start on the reply's own list, and each gets
			// mHandler to post cart additions.
			cladp = new ClassifyListAdapter(mActivity, items, mHandler);
			ggva = new GoodsGridViewAdapter(mActivity, items,
					mHandler);
			xlistView.setAdapter(cladp);
			mgv.setAdapter(ggva);
		}else{
			cladp.getAdapter().setList(ncb.goods);
			cladp.notifyDataSetChanged();
			ggva.getAdapter().setList(ncb.goods);
			ggva.notifyDataSetChanged();
		}
	}

	public final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The goods id of the tapped row is passed on to the detail screen.
			UnionGoodsBean item = (UnionGoodsBean) cladp.getItem(position);
			String goods_id = item.goods_id;
			getJumpIntent(GoodsDetailActivity.class, goods_id);	
		}

	}

}
