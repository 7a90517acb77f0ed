/*
 * Shows the goods of one category, chosen by the "gc_id" intent extra, in a pull-to-refresh list
 * that can be swapped for a grid, and fetches them page by page. Every page goes through dohttp,
 * and onResultHandler passes its goods to setData, which appends them to ncb.goods, the one list
 * behind both adapters. The price and sales headers change the sort order and reload, and the
 * brand header opens a popup of subcategories taken from the first successful response (ncb2).
 * Adapters send add-to-cart requests through mHandler.
 */
package com.tellerex.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.ClassifyDetailBean;
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.handler.HttpNewClassifyHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.ClassifyDetailAdapter;
import com.tellerex.mall.ui.adapter.ClassifyListAdapter;
import com.tellerex.mall.ui.adapter.GoodsGridViewAdapter;
import com.tellerex.mall.ui.custom.MyGridView;
import com.tellerex.mall.ui.custom.NoScrollListview;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewClassifyDetailActivity extends LActivity implements View.OnClickListener{
	private PullToRefreshScrollView ptrs;
	
	private HttpNewClassifyHandler hncHandler;
	private TitleBar titleBar;
	private String pageNum = "0";
	private String pageSize = "10";
	private ClassifyDetailBean ncb = new ClassifyDetailBean();
	private ClassifyListAdapter cladp;
	private ClassifyDetailAdapter cadp;
	private GoodsGridViewAdapter ggva;
	private LSharePreference sp;
	private String buyCount = "";
	/**
	 * Passed to both goods adapters; each message it handles becomes a cart_add request.
	 */
	private Handler mHandler;
	/**
	 * Holds the first successful response only; its two_class list feeds the subcategory popup and
	 * keeps the is_choosen flags between popups.
	 */
	private ClassifyDetailBean ncb2;
	private Boolean showingGrid = false;
	private View popupWindow_view;
	private PopupWindow popupWindow;
	private int xpos = 0;
	private NoScrollListview xlistView;
	private TextView classify_title;
	private MyGridView data_ex_list;
	/**
	 * Latest response; only its goods are used.
	 */
	private ClassifyDetailBean ncb3;
	/**
	 * Becomes true after the first successful category response, so ncb2 is set once and later
	 * pages leave it alone.
	 */
	private Boolean times = false;
	private String gc_id;
	private String title;
	private TextView price_collections;
	private TextView salenum_collections;
	private TextView brandChoose;
	private boolean isPriceSort = false;
	private boolean isSalenumSort = false;
	private String sortFlag = "0";
	/**
	 * Set before a pull-up request so a failed response can undo the page increment.
	 */
	private boolean isLoadMore = false;
	
	public static final int ORDER_PRICE_ASC = 1; //价格从低到高
	public static final int ORDER_PRICE_DESC = 2; //价格从高到低
	public static final int ORDER_SALENUM_ASC = 3; //销量从低到高
	public static final int ORDER_SALENUM_DESC = 4; //销量从高到低
	/**
	 * 0 adds no sort fields to the request; otherwise one of the ORDER_ constants above.
	 */
	private int order = 0;
	
	private MyGridView mgv;
	private ScrollView mScrollView;
	
	public NewClassifyDetailActivity() {
		// Created in the constructor, but it reads sp and hncHandler, which onLCreate sets, so a
		// message must not arrive before onLCreate has run.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Map<String, String> params = new HashMap<String, String>();
				// arg1 is sent as the buy count and arg2 as the goods id, both as decimal strings;
				// for example arg1 2 and arg2 105 give buy_count "2" and goods_id "105".
				buyCount = msg.arg1+"";
				String goods_id = msg.arg2+"";
				params.put("key", sp.getString("login_key"));
				params.put("buy_count", buyCount);
				params.put("goods_id", goods_id);
				showProgressDialog("");
				hncHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()+"index.php?act=member_cart&op=cart_add",params), HttpNewClassifyHandler.ADD_CART);
			};
		};
	}
	
	@Override
	protected void onLCreate(Bundle save) {
		setContentView(R.layout.classify_detail);
		sp = LSharePreference.getInstance(this);
        hncHandler = new HttpNewClassifyHandler(this);
        gc_id = getIntent().getStringExtra("gc_id");
        title = getIntent().getStringExtra("title");
        initTitleBar();
		initView();
		// The first load uses page "0", size "10" and no sort order.
		dohttp(pageNum,pageSize,0);
	}
	
	/**
	 * Paging values travel as strings and are sent unchanged; the result comes back through
	 * onResultHandler under DETAIL_CLASSIFY.
	 */
	private void dohttp(String pageNum, String pageSize, int order){
		showProgressDialog("");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		params.put("gc_id", gc_id);
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		
		// Price and sales sorts share order_type "1" for ascending and "2" for descending; any
		// other order value skips the switch, and the server picks the order.
		switch (order) {
		case ORDER_PRICE_ASC:
			params.put("order_field", "price");
			params.put("order_type", "1");
			break;
		case ORDER_PRICE_DESC:
			params.put("order_field", "price");
			params.put("order_type", "2");
			break;
		case ORDER_SALENUM_ASC:
			params.put("order_field", "salenum");
			params.put("order_type", "1");
			break;
		case ORDER_SALENUM_DESC:
			params.put("order_field", "salenum");
			params.put("order_type", "2");
			break;

		default:
			break;
		}
		hncHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()+"index.php?act=goods_class&op=category_goods",params), HttpNewClassifyHandler.DETAIL_CLASSIFY);
		
	}
	
	private void initView() {
		
		price_collections = (TextView) findViewById(R.id.price_collections);
		salenum_collections = (TextView) findViewById(R.id.salenum_collections);
		brandChoose = (TextView) findViewById(R.id.choose_brand);
        price_collections.setOnClickListener(this);
        salenum_collections.setOnClickListener(this);
        brandChoose.setOnClickListener(this);
		xlistView = (NoScrollListview) findViewById(R.id.new_classify_list);
        xlistView.setOnItemClickListener(new ItemClick());//点击进入详情页面
        LayoutInflater layoutInflater
        = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		classify_title = (TextView) findViewById(R.id.classify_title);
		mgv = (MyGridView) findViewById(R.id.new_classify_list_gird);
		mgv.setOnItemClickListener(new ItemClick());
		ptrs = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        ptrs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down starts over from page "0", so the old goods are cleared first;
				// otherwise setData would append the new first page after them.
				ncb.goods.clear();
				pageNum = "0";
				dohttp(pageNum, pageSize,order);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Page numbers are kept as strings, so "1" becomes "2" by way of an int.
				pageNum = Integer.toString((Integer.valueOf(pageNum)+1));
				isLoadMore = true;
				dohttp(pageNum, pageSize,order);
			}
        });
	}
	
	private void initTitleBar() {
		if(titleBar == null){
			View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			titleBar = new TitleBar(this, root);
			titleBar.setTitle(title);
			titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
			// This listener is set only once; the later initRightBtn calls pass null and only
			// change the icon.
			titleBar.initRightBtn("", R.drawable.icon_gl_hon, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// showingGrid is false while the list is showing, so the first tap switches to the
					// grid.
					if(!showingGrid){
						mgv.setVisibility(View.VISIBLE);
						xlistView.setVisibility(View.GONE);
						titleBar.initRightBtn("", R.drawable.icon_gl_vertical, null);
					}else {
						mgv.setVisibility(View.GONE);
						xlistView.setVisibility(View.VISIBLE);
						titleBar.initRightBtn("", R.drawable.icon_gl_hon, null);
					}
					showingGrid = !showingGrid;
					StatService.onEvent(getApplicationContext(), "flejhsp",
	                                "分类二级横竖排", 1);
				}
			});
			
		}
		
	}
	
	/**
	 * Handler回调方法
	 */
	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// Runs for every request id, so a cart reply also ends a pull-to-refresh.
		dismissProgressDialog();
		ptrs.onRefreshComplete();
		super.onResultHandler(msg, requestId);
		switch (requestId) {
			case HttpNewClassifyHandler.DETAIL_CLASSIFY:
				if (msg != null && msg.getWhat() == 200) {
					ncb3 = (ClassifyDetailBean) msg.getObj();
					if (!times) {
						times = true;
						ncb2 = (ClassifyDetailBean) msg.getObj();
						// Clears the selection flags so no subcategory shows as chosen until the
						// user picks one in the popup.
						for (int i = 0; i < ncb2.category.two_class.size(); i++) {
							ncb2.category.two_class.get(i).is_choosen = false;
						}
					}
					setData(ncb3.goods);
				} else if (isLoadMore) {
					// Rolls back the page a failed pull-up added; for example "2" goes back to
					// "1", so the next pull-up asks for page 2 again.
					pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
				}
				isLoadMore = false;
				break;
			case HttpNewClassifyHandler.ADD_CART:
				// The cart reply counts as success only when its string is "1"; a null message
				// shows no toast.
				if (msg != null && "1".equals(msg.getStr())) {
					T.ss("添加购物车成功");
				} else if (msg != null) {
					T.ss("添加购物车失败");
				}
				break;
		}
	}
	
	/**
	 * 设置数据
	 */
	private void setData(List<UnionGoodsBean> data){
		// An empty page only refreshes both views. Pages are appended to ncb.goods, which is
		// shared by the list and the grid, so both adapters are built once and then refreshed from
		// the same list.
		if (data.size()!=0) {
			ncb.goods.addAll(data);
			if (cladp == null) {
				cladp = new ClassifyListAdapter(NewClassifyDetailActivity.this,ncb.goods,mHandler);
				xlistView.setAdapter(cladp);
			} else {
				cladp.getAdapter().setList(ncb.goods);
		    	cladp.notifyDataSetChanged(); 
			}
			if (ggva == null) {
				ggva = new GoodsGridViewAdapter(NewClassifyDetailActivity.this,ncb.goods,mHandler);
				mgv.setAdapter(ggva);
			}else {
				ggva.getAdapter().setList(ncb.goods);
		    	ggva.notifyDataSetChanged(); 
			}
		} else {
			if (cladp != null) cladp.notifyDataSetChanged();
			if (ggva != null) ggva.notifyDataSetChanged();
		}
	}
	
	/**
	 * 定义点击事件
	 */
	public final class ItemClick implements AdapterView.OnItemClickListener{
		/**
		 * The list and the grid both use ncb.goods, so a position from either view names the same
		 * item in cladp; this means cladp must exist before any click.
		 */
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			UnionGoodsBean bean = (UnionGoodsBean)cladp.getItem(position);
			String goods_id = bean.goods_id;
			getJumpIntent(GoodsDetailActivity.class,goods_id);
		}
	}
	
	/**
	 * 页面跳转
	 * @param cls
	 */
	private void getJumpIntent(Class<?> cls,String gsid) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("goods_id", gsid);
		startActivity(intent);
	}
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
	//点击事件
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

			// Each tap flips between ascending and descending; the first tap always gives
			// ascending.
			case R.id.price_collections:
				//价格排序
				if (!isPriceSort) {
					price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
					isPriceSort = true;
					order = ORDER_PRICE_ASC;
				} else {
					price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
					isPriceSort = false;
					order = ORDER_PRICE_DESC;
					sortFlag = "1";
				}
				ncb.goods.clear();
				// Reloads everything loaded so far as one page from page "0"; for example with
				// pageNum "2" and pageSize "10" it asks for page "0" of size "30". pageNum itself
				// is not changed.
				dohttp("0", ((Integer.parseInt(pageNum) + 1) * Integer.parseInt(pageSize)) + "", order);
				break;
				
			case R.id.salenum_collections:
				//销量排序
				if (!isSalenumSort) {
					salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
					isSalenumSort = true;
					order = ORDER_SALENUM_ASC;
				} else {
					salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
					isSalenumSort = false;
					order = ORDER_SALENUM_DESC;
					sortFlag = "1";
				}
				ncb.goods.clear();
				// Same reload as the price sort: (pageNum + 1) * pageSize goods from page "0".
				dohttp("0", ((Integer.parseInt(pageNum) + 1) * Integer.parseInt(pageSize)) + "", order);
				break;
				
			case R.id.choose_brand:
				// ncb2 is null until the first category response succeeds, so taps before then do
				// nothing.
				if (ncb2 != null) showDateDialog(v);
				break;
		}
	}
	
	//popupwindow
	private void showDateDialog(View v) {
		// The popup is built once and reused; it is rebuilt only after a subcategory click sets
		// popupWindow to null.
		if (popupWindow == null) {
			popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popupwindow, null,
				false);
			// 创建弹出窗口对象
			popupWindow = new PopupWindow(popupWindow_view,ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,true);
			
			popupWindow.setAnimationStyle(R.style.AnimationFade);
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			int popupWidth = popupWindow.getWidth() == ViewGroup.LayoutParams.MATCH_PARENT ? wm.getDefaultDisplay().getWidth() : popupWindow.getWidth();
			// With a MATCH_PARENT popup, popupWidth equals the screen width, so on a 1080-pixel
			// screen xoff is 540 - 540 = 0.
			int xoff = wm.getDefaultDisplay().getWidth()/2 - popupWidth/2;
			xpos = xoff;
		}
		data_ex_list = (MyGridView) popupWindow_view.findViewById(R.id.listview_item_gridview);
		data_ex_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dropping the popup reference here forces a new popup on the next open.
				popupWindow.dismiss();
				popupWindow = null;
				ncb.goods.clear();
				ClassifyDetailBean.FatherClass fc = (ClassifyDetailBean.FatherClass)cadp.getItem(position);
				pageNum = "0";
				// A new subcategory starts again from page "0" with size "10" but keeps the
				// current sort order.
				pageSize = "10";
				gc_id = fc.gc_id;
				for (int i = 0; i < ncb2.category.two_class.size(); i++) {
					ncb2.category.two_class.get(i).is_choosen = false;
				}
				// fc comes from ncb2.category.two_class, so this flag lasts for the next popup,
				// which builds its adapter from that same list.
				fc.is_choosen = true;
				dohttp(pageNum, pageSize,order);
				
			}
		});
		// A new adapter is built on every open so that it shows the current is_choosen flags.
		cadp = new ClassifyDetailAdapter(NewClassifyDetailActivity.this,ncb2.category.two_class);
		data_ex_list.setAdapter(cadp);
			// 触摸弹出窗口内容时隐藏pop窗口
    		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				// Touching the popup only dismisses it; popupWindow stays set, so the next
    				// open reuses it.
    				if (popupWindow != null && popupWindow.isShowing()) {
    					popupWindow.dismiss();
    				}
    				return false;
    			}
    		});
    		popupWindow.showAsDropDown(v, xpos, 0);
	}
}
