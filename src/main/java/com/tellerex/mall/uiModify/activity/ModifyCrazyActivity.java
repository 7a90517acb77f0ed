/*
 * Shows a pull-to-refresh list of discounted goods from the member goods_list endpoint, paged ten
 * at a time and filtered by the "type" intent extra. onLCreate loads page 0, and pull-up fetches
 * the next page and appends it. Pull-down and the two sort buttons refetch every loaded row from
 * page 0 in one request, and message 101 from the adapter reloads only the first page. Every
 * request goes through doHttp and every response comes back to onResultHandler. That method uses
 * the shared fields pageNum, isLoadMore and sortFlag to decide whether to replace or extend list
 * and whether to roll back a failed page.
 */
package com.tellerex.mall.uiModify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tellerex.mall.handler.HttpCrazyHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.custom.NoScrollListview;
import com.tellerex.mall.uiModify.adapter.ModifyCrazyAdapter;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyCrazyActivity extends LActivity implements View.OnClickListener {
	private TitleBar titleBar;
	private TextView price_collections;
	private TextView salenum_collections;
	private NoScrollListview catagoryListView;
	private ModifyCrazyAdapter crazyAdapter;
	private PullToRefreshScrollView ptrs;
	private LSharePreference sp;
	private ScrollView mScrollView;
	private HttpCrazyHandler httpCrazyHandler;

	private List<UnionGoodsBean> list = new ArrayList<>();

	/**
	 * Zero-based index of the last page requested, kept as a decimal string and parsed wherever
	 * arithmetic is needed; initData sets it to "0" before anything parses it.
	 */
	private String pageNum;
	private String pageSize = "10";
	private String is_activity = "";
	private String is_new  = "";
    /**
     * "1" means the response to the sort request must replace the list instead of appending to it.
     * It is cleared back to "0" when any response arrives, failed or not.
     */
    private String sortFlag = "0";
    /**
     * True only while a pull-up page request is outstanding; onResultHandler uses it to undo the
     * page increment when that request fails, then resets it.
     */
    private boolean isLoadMore = false;
    private String type = "";

    private Boolean ver = false;

    private boolean isPriceSort = false;
    private boolean isSalenumSort = false;
    private String property = "";

    /**
     * Current sort mode sent by doHttp; the default 0 matches none of the ORDER_ constants, so no
     * order_field or order_type is sent until a sort button is tapped.
     */
    private int order = 0;
    public static final int ORDER_PRICE_ASC = 1;
    public static final int ORDER_PRICE_DESC = 2;
    public static final int ORDER_SALENUM_ASC = 3;
    public static final int ORDER_SALENUM_DESC = 4;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
        StatService.onEvent(getApplicationContext(),"crazy","首页疯狂折扣",1);
		setContentView(R.layout.modify_crazy_layout);
		initTitleBar();
		// initData must run before doHttp because it creates the request handler and preference
		// store and sets pageNum to "0"; initView must run before any response arrives, since
		// onResultHandler calls ptrs.
		initData();
        initView();

		doHttp(pageNum,pageSize,order);
	}

    private void initTitleBar(){
        if (titleBar == null)
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        titleBar.initLeftBtn(null,R.drawable.back_arrow,null);
        titleBar.setTitle(getIntent().getStringExtra("title"));
    }

	private void initData() {
		httpCrazyHandler = new HttpCrazyHandler(this);
		sp = LSharePreference.getInstance(this);
		pageNum = "0";
        type = getIntent().getStringExtra("type");
	}
	
	private void setData(List<UnionGoodsBean> data){
        // The adapter receives a fresh current time on every call, both when it is created and
        // when its list is swapped.
        long time = CommonUtil.getNow();

        // The adapter is built on the first non-empty response; later calls hand the same list to
        // its inner adapter and refresh it.
        if (crazyAdapter == null) {
            crazyAdapter = new ModifyCrazyAdapter(this, data,time,handler);
            catagoryListView.setAdapter(crazyAdapter);
        } else {
            crazyAdapter.getAdapter().setList(data);
            crazyAdapter.setTime(time);
            crazyAdapter.notifyDataSetChanged();
        }
    }

	private void initView() {
        price_collections = (TextView)findViewById(R.id.price_collections);
        salenum_collections = (TextView) findViewById(R.id.salenum_collections);

		catagoryListView = (NoScrollListview) findViewById(R.id.catagory_list_view);
		catagoryListView.setOnItemClickListener(new ItemClick());

        price_collections.setOnClickListener(this);
        salenum_collections.setOnClickListener(this);


		ptrs = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		ptrs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clears the shown data before the request and reloads pages 0 through pageNum in
				// one call: with pageNum "2" it asks for page 0 with size (2 + 1) * 10 = 30.
				// pageNum is left unchanged, so the next pull-up continues from page 3.
				list.clear();
				doHttp("0", Integer.toString((Integer.valueOf(pageNum) + 1) * 10), order);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Advances pageNum before requesting; if the request fails, onResultHandler steps
				// it back so the same page is retried.
				pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
				isLoadMore = true;
				doHttp(pageNum,pageSize, order);
			}
		});

	}

	/**
	 * The parameters shadow the fields, so callers can request a combined page from 0 without
	 * changing the stored page index.
	 */
	private void doHttp(String pageNum,String pageSize,int order) {
        showProgressDialog("");
        Map<String, String> params = new HashMap<>();

		params.put("key", sp.getString("login_key"));
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		params.put("is_new", is_new);
		params.put("is_activity",is_activity);
        params.put("type",type);
        // order_type "1" is sent for ascending and "2" for descending; any order outside 1 to 4
        // leaves both keys out.
        switch (order) {
            case ORDER_PRICE_ASC://升序
                params.put("order_field","price");
                params.put("order_type","1");
                break;

            case ORDER_PRICE_DESC://降序
                params.put("order_field","price");
                params.put("order_type","2");
                break;

            case ORDER_SALENUM_ASC:
                params.put("order_field","salenum");
                params.put("order_type","1");
                break;
            case ORDER_SALENUM_DESC:
                params.put("order_field","salenum");
                params.put("order_type","2");
                break;
        }

        httpCrazyHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()+"index.php?act=member_goods&op=goods_list", params));
    }

	@SuppressWarnings("unchecked")
    @Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
        // The refresh indicator and the progress dialog are both stopped for every response,
        // whether it succeeded or not.
        ptrs.onRefreshComplete();
        dismissProgressDialog();

			if (msg != null && msg.getWhat() == 200) {

                // This checks the field, not the page that was sent, so a pull-down or sort
                // response arriving while pageNum is above 0 is not cleared here; pull-down clears
                // list before sending and sortFlag covers the sort case.
                if ("0".equals(pageNum)){
                    list.clear();
                }
                if ("1".equals(sortFlag)) {
                    sortFlag = "0";
                    list.clear();
                }
				List<UnionGoodsBean> dataList = (List<UnionGoodsBean>) msg.getList();
				// An empty page adds nothing, refreshes the adapter in case the list was cleared,
				// and shows a toast.
				if (dataList != null && dataList.size() > 0) {
					list.addAll(dataList);
					setData(list);
				} else {
					if (crazyAdapter != null) {
						crazyAdapter.notifyDataSetChanged();
					}
					T.ss("暂无数据");
				}
    		} else if (isLoadMore && !"0".equals(pageNum)) {
				pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
			}
			// Reset after every response so the next request appends by default and no stale
			// rollback applies.
			isLoadMore = false;
			sortFlag = "0";
	}

	/**
	 * Receives messages from the adapter, which is given this handler; what == 101 empties the
	 * list and reloads page 0 with the normal page size, resetting pageNum so later pull-ups start
	 * again from page 1. Other values are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
            case 101:
				list.clear();
				pageNum = "0";
				doHttp("0", pageSize, order);
				break;
			default:
				break;
			}
		};
	};
    
    /**
     * Opens the detail screen for the tapped goods, passing its goods id and this screen's type
     * value under the key is_crazy.
     */
    public final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UnionGoodsBean bean = (UnionGoodsBean) crazyAdapter.getItem(position);
			Intent intent = new Intent(ModifyCrazyActivity.this, ModifyGoodsDetailActivity.class);
			intent.putExtra("goods_id", bean.goods_id);
            intent.putExtra("is_crazy",type);
			startActivity(intent);
		}
	}


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each button toggles its own direction, starting ascending on its first tap; the
            // other button's toggle is left as it was, so its next tap continues from its own last
            // state.
            case R.id.price_collections:
                if (!isPriceSort) {
                    price_collections.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_asc,0);
                    isPriceSort = true;
                    order = ORDER_PRICE_ASC;
                } else {
                    price_collections.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_desc,0);
                    isPriceSort = false;
                    order = ORDER_PRICE_DESC;
                }
                break;

            case R.id.salenum_collections:
                if (!isSalenumSort) {
                    salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_asc,0);
                    isSalenumSort = true;
                    order = ORDER_SALENUM_ASC;
                } else {
                    salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_desc,0);
                    isSalenumSort = false;
                    order = ORDER_SALENUM_DESC;
                }
                break;
        }
        // Marks the response as a replacement and refetches every loaded row in the new order:
        // with pageNum "1" and pageSize "10" it requests page 0 with size 20.
        sortFlag = "1";
        doHttp("0",""+(Integer.parseInt(pageNum)+1) * Integer.parseInt(pageSize),order);

    }

    @Override
    public void onResume(){
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        StatService.onPause(this);
    }


}
