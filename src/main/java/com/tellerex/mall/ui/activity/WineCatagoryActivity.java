/*
 * Shows a server-fetched goods list, filtered by category, keyword, store, activity or new-item
 * flag taken from the launching intent, in either a list or a grid that share one backing list.
 * onLCreate reads the extras, builds the title bar and views, then requests page 0;
 * onResultHandler appends or replaces results depending on pageNum and sortFlag. Pull-up advances
 * pageNum and rolls it back if the request fails, while pull-down and sort taps reload from page 0
 * with a page size that covers every page loaded so far. mHandler is passed to both adapters, and
 * a message it receives (arg1 count, arg2 goods id) sends an add-to-cart request.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.handler.HttpCatagoryHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.GoodsGridViewAdapter;
import com.tellerex.mall.ui.adapter.WineCatagoryAdapter;
import com.tellerex.mall.ui.custom.MyGridView;
import com.tellerex.mall.ui.custom.NoScrollListview;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品分类界面
 **/
public class WineCatagoryActivity extends LActivity implements View.OnClickListener {
	
	//商品分类
	private NoScrollListview catagoryListView;
	private WineCatagoryAdapter wineCatagoryAdapter;
	private HttpCatagoryHandler httpCatagoryHandler;
	private TitleBar titleBar;
	private LSharePreference sp;
	private PullToRefreshScrollView ptrs;
	private ScrollView mScrollView;
	/**
	 * Single backing list passed to both adapters, so the list and the grid always show the same
	 * items at the same positions.
	 */
	private List<UnionGoodsBean> list = new ArrayList<UnionGoodsBean>();
	private TextView price_collections ,salenum_collections;
	//一级分类Id
	private String gc_id = "";
	//搜索关键词
	private String keyword = "";
	//分页
	private String pageNum ;
	/**
	 * Also used by onClick to size a full reload, though the pull-down reload hardcodes 10.
	 */
	private String pageSize = "10";
	//活动
	private String is_activity = ""; 
	//新酒
	private String is_new ="";
	//店铺
	private String store_id = "";
	//是否因重新排序而需清空列表
	private String sortFlag = "0";
	/**
	 * Set only by pull-up so a failed page request can undo its pageNum increment.
	 */
	private boolean isLoadMore = false;
	
	private MyGridView mgv;
	
	private GoodsGridViewAdapter ggva;
	
	private Boolean showingGrid = false;
	
	//价格排序
	public static final int   ORDER_PRICE_ASC 		= 1 ; 
	public static final int   ORDER_PRICE_DESC 		= 2 ; 
	//销量排序
	public static final int     ORDER_SALENUM_ASC 	= 3 ;  
	public static final int     ORDER_SALENUM_DESC 	= 4 ;  
	
	/**
	 * Each flag decides the next tap on its column: false gives ascending, true gives descending.
	 */
	private boolean isPriceSort = false ,isSalenumSort = false ; 
	private String property = "";
	// 排序方式{0:默认;1-4:见ORDER_*常量}
	private int order = 0 ;
	
	
	private String buyCount = "" ;
	
	
	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wine_detail_catagory_layout);
		// initData must run first: it creates sp and httpCatagoryHandler, sets pageNum to "0" and
		// reads keyword, all of which the title bar and doHttp use.
		initData();
		initTitleBar();
		initView();
		doHttp(pageNum, pageSize,order);
	}
	
	// titlebar
	private void initTitleBar(){
		if (titleBar == null) {
			// Binds the title bar to the root view of the inflated layout.
			titleBar = new TitleBar(WineCatagoryActivity.this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		}
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
		/*搜索结果*/
		if (!TextUtils.isEmpty(keyword)) {
			titleBar.setTitle("查找 " + keyword + " 结果");
		}else{
			if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
				titleBar.setTitle(getIntent().getStringExtra("title"));
			}else{
				titleBar.setTitle(getString(R.string.wine_catagory));
			}
		}
		titleBar.initRightBtn("", R.drawable.icon_gl_hon, new View.OnClickListener() {
			@Override public void onClick(View v) {
				// When showingGrid is false the list is showing. A tap switches to the other view and
				// swaps the icon.
				if (!showingGrid) {
					mgv.setVisibility(View.VISIBLE);
					catagoryListView.setVisibility(View.GONE);
					titleBar.initRightBtn("", R.drawable.icon_gl_vertical, null);
				} else {
					mgv.setVisibility(View.GONE);
					catagoryListView.setVisibility(View.VISIBLE);
					titleBar.initRightBtn("", R.drawable.icon_gl_hon, null);
				}
				showingGrid = !showingGrid;// 横竖取反
				StatService.onEvent(getApplicationContext(), "flejhsp", "分类二级横竖排", 1);
			}
		});
		
	}
	
	private void initData() {
		httpCatagoryHandler = new HttpCatagoryHandler(this);
		sp = LSharePreference.getInstance(this);
		// Page 0 makes onResultHandler clear the list before adding results.
		pageNum = "0";
		if (getIntent().hasExtra("gc_id")) {
			gc_id = getIntent().getStringExtra("gc_id");
		}
		if (getIntent().hasExtra("keyword")) {
			keyword = getIntent().getStringExtra("keyword");
		}
		if (getIntent().hasExtra("is_activity")) {
			is_activity = getIntent().getStringExtra("is_activity");
		}
		if (getIntent().hasExtra("store_id")) {
			store_id = getIntent().getStringExtra("store_id");
		}
		if (getIntent().hasExtra("expand_type")) {
			is_new = getIntent().getStringExtra("expand_type");
		}
		if (getIntent().hasExtra("order")) {
			// The extra is a string parsed to int, so a non-numeric value throws
			// NumberFormatException; 1 to 4 select a sort and any other value sends no sort
			// fields.
			order = Integer.parseInt(getIntent().getStringExtra("order"));
		}
	}
	
   
  //加入购物车
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the buy count and arg2 the goods id, both turned into strings for the
            // request.
            buyCount = "" + msg.arg1;
            String goods_id = ""+msg.arg2;

            Map<String, String> params = new HashMap<String, String>();
            params.put("key", sp.getString("login_key"));
            params.put("buy_count",buyCount);
            params.put("goods_id", goods_id);
            WineCatagoryActivity.this.showProgressDialog("");

            httpCatagoryHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                    + "index.php?act=member_cart&op=cart_add", params), HttpCatagoryHandler.ADD_CART);
        }

    };
	
	
	private void setData(List<UnionGoodsBean> list){
		// The first call creates both adapters. Later calls hand back the same list and refresh
		// both, so ggva is non-null whenever wineCatagoryAdapter is.
		if(wineCatagoryAdapter==null){
			wineCatagoryAdapter = new WineCatagoryAdapter(this,list,mHandler);
			catagoryListView.setAdapter(wineCatagoryAdapter);
			
			ggva = new GoodsGridViewAdapter(this,list, mHandler);
			mgv.setAdapter(ggva);
		}else{
			wineCatagoryAdapter.getAdapter().setList(list);
			wineCatagoryAdapter.notifyDataSetChanged();
			
			ggva.getAdapter().setList(list);
			ggva.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化视图
	 * */
	private void initView(){
		price_collections = (TextView)findViewById(R.id.price_collections);
		salenum_collections = (TextView)findViewById(R.id.salenum_collections);
		catagoryListView = (NoScrollListview)findViewById(R.id.catagory_list_view);
		catagoryListView.setOnItemClickListener(new ItemClick());
		price_collections.setOnClickListener(this);
		salenum_collections.setOnClickListener(this);
		
		mgv = (MyGridView)findViewById(R.id.new_classify_list_gird);
		mgv.setOnItemClickListener(new ItemClick());
		
		ptrs = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		ptrs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				list.clear();
				// Reloads everything already shown in one request from page 0. For example, after
				// two pull-ups pageNum is "2", so the size is 30. The field pageNum is not reset,
				// so the list is cleared here rather than in onResultHandler.
				doHttp("0" ,Integer.toString((Integer.valueOf(pageNum) + 1) * 10) ,order);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Incremented before the request. onResultHandler decrements it if the response is
				// not a 200.
				pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
				isLoadMore = true;
				doHttp(pageNum, pageSize,order);
			}
		});
	}
	
	/**
     * 网络请求的方法
     * */
    private void doHttp(String pageNum,String pageSize,int order) {
    	showProgressDialog("正在加载数据");
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        params.put("gc_id", gc_id);
        params.put("keyword",keyword);
        params.put("store_id",store_id);
        params.put("pagenum", pageNum);
        params.put("pagesize", pageSize);
        params.put("is_new",is_new);
        params.put("is_activity",is_activity);
        
       
        
		// Maps the ORDER_* constant to a field and direction; order_type "1" is ascending and "2"
		// descending.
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
		
        httpCatagoryHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_goods&op=goods_list", params), HttpCatagoryHandler.PRO_LIST);
    }

    @Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		// Runs for both request types, so the pull indicator and progress dialog always close when
		// a response arrives.
		ptrs.onRefreshComplete();
		dismissProgressDialog();
		List<UnionGoodsBean> dataList = null;
		switch (requestId) {
		case HttpCatagoryHandler.PRO_LIST:
			if(msg  != null && msg.getWhat() == 200){
	            // A page-0 response replaces the list instead of appending to it.
	            if ("0".equals(pageNum)) {
	                list.clear();
	            }
	            /*商品排序*/
	            if ("1".equals(sortFlag)) {
	                sortFlag = "0";
	               list.clear();
	            }
				dataList = msg.getList();
				if(dataList != null && dataList.size() > 0){
					list.addAll(dataList);
					setData(list);
				}else{
					// With no new rows the list may have just been cleared, so both adapters are
					// refreshed to show the empty state.
					if (wineCatagoryAdapter != null) {
						wineCatagoryAdapter.notifyDataSetChanged();
						ggva.notifyDataSetChanged();
					}
					T.ss("暂无数据");
				}
			} else if (isLoadMore) {
				// Only a failed load-more undoes the page increment. A failed page-0 or sort
				// reload leaves pageNum alone.
				pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
			}
			isLoadMore = false;
			// Reset whatever the outcome, so a failed sort reload does not clear the list on a
			// later response.
			sortFlag = "0";
			break;
		case HttpCatagoryHandler.ADD_CART:
			// The server string "1" means the item was added to the cart; anything else, or a null
			// message, counts as failure.
			if (msg != null && "1".equals(msg.getStr())) {
                T.ss("添加购物车成功");
            } else {
                T.ss("添加购物车失败");
            }
			break;
		default:
			break;
		}
		
	}
	
	/**
     * 子项Item的点击事件
     * */
    public final class ItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The item is looked up through the list adapter even for grid taps. This works
        	// because both adapters share the same list.
        	UnionGoodsBean bean = (UnionGoodsBean)wineCatagoryAdapter.getItem(position);
            Intent intent = new Intent(WineCatagoryActivity.this,GoodsDetailActivity.class);
            intent.putExtra("goods_id",bean.goods_id);
            startActivity(intent);
        }
    }
    
    @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.price_collections:
			/**
			 * 升序降序
			 */
			if(!isPriceSort){
				// Alternates on each tap: the first tap sorts ascending, the next descending, and
				// so on.
				price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
				isPriceSort = true;
				order = ORDER_PRICE_ASC;
			}else{
				price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
				isPriceSort = false;
				order = ORDER_PRICE_DESC;
			}
			break;
		case R.id.salenum_collections:
			if(!isSalenumSort){
				salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
				isSalenumSort = true ;
				order = ORDER_SALENUM_ASC;
			}else{
				salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
				isSalenumSort = false ;
				order = ORDER_SALENUM_DESC;
			}
			break;
		default:
			break;
		}
		sortFlag = "1";
		// Reloads the loaded range in the new order. For example, pageNum "1" and pageSize "10"
		// request page 0 with size 20. pageNum itself stays unchanged.
		doHttp("0", "" + (Integer.parseInt(pageNum) + 1) * Integer.parseInt(pageSize),order);
	}
    
    @Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the statistics service can time this page.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}


}
