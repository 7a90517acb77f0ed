/*
 * Lists goods from the member goods_list endpoint in an XListView, paged ten at a time and
 * filtered by category, search keyword or the is_activity and expand_type extras, and lets rows
 * add items to the cart. initData reads the filters and an optional initial sort from the intent,
 * and onLCreate then loads page 0. onLoadMore appends the next page, while onRefresh and the three
 * sort buttons refetch every loaded row from page 0. List and cart requests both go through
 * httpCatagoryHandler and return to onResultHandler, which tells them apart by requestId. pageNum,
 * isLoadMore and sortFlag are shared between the request paths and the response handler to decide
 * whether list is replaced or extended.
 */
package com.tellerex.mall.uiModify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.handler.HttpCatagoryHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.uiModify.adapter.ModifyGoodsListAdapter;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * wine品类
 */
public class ModifyGoodsListActivity extends LActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private TitleBar titleBar;
	private LinearLayout  price_collections;
    private LinearLayout  salenum_collections;
    private LinearLayout unit_collections;
	private XListView goodslist;
	private ModifyGoodsListAdapter goodsListAdapter;
    private LSharePreference sp;
	private ScrollView mScrollView;
	private HttpCatagoryHandler httpCatagoryHandler;
	/**
	 * Last quantity received from the adapter's add-to-cart message, sent as buy_count.
	 */
	private String buyCount = "";
	private TextView pricetxt,salenumtxt,unittxt;

    private List<UnionGoodsBean> list = new ArrayList<>();

	private String gc_id="";//分类id
    private String keyword="";
    /**
     * Zero-based index of the last page appended, as a decimal string; initData sets it to "0"
     * before the first request parses it.
     */
    private String pageNum;
    private String pageSize = "10";
	private String is_activity = "";
	private String is_new  = "";
    /**
     * Set to "1" by a sort tap so that response replaces list even though pageNum may be above 0;
     * reset to "0" after any list response.
     */
    private String sortFlag = "0";
    private String type = "";
    private boolean isLoadMore = false;

    private Boolean ver = false;

    private boolean isPriceSort = false;
    private boolean isSalenumSort = false;
    private String property = "";

    /**
     * Current sort mode; it defaults to SORT_UNIT (0), which sends empty order_field and
     * order_type, and may be preset from the "order" extra.
     */
    private int order = 0;
    public static final int SORT_UNIT = 0;
    public static final int ORDER_PRICE_ASC = 1;
    public static final int ORDER_PRICE_DESC = 2;
    public static final int ORDER_SALENUM_ASC = 3;
    public static final int ORDER_SALENUM_DESC = 4;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.modify_goodslist_layout);
        // initView runs first so goodslist exists, initData next so keyword, sp and the handler
        // are set, then initTitleBar, which reads keyword to choose the title; doHttp needs
        // everything set before it.
        initView();
		initData();
        initTitleBar();
		doHttp(pageNum,pageSize,order);
	}

    private void initTitleBar(){
        if (titleBar == null)
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        titleBar.initLeftBtn(null,R.drawable.back_arrow,null);
        // Title priority: a search keyword first, then a non-empty title extra, then the default
        // category string.
        if (!TextUtils.isEmpty(keyword)) {
        	titleBar.setTitle("查找 "+keyword+" 结果");
        } else if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
        	titleBar.setTitle(getIntent().getStringExtra("title"));
        } else {
        	titleBar.setTitle(getString(R.string.wine_catagory));
        }
    }

	private void initData() {
		httpCatagoryHandler = new HttpCatagoryHandler(this);
		sp = LSharePreference.getInstance(this);
		pageNum = "0";

        // Each filter is read only when present, so absent extras keep their empty-string defaults
        // and are still sent as empty parameters.
        if (getIntent().hasExtra("gc_id")) {
            gc_id = getIntent().getStringExtra("gc_id");
        }
        if (getIntent().hasExtra("keyword")) {
        	keyword = getIntent().getStringExtra("keyword");
        }
		if(getIntent().hasExtra("is_activity")){
			is_activity = getIntent().getStringExtra("is_activity");
		}
		if(getIntent().hasExtra("expand_type")){
			is_new = getIntent().getStringExtra("expand_type");
		}
		// The order extra must be a decimal string; a non-numeric value makes parseInt throw
		// during creation.
		if(getIntent().hasExtra("order")){
			order = Integer.parseInt(getIntent().getStringExtra("order"));
		}
		if(getIntent().hasExtra("type")){
			type = getIntent().getStringExtra("type");
		}
	}
	
	/**
	 * The adapter is created on the first non-empty response and given mHandler so rows can post
	 * add-to-cart messages; afterwards the same list is handed to its inner adapter.
	 */
	private void setData(List<UnionGoodsBean> data){
        if (goodsListAdapter == null) {
            goodsListAdapter = new ModifyGoodsListAdapter(this, data, mHandler);
            goodslist.setAdapter(goodsListAdapter);
        } else {
            goodsListAdapter.getAdapter().setList(data);
            goodsListAdapter.notifyDataSetChanged();
        }
    }


	private void initView() {
        unit_collections = (LinearLayout)findViewById(R.id.sort_unit);
        price_collections = (LinearLayout)findViewById(R.id.sort_price);
        salenum_collections = (LinearLayout) findViewById(R.id.sort_salenum);
		
		pricetxt=(TextView)findViewById(R.id.sort_price_txt);//价格
		salenumtxt =(TextView)findViewById(R.id.sort_salenum_txt);//人气
		unittxt =(TextView)findViewById(R.id.sort_unit_txt);//单位默认
		
		unit_collections.setOnClickListener(this);
        price_collections.setOnClickListener(this);
        salenum_collections.setOnClickListener(this);

		goodslist = (XListView) findViewById(R.id.modify_goods_list);
		
		addPullLoad2XListView(goodslist);

	}

	protected void addPullLoad2XListView(XListView listView) {

		// Enables both gestures and routes them, along with row taps, to this activity's
		// onRefresh, onLoadMore and onItemClick.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}


	/**
	 * The parameters shadow the fields, so refresh and sort can request page 0 with a larger size
	 * while pageNum keeps the index of the last loaded page.
	 */
	private void doHttp(String pageNum,String pageSize,int order) {
		showProgressDialog("正在加载数据");
        Map<String, String> params = new HashMap<>();

		params.put("key", sp.getString("login_key"));
        params.put("gc_id", gc_id);
		params.put("keyword", keyword);
		params.put("store_id", "");
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		params.put("is_new", is_new);
		params.put("is_activity",is_activity);
        params.put("type",type);
        // order_type "1" means ascending and "2" descending; an order above 4 or below 0 adds
        // neither key.
        switch (order) {
			case SORT_UNIT:
			params.put("order_field","");
			params.put("order_type","");
			break;
			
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

        // Tagged PRO_LIST so onResultHandler can tell this response from a cart response.
        httpCatagoryHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()+"index.php?act=member_goods&op=goods_list", params),HttpCatagoryHandler.PRO_LIST);
	}

	@SuppressWarnings("unchecked")
    @Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		dismissProgressDialog();
		// Both XListView indicators are stopped for any response, including cart responses.
		goodslist.stopLoadMore();
		goodslist.stopRefresh();
		switch (requestId) {
			case HttpCatagoryHandler.PRO_LIST:
				if (msg != null && msg.getWhat() == 200) {
	
	                // This checks the stored page index rather than the page that was sent, so
	                // refresh and sort responses are not cleared here; onRefresh clears list
	                // before sending and sortFlag clears it on arrival.
	                if ("0".equals(pageNum)){
	                    list.clear();
	                }
	                if ("1".equals(sortFlag)) {
	                    sortFlag = "0";
	                    list.clear();
	                }
					List<UnionGoodsBean> dataList = (List<UnionGoodsBean>) msg.getList();
					if (dataList != null && dataList.size() > 0) {
						list.addAll(dataList);
						setData(list);
					} else {
						if (goodsListAdapter != null) {
							goodsListAdapter.notifyDataSetChanged();
						}
						T.ss("暂无数据");
					}
	    		} else if (isLoadMore) {
	    			pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
	    		}
				isLoadMore = false;
				sortFlag = "0";
				break;
			case HttpCatagoryHandler.ADD_CART:
				// Success is reported only when the response string is "1"; any other value tells
				// the user the item was not added.
				if(msg != null && "1".equals(msg.getStr())){
					T.ss("添加购物车成功");
				} else if (msg != null) {
					T.ss("添加购物车失败");
				}
				break;
		}
		
	}

	/**
	 * Every message is treated as an add-to-cart request: arg1 is the quantity and arg2 the goods
	 * id, and both are sent as decimal strings along with the login key. The response comes back
	 * to onResultHandler as ADD_CART.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
            Map<String, String> params = new HashMap<String, String>();
			super.handleMessage(msg);
			ModifyGoodsListActivity.this.buyCount = msg.arg1+"";
            String goods_id = msg.arg2+"";
            params.put("key", ModifyGoodsListActivity.this.sp.getString("login_key"));
            params.put("buy_count", ModifyGoodsListActivity.this.buyCount);
            params.put("goods_id", goods_id);
            ModifyGoodsListActivity.this.showProgressDialog("");
            ModifyGoodsListActivity.this.httpCatagoryHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()+"index.php?act=member_cart&op=cart_add", params),HttpCatagoryHandler.ADD_CART);
			};
	};
    
    public final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UnionGoodsBean bean = (UnionGoodsBean) goodsListAdapter.getItem(position);
			Intent intent = new Intent(ModifyGoodsListActivity.this, ModifyGoodsDetailActivity.class);
			intent.putExtra("goods_id", bean.goods_id);
			
			startActivity(intent);
		}
	}


    @Override
    public void onClick(View v) {
        switch (v.getId()) {     	
			// Default sort highlights its own label and resets both other labels and arrows to the
			// descending icon. It clears both toggles, so the next price or salenum tap starts
			// ascending.
			case R.id.sort_unit:
				unittxt.setTextColor(this.getResources().getColor(R.color.color_red));;
				pricetxt.setTextColor(this.getResources().getColor(R.color.color_black));
				salenumtxt.setTextColor(this.getResources().getColor(R.color.color_black));;
				salenumtxt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_desc,0);
				pricetxt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_desc,0);
				isSalenumSort = false;
				isPriceSort = false;
				order = SORT_UNIT;
				break;
        	// Tapping price resets the salenum toggle and alternates price between ascending on
        	// the first tap and descending on the next.
        	case R.id.sort_price:
        		pricetxt.setTextColor(this.getResources().getColor(R.color.color_red));
        		unittxt.setTextColor(this.getResources().getColor(R.color.color_black));
        		salenumtxt.setTextColor(this.getResources().getColor(R.color.color_black));;
                salenumtxt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_desc,0);
                isSalenumSort = false;
                if (!isPriceSort) {
                	pricetxt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_asc,0);
                    isPriceSort = true;
                    order = ORDER_PRICE_ASC;
                } else {
                	pricetxt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_desc,0);
                    isPriceSort = false;
                    order = ORDER_PRICE_DESC;
                }
                break;

            // Mirrors the price case: it resets the price toggle and alternates salenum between
            // ascending and descending.
            case R.id.sort_salenum:
            	salenumtxt.setTextColor(this.getResources().getColor(R.color.color_red));
            	pricetxt.setTextColor(this.getResources().getColor(R.color.color_black));
        		unittxt.setTextColor(this.getResources().getColor(R.color.color_black));
        		pricetxt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_desc,0);
        		isPriceSort = false;
                if (!isSalenumSort) {
                	salenumtxt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_asc,0);
                    isSalenumSort = true;
                    order = ORDER_SALENUM_ASC;
                } else {
                	salenumtxt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.price_desc,0);
                    isSalenumSort = false;
                    order = ORDER_SALENUM_DESC;
                }
                break;
        }
        // All three buttons end here: the response replaces list and covers every row loaded so
        // far, e.g. pageNum "2" with pageSize "10" asks for page 0 with size 30.
        sortFlag = "1";
        doHttp("0",""+(Integer.parseInt(pageNum)+1) * Integer.parseInt(pageSize),order);

    }

	@Override
	public void onRefresh(XListView xListView) {
		list.clear();
		doHttp("0", Integer.toString((Integer.valueOf(pageNum) + 1) * 10), order);
	}

	@Override
	public void onLoadMore(XListView xListView) {
		// Increments pageNum before sending; the failure branch in onResultHandler reverts it.
		pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
		isLoadMore = true;
		doHttp(pageNum,pageSize, order);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is reduced by one before indexing the inner adapter, so list position 1
		// maps to the first goods item.
		UnionGoodsBean bean = (UnionGoodsBean) goodsListAdapter.getAdapter().getItem(position - 1);
		Intent intent = new Intent(ModifyGoodsListActivity.this, ModifyGoodsDetailActivity.class);
		intent.putExtra("goods_id", bean.goods_id);
		startActivity(intent);
	}
}
