/*
 * Shows a paged, sortable goods list filtered by category, keyword or promotion, and lets the user
 * switch category from a popup or add items to the cart. Intent extras fill the filter fields in
 * initData, and every request goes through doHttp, which sends those fields with a page number,
 * page size and sort order to the goods_list endpoint. Replies return to onResultHandler by
 * request code, where the shared list is cleared or appended according to pageNum and sortFlag
 * before the adapter is refreshed. Sort header clicks, pull-to-refresh, load-more and popup
 * choices each change those shared fields and then call doHttp again. mHandler is given to the
 * list adapter, turns its messages into cart_add requests, and their replies come back through the
 * same result handler.
 */
package com.tellerex.mall.uiModify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.ClassifyDetailBean;
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.handler.HttpCatagoryHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.ClassifyDetailAdapter;
import com.tellerex.mall.ui.custom.MyGridView;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.uiModify.adapter.ModifyGoodsListAdapter;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类查看商品列表页面
 */
public class ModifyClassifyListActivity extends LActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private TitleBar titleBar;
    private ModifyGoodsListAdapter goodsListAdapter;
    /**
     * Goods gathered across pages. The adapter is handed this same list object, so it is cleared
     * or appended in place rather than replaced.
     */
    private List<UnionGoodsBean> list = new ArrayList<UnionGoodsBean>();//商品列表集合
    /**
     * Category choices for the filter popup. They are filled once, from the first successful goods
     * reply, with each is_choosen reset to false.
     */
    private List<ClassifyDetailBean.FatherClass> list2 = new ArrayList<ClassifyDetailBean.FatherClass>();//弹窗列表集合
    private HttpCatagoryHandler httpCatagoryHandler;
    private LSharePreference sp;
    private XListView goodslist;//商品列表
    private View popupWindow_view;
    private PopupWindow popupWindow;

    private ScrollView mScrollView;
    private MyGridView data_ex_list;
    private ClassifyDetailAdapter cadp;
    private LinearLayout unit_collections, price_collections, salenum_collections;
    private TextView salenumtxt, unittxt, pricetxt;
    /**
     * pageNum is the last page requested, starting at "0", and is kept as a string that is parsed
     * for arithmetic. sortFlag "1" marks a pending re-sort, so the next successful reply replaces
     * the list instead of appending to it.
     */
    private String pageNum, gc_id = "", keyword = "", pageSize = "10", is_activity = "", is_new = "", sortFlag = "0";//默认为0
    private Boolean ver = false;
    /**
     * Direction of the next click on each sort column: false means the next click sorts ascending,
     * true means descending.
     */
    private boolean isPriceSort = false, isSalenumSort = false;
    private String property = "", buyCount = "";
    /**
     * Holds one of the SORT_/ORDER_ constants below, which doHttp maps to order_field and
     * order_type. It can be preset from the "order" intent extra.
     */
    private int order = 0;
    private String type = "";
    // 不排序
    public static final int SORT_UNIT = 0;
    // 按价格从低到高排序
    public static final int ORDER_PRICE_ASC = 1;
    // 按价格从高到低排序
    public static final int ORDER_PRICE_DESC = 2;
    // 按销量从低到高排序
    public static final int ORDER_SALENUM_ASC = 3;
    // 按销量从高到低排序
    public static final int ORDER_SALENUM_DESC = 4;
    /**
     * Horizontal offset for showAsDropDown, computed only when the popup is created.
     */
    private int xpos = 0;//弹窗偏移量
    /**
     * Set after the first successful goods reply, so the popup's category list is loaded from that
     * reply alone.
     */
    private Boolean times=false;
    /**
     * True while a load-more request is in flight. A failed or empty result then moves pageNum
     * back by one.
     */
    private boolean loadingMore = false;
    @Override
    protected void onLCreate(Bundle paramBundle) {
        setContentView(R.layout.modify_goodslist_layout);
        // Views must exist before the first request. initData must run before initTitleBar because
        // the title depends on keyword, and it also sets pageNum to "0" for the first request.
        initView();
        initData();
        initTitleBar();
        doHttp(pageNum, pageSize, order);
    }

    private void initTitleBar() {
        if (titleBar == null) {
            // The title bar wraps the first child of the content root, which is the layout
            // inflated just before.
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
        titleBar.initRightBtn("筛选", R.drawable.icon_sift, this);

        // Title priority: a search keyword first, then a "title" extra, then the default category
        // string.
        if (!TextUtils.isEmpty(keyword)) {
            titleBar.setTitle("查找 " + keyword + " 结果");
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            titleBar.setTitle(getIntent().getStringExtra("title"));
        } else {
            titleBar.setTitle(getString(R.string.wine_catagory));
        }
    }

    private void initData() {
        httpCatagoryHandler = new HttpCatagoryHandler(this);
        sp = LSharePreference.getInstance(this);
        pageNum = "0";
        // Each extra replaces its default only when present. Missing ones keep empty strings, and
        // doHttp still sends those.
        if (getIntent().hasExtra("gc_id")) {
            gc_id = getIntent().getStringExtra("gc_id");
        }
        if (getIntent().hasExtra("keyword")) {
            keyword = getIntent().getStringExtra("keyword");
        }
        if (getIntent().hasExtra("is_activity")) {
            is_activity = getIntent().getStringExtra("is_activity");
        }

        if (getIntent().hasExtra("expand_type")) {
            is_new = getIntent().getStringExtra("expand_type");
        }

        if (getIntent().hasExtra("order")) {
            // The extra must be a numeric string, or parseInt throws NumberFormatException. Values
            // outside 0–4 match no case in doHttp, so the request then carries no order keys.
            order = Integer.parseInt(getIntent().getStringExtra("order"));
        }

        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }

    }


    private void setData(List<UnionGoodsBean> list) {
        // The adapter is created on the first non-empty result. After that the same list is handed
        // back and the view is told to redraw.
        if (goodsListAdapter == null) {
            goodsListAdapter = new ModifyGoodsListAdapter(this, list,mHandler);
            goodslist.setAdapter(goodsListAdapter);
        } else {
            goodsListAdapter.getAdapter().setList(list);
            goodsListAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        unit_collections = (LinearLayout) findViewById(R.id.sort_unit);
        price_collections = (LinearLayout) findViewById(R.id.sort_price);
        salenum_collections = (LinearLayout) findViewById(R.id.sort_salenum);
        pricetxt = (TextView) findViewById(R.id.sort_price_txt);
        salenumtxt = (TextView) findViewById(R.id.sort_salenum_txt);
        unittxt = (TextView) findViewById(R.id.sort_unit_txt);
        unit_collections.setOnClickListener(this);
        price_collections.setOnClickListener(this);
        salenum_collections.setOnClickListener(this);
        goodslist = (XListView) findViewById(R.id.modify_goods_list);
        // Turns on both pull-to-refresh and load-more, and sends their callbacks and row taps to
        // this activity.
        addPullLoad2XListView(goodslist);
    }


    protected void addPullLoad2XListView(XListView xListView) {
        xListView.setPullLoadEnable(true);// 加载更多的
        xListView.setPullRefreshEnable(true);// 刷新的
        xListView.setXListViewListener(this);// 设置监听
        xListView.setOnItemClickListener(this);// 设置点击监听

    }

    /**
     * 请求网络
     *
     * @param page_no
     */
    private void doHttp(String page_no, String page_size, int order_id) {
        showProgressDialog("正在加载数据");
        // Every filter field is sent on each call, with empty strings for any that are unset.
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        params.put("gc_id", gc_id);
        params.put("keyword", keyword);
        params.put("store_id", "");
        params.put("pagenum", page_no);
        params.put("pagesize", page_size);
        params.put("is_new", is_new);
        params.put("is_activity", is_activity);
        params.put("type", type);
        // For example, order 2 sends order_field=price and order_type=2, while order 0 sends both
        // keys as empty strings.
        switch (order_id) {
            case SORT_UNIT:
                params.put("order_field", "");
                params.put("order_type", "");
                break;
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
        // The reply arrives later through onResultHandler under request code PRO_LIST, with the
        // progress dialog still showing until then.
        httpCatagoryHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                + "index.php?act=member_goods&op=goods_list", params), HttpCatagoryHandler.PRO_LIST);
    }


    @Override
    public void onResultHandler(LMessage msg, int requestCode) {
        super.onResultHandler(msg, requestCode);
        // The dialog and both XListView indicators are stopped on every reply, whatever its
        // request code or outcome.
        dismissProgressDialog();
        goodslist.stopLoadMore();
        goodslist.stopRefresh();
        switch (requestCode) {
            case HttpCatagoryHandler.PRO_LIST:
                if (msg != null && msg.getWhat() == 200) {

                    // A reply to page "0" replaces the list, and later pages append to it.
                    if ("0".equals(pageNum)) {
                        list.clear();
                    }
                    // Sort requests ask for page "0" without resetting pageNum, so this flag is
                    // what makes them replace the list after load-more has moved pageNum on.
                    if ("1".equals(sortFlag)) {
                        sortFlag = "0";
                        list.clear();
                    }
                    List<UnionGoodsBean> dataList = msg.getList();
                    if (dataList != null && dataList.size() > 0) {
                        list.addAll(dataList);
                        setData(list);
                    } else {
                        if (goodsListAdapter != null) {
                            goodsListAdapter.notifyDataSetChanged();
                        }
                        T.ss("暂无数据");
                    } if(!times){
                        times=true;
                        list2 = msg.getList2();
                        for (int i = 0; i < list2.size(); i++) {
                            list2.get(i).is_choosen = false;
                        }
                    }

                }
                // Example: load-more moves pageNum from 2 to 3. If page 3 fails or comes back
                // empty, pageNum returns to 2, so the next load-more asks for 3 again.
                if (loadingMore && (msg == null || msg.getWhat() != 200 || msg.getList() == null || msg.getList().size() == 0)) {
                    pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
                }
                loadingMore = false;
                // Cleared even when the request fails, so a failed sort does not make the next,
                // unrelated reply wipe the list.
                sortFlag = "0";
                break;
            case HttpCatagoryHandler.ADD_CART:


                // A response string of "1" means the item was added to the cart; any other value
                // tells the user it was not.
                if(msg != null && "1".equals(msg.getStr())){
                    T.ss("添加购物车成功");
                } else if (msg != null) {
                    T.ss("添加购物车失败");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch, the filter button included, falls through to the re-request at the end of
        // this method.
        switch (v.getId()) {
            // The filter button opens the category popup below the sales column header.
            case R.id.title_right:
                showDateDialog(salenum_collections);
                break;
            case R.id.sort_unit:
                // Default order paints this header red, resets both column icons to price_desc,
                // and makes the next click on either column sort ascending.
                unittxt.setTextColor(getResources().getColor(R.color.color_red));
                pricetxt.setTextColor(getResources().getColor(R.color.color_black));
                salenumtxt.setTextColor(getResources().getColor(R.color.color_black));
                salenumtxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.price_desc, 0);
                pricetxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.price_desc, 0);
                isSalenumSort = false;
                isPriceSort = false;
                order = SORT_UNIT;
                break;
            case R.id.sort_salenum:
                salenumtxt.setTextColor(getResources().getColor(R.color.color_red));
                pricetxt.setTextColor(getResources().getColor(R.color.color_black));
                unittxt.setTextColor(getResources().getColor(R.color.color_black));
                pricetxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.price_desc, 0);
                isPriceSort = false;
                // Sales toggles between two states: the first click sorts ascending with the
                // price_asc icon and the second sorts descending. Price state is reset, so a price
                // click then starts ascending.
                if (!isSalenumSort) {
                    salenumtxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.price_asc, 0);
                    isSalenumSort = true;
                    order = ORDER_SALENUM_ASC;
                } else {
                    salenumtxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.price_desc, 0);
                    isSalenumSort = false;
                    order = ORDER_SALENUM_DESC;
                }
                break;
            case R.id.sort_price:
                pricetxt.setTextColor(getResources().getColor(R.color.color_red));
                unittxt.setTextColor(getResources().getColor(R.color.color_black));
                salenumtxt.setTextColor(getResources().getColor(R.color.color_black));
                salenumtxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.price_desc, 0);
                isSalenumSort = false;
                // Price toggles the same way as sales, and resets the sales direction.
                if (!isPriceSort) {
                    pricetxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.price_asc, 0);
                    isPriceSort = true;
                    order = ORDER_PRICE_ASC;
                } else {
                    pricetxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.price_desc, 0);
                    isPriceSort = false;
                    order = ORDER_PRICE_DESC;
                }
                break;
        }
        sortFlag = "1";
        // Asks for page "0" with a page size that covers every page loaded so far, so the list
        // keeps its length. Example: pageNum "2" and pageSize "10" request 30 items in one page.
        doHttp("0", "" + (Integer.parseInt(pageNum) + 1) * Integer.parseInt(pageSize), order);
    }

    @Override
    public void onRefresh(XListView xlistView) {
        // Refetches everything loaded so far as one page-0 request of (pageNum+1)*10 items.
        // pageNum stays as it is, so load-more continues from where it was.
        list.clear();
        doHttp("0", Integer.toString((Integer.valueOf(pageNum) + 1) * 10), order);
    }

    @Override
    public void onLoadMore(XListView xlistView) {

        // pageNum is moved forward before the request, and onResultHandler moves it back if the
        // page brings nothing.
        pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
        loadingMore = true;

        doHttp(pageNum, pageSize, order);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 skips the XListView header row, so adapter index 0 is the first goods item.
        UnionGoodsBean goodsBeans = (UnionGoodsBean) goodsListAdapter.getAdapter().getItem(position - 1);
        Intent it = new Intent(ModifyClassifyListActivity.this, ModifyGoodsDetailActivity.class);
        it.putExtra("goods_id", goodsBeans.goods_id);
        startActivity(it);
    }


    private void showDateDialog(View v) {
        // The popup is built lazily. Picking a category sets popupWindow to null, so the next open
        // builds a fresh one.
        if (popupWindow == null) {
            popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popupwindow, null, false);
            popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.AnimationFade);

            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // With a MATCH_PARENT width the popup spans the display, so xoff comes to 0. For
            // example, a 1080 px wide display gives 540 - 540.
            int popupWidth = popupWindow.getWidth() == ViewGroup.LayoutParams.MATCH_PARENT
                    ? manager.getDefaultDisplay().getWidth() : popupWindow.getWidth();
            int xoff = manager.getDefaultDisplay().getWidth() / 2 - popupWidth / 2;
            xpos = xoff;
        }
        // The grid's listener and a new adapter over list2 are set on every open, so the current
        // selection marks in list2 are shown.
        data_ex_list = (MyGridView) popupWindow_view.findViewById(R.id.listview_item_gridview);
        data_ex_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a category resets paging to page "0" with size "10" and marks only that
                // category as chosen before the list is fetched again.
                popupWindow.dismiss();
                popupWindow = null;
                list.clear();
                ClassifyDetailBean.FatherClass fc = (ClassifyDetailBean.FatherClass) cadp.getItem(position);
                pageNum = "0";
                pageSize = "10";
                gc_id = fc.gc_id;
                for (int i = 0; i < list2.size(); i++) {
                    list2.get(i).is_choosen = false;
                }
                fc.is_choosen = true;
                // The category filter requests results in the current order. It changes neither order
                // nor the sort header.
                doHttp(pageNum, pageSize, order);
            }
        });
        cadp = new ClassifyDetailAdapter(this, list2);
        data_ex_list.setAdapter(cadp);

        // Touches that reach the popup's root view dismiss it, while popupWindow keeps its
        // reference for the next open.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        popupWindow.showAsDropDown(v, xpos, 0);
    }


    /**
     * Row listener that takes items from goodsListAdapter at the raw position, with no header
     * offset, and opens the goods detail page.
     */
    public final class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UnionGoodsBean goodsBeans = (UnionGoodsBean) goodsListAdapter.getItem(position);
            Intent it = new Intent(ModifyClassifyListActivity.this, ModifyGoodsDetailActivity.class);
            it.putExtra("goods_id", goodsBeans.goods_id);
            startActivity(it);
        }
    }


    /**
     * arg1 carries the buy count and arg2 the goods id, and both are sent to cart_add as decimal
     * strings. The reply comes back through onResultHandler under ADD_CART.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> params = new HashMap<String, String>();
            super.handleMessage(msg);
            buyCount = msg.arg1 + "";
            String goods_id = msg.arg2 + "";

            params.put("key", sp.getString("login_key"));
            params.put("buy_count", buyCount);
            params.put("goods_id", goods_id);
            showProgressDialog("");
            httpCatagoryHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                    + "index.php?act=member_cart&op=cart_add", params), HttpCatagoryHandler.ADD_CART);
        }
    };
}
