/*
 * Shows a paged product list for the "type" intent extra, sortable by price or sales count, as
 * either a list or a grid bound to one shared data list. onLCreate sets up the title bar, reads
 * intent state, binds views and requests the first page; each response reaches onResultHandler,
 * which merges rows into that list and passes it to both adapters through setData. Pull-up loads
 * the next page and undoes the page step if nothing arrived. Pull-down and sort taps reload from
 * page 0 with a page size that covers every page loaded so far. The adapters post add-to-cart
 * messages to mHandler, which sends a cart request.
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
 * 分类 二 级
 */
public class LimitedPromotionActivity extends LActivity implements View.OnClickListener {

    /**
     * The single accumulating data set; setData always passes this same instance, so the list and
     * grid adapters show identical rows.
     */
    private List<UnionGoodsBean> list = new ArrayList<>();
    private NoScrollListview catagoryListView;
    private MyGridView mgv;
    private HttpCatagoryHandler httpCatagoryHandler;
    private WineCatagoryAdapter wineCatagoryAdapter;
    private GoodsGridViewAdapter ggva;
    /**
     * Zero-based page counter kept as a string and parsed with Integer.valueOf whenever it
     * changes.
     */
    private String pageNum;
    private String pageSize = "10";
    private String is_activity = "";
    private String is_new = "";
    /**
     * "1" marks a pending sort reload so the next list result replaces rows instead of appending;
     * reset to "0" after every list result.
     */
    private String sortFlag = "0";
    private TextView price_collections;
    private TextView salenum_collections;
    private LSharePreference sp;
    private TitleBar titleBar;
    private Boolean showingGrid = false;
    private String buyCount = "";
    private ScrollView mScrollView;
    private PullToRefreshScrollView ptrs;
    private boolean isPriceSort = false;
    private boolean isSalenumSort = false;
    private String property = "";
    /**
     * 0 means unsorted, because doHttp adds sort fields only for the four ORDER_ constants below.
     */
    private int order = 0;
    private String type = "";
    /**
     * Set only by pull-up so a failed or empty next page can be undone in onResultHandler.
     */
    private boolean isLoadMore = false;

    /**
     * doHttp maps each of these to an order_field of price or salenum and an order_type of 1 or 2.
     */
    final static public int ORDER_PRICE_ASC = 1;
    final static public int ORDER_PRICE_DESC = 2;
    final static public int ORDER_SALENUM_ASC = 3;
    final static public int ORDER_SALENUM_DESC = 4;

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wine_detail_catagory_layout);
        initTitleBar();
        initData();
        initView();
        // The first request is page "0" with 10 rows, sorted by the intent's "order" extra if one
        // was given.
        doHttp(pageNum, pageSize, order);
    }

    private void initTitleBar() {
        if (null == titleBar) {
            // The title bar wraps the root view of the inflated layout and is created only once.
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        // The toggle changes only visibility and icon; both views already hold the same data, so
        // nothing is reloaded.
        titleBar.initRightBtn("", R.drawable.icon_gl_hon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showingGrid) {
                    mgv.setVisibility(View.VISIBLE);
                    catagoryListView.setVisibility(View.GONE);
                    titleBar.initRightBtn("", R.drawable.icon_gl_vertical, null);
                } else {
                    mgv.setVisibility(View.GONE);
                    catagoryListView.setVisibility(View.VISIBLE);
                    titleBar.initRightBtn("", R.drawable.icon_gl_hon, null);
                }
                showingGrid = !showingGrid;
                StatService.onEvent(getApplicationContext(), "flejhsp", "分类二级横竖排", 1);
            }
        });
    }

    private void initData() {
        httpCatagoryHandler = new HttpCatagoryHandler(this);
        sp = LSharePreference.getInstance(this);
        pageNum = "0";
        type = getIntent().getStringExtra("type");
        // A non-empty "order" extra that is not numeric makes Integer.parseInt throw
        // NumberFormatException.
        if(!TextUtils.isEmpty( getIntent().getStringExtra("order")))
        order = Integer.parseInt(getIntent().getStringExtra("order"));
    }

    // 为控件赋值
    private void setData(List<UnionGoodsBean> data) {
        // The first call creates both adapters around the data; later calls hand the list to each
        // adapter and notify it.
        if (wineCatagoryAdapter == null) {
            wineCatagoryAdapter = new WineCatagoryAdapter(this, data, mHandler);
            catagoryListView.setAdapter(wineCatagoryAdapter);
            ggva = new GoodsGridViewAdapter(this, data, mHandler);
            mgv.setAdapter(ggva);

        } else {
            wineCatagoryAdapter.getAdapter().setList(data);
            wineCatagoryAdapter.notifyDataSetChanged();
            ggva.getAdapter().setList(data);
            ggva.notifyDataSetChanged();

        }
    }

    // 初始化控件，此方法应在setData之前调用
    private void initView() {
        // Must run before any response arrives, since onResultHandler calls
        // ptrs.onRefreshComplete.
        price_collections = (TextView) findViewById(R.id.price_collections);
        salenum_collections = (TextView) findViewById(R.id.salenum_collections);
        catagoryListView = (NoScrollListview) findViewById(R.id.catagory_list_view);
        catagoryListView.setOnItemClickListener(new ItemClick());

        price_collections.setOnClickListener(this);
        salenum_collections.setOnClickListener(this);
        mgv = (MyGridView) findViewById(R.id.new_classify_list_gird);
        mgv.setOnItemClickListener(new ItemClick());
        ptrs = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        ptrs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Refetches everything loaded so far in one request: with pageNum "2" this asks
                // page "0" with size "30", leaving pageNum unchanged.
                list.clear();
                doHttp("0", Integer.toString((Integer.valueOf(pageNum)+1)*10) , order);

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Advances first so the request asks for the next page; onResultHandler steps back
                // if the page fails or is empty.
                pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
                isLoadMore = true;
                doHttp(pageNum, pageSize , order);
            }
        });
    }

    // 向服务器请求数据
    private void doHttp(String pageNum, String pageSize, int order) {
        // The parameters shadow the fields of the same names, which lets reloads request page "0"
        // without resetting pageNum.
        showProgressDialog("正在加载数据");
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        params.put("pagenum", pageNum);
        params.put("pagesize", pageSize);
        params.put("is_new", is_new);
        params.put("is_activity", is_activity);

        params.put("type", type);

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
        }

        // Tagged PRO_LIST so onResultHandler treats the response as list data.
        httpCatagoryHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                + "index.php?act=member_goods&op=goods_list", params), HttpCatagoryHandler.PRO_LIST);
    }

    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);
        // Runs for every request id, so cart responses also close the dialog and stop any refresh
        // animation.
        dismissProgressDialog();
        ptrs.onRefreshComplete();
        switch (requestId) {
            case HttpCatagoryHandler.PRO_LIST:
                // True only for a 200 response with at least one row, and used to decide whether a
                // load-more step is undone.
                boolean loaded = msg != null && msg.getWhat() == 200
                        && msg.getList() != null && msg.getList().size() > 0;
                if (msg != null && msg.getWhat() == 200) {
                    // Clears when still on the first page or when a sort reload is pending, so
                    // those responses replace the list.
                    if ("0".equals(pageNum)){
                        list.clear();
                    }
                    if ("1".equals(sortFlag)) {
                        list.clear();
                    }
                    List<UnionGoodsBean> dataList = msg.getList();
                    if (dataList != null && dataList.size() > 0) {
                        list.addAll(dataList);
                        setData(list);
                    } else {
                        // An empty result still refreshes the adapters before showing the no-data
                        // toast.
                        setData(list);
                        T.ss("暂无数据");
                    }

                }
                sortFlag = "0";
                if (isLoadMore && !loaded) {
                    // Example: a pull-up from "2" sets pageNum to "3"; if that page is empty it
                    // goes back to "2", so the next pull-up asks for "3" again.
                    pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
                }
                isLoadMore = false;
                break;
            case HttpCatagoryHandler.ADD_CART:
                // Success is reported only when the response string is "1"; null or any other
                // value shows the failure toast.
                if (msg != null && "1".equals(msg.getStr())) {
                    T.ss("添加购物车成功");
                } else {
                    T.ss("添加购物车失败");
                }
                break;
        }
    }

    /**
     * Serves both views and looks up the bean through the list adapter, then opens the detail
     * screen with its goods_id.
     */
    final public class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            UnionGoodsBean bean = (UnionGoodsBean) wineCatagoryAdapter.getItem(position);
            Intent intent = new Intent(LimitedPromotionActivity.this,
                    GoodsDetailActivity.class);
            intent.putExtra("goods_id", bean.goods_id);
            startActivity(intent);
        }
    }

    /**
     * Adapters send arg1 as the quantity and arg2 as the goods id; both ints become strings for
     * the cart request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> params = new HashMap<String, String>();
            super.handleMessage(msg);
            buyCount = "" + msg.arg1;
            String goods_id = msg.arg2 + "";
            params.put("key", sp.getString("login_key"));
            params.put("buy_count",buyCount);
            params.put("goods_id",goods_id);
            showProgressDialog("");
            httpCatagoryHandler.request(
                    new LReqEntity(MApplication.get().getAppServiceUrl()
                            + "index.php?act=member_cart&op=cart_add", params), HttpCatagoryHandler.ADD_CART);
        }
    };

    @Override
    public void onClick(View v) {
        // Each button alternates its own direction, starting with ascending: first price tap gives
        // ORDER_PRICE_ASC, second ORDER_PRICE_DESC. The price and sales toggles keep separate
        // state.
        switch (v.getId()){
            case R.id.price_collections:
                if (!isPriceSort){
                    price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
                    isPriceSort = true;
                    order = ORDER_PRICE_ASC;
                }else {
                    price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
                    isPriceSort = false;
                    order = ORDER_PRICE_DESC;
                }
                break;
                case R.id.salenum_collections:
                    if (!isSalenumSort){
                        salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
                        isSalenumSort = true;
                        order = ORDER_SALENUM_ASC;
                    }else {
                        salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
                        isSalenumSort = false;
                        order = ORDER_SALENUM_DESC;
                    }

                    break;
        }
        sortFlag = "1";
        // Reloads all pages seen so far in the new order: with pageNum "1" and pageSize "10" it
        // requests page "0" with size "20".
        doHttp("0", ""+(Integer.parseInt(pageNum)+1) * Integer.parseInt(pageSize), order);
    }


    @Override
    public void onResume() {
        super.onResume();
        // StatService.onResume and onPause are called as a pair for page tracking.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
