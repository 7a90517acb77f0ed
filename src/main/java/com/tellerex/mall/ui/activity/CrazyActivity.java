/*
 * Shows a paged goods list for the category in the intent's type extra, either as a list or as a
 * grid, and both views share one backing list. It supports price and sales-volume sorting and
 * pull-to-refresh. Every load goes through doHttp. onResultHandler merges the reply into the
 * shared list, using pageNum, isLoadMore and sortFlag to decide whether to clear the list first
 * and whether to roll back a failed page advance. Sorting and pull-down both re-fetch from page 0
 * with a page size large enough to cover every row already loaded.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.tellerex.mall.ui.adapter.CrazyAdapter;
import com.tellerex.mall.ui.adapter.CrazyGoodsGridAdapter;
import com.tellerex.mall.ui.custom.MyGridView;
import com.tellerex.mall.ui.custom.NoScrollListview;
import com.tellerex.mall.uiModify.activity.ModifyGoodsDetailActivity;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrazyActivity extends LActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private HttpCrazyHandler httpCrazyHandler;
    private NoScrollListview catagoryListView;
    private CrazyAdapter crazyAdapter;
    private LSharePreference sp;
    /**
     * Goods accumulated across pages; both adapters are given this same list.
     */
    private List<UnionGoodsBean> list = new ArrayList<UnionGoodsBean>();
    private MyGridView mgv;
    private CrazyGoodsGridAdapter ggva;
    /**
     * Zero-based page index held as a string; it is parsed whenever it is advanced or used to size
     * a reload.
     */
    private String pageNum;
    private String pageSize = "10";
    private String is_activity = "";// 是否为活动专区商品
    private String is_new = "";// 是否为新品商品

    private ScrollView mScrollView;

    private TextView price_collections, salenum_collections;
    private String sortFlag = "0"; // 0:默认排序；1:切换排序后重新加载
    /**
     * Set only by pull-up, so that a failed load can undo the page increment.
     */
    private boolean isLoadMore = false;
    private PullToRefreshScrollView ptrs;
    private Boolean showingGrid = false;

    private boolean isPriceSort = false;
    private boolean isSalenumSort = false;

    private String property = "";
    /**
     * Holds one of the ORDER_ constants, or 0 for the server's default order, which sends no sort
     * fields.
     */
    private int order = 0;
    private String type = "";

    public static final int ORDER_PRICE_ASC = 1;
    public static final int ORDER_PRICE_DESC = 2;
    public static final int ORDER_SALENUM_ASC = 3;
    public static final int ORDER_SALENUM_DESC = 4;

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        // 百度统计
        StatService.onEvent(getApplicationContext(), "crazy", "首页疯狂折扣", 1);

        setContentView(R.layout.wine_detail_catagory_layout);

        initTitleBar();

        // initData must run before doHttp, because doHttp reads sp and type. initView must run
        // before any reply arrives, because onResultHandler calls ptrs.onRefreshComplete.
        initData();
        initView();
        doHttp(this.pageNum, this.pageSize, this.order);

    }

    private void initTitleBar() {
        if (titleBar == null) {
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.initRightBtn("", R.drawable.icon_gl_hon, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // showingGrid toggles which of the two views is visible and swaps the button icon
                // to match; both views stay bound to the same data.
                if (!showingGrid) {
                    catagoryListView.setVisibility(View.GONE);
                    mgv.setVisibility(View.VISIBLE);
                    titleBar.initRightBtn("", R.drawable.icon_gl_vertical, null);
                } else {
                    mgv.setVisibility(View.GONE);
                    catagoryListView.setVisibility(View.VISIBLE);
                    titleBar.initRightBtn("", R.drawable.icon_gl_hon, null);
                }
                showingGrid = !showingGrid;

                // 百度统计
                StatService.onEvent(getApplicationContext(), "flejhsp", "分类二级横竖排", 1);
            }
        });
    }

    private void initData() {
        httpCrazyHandler = new HttpCrazyHandler(this);
        sp = LSharePreference.getInstance(this);
        this.pageNum = "0";
        this.type = getIntent().getStringExtra("type");
    }

    private void setData(List<UnionGoodsBean> data) {
        // The first non-empty reply creates both adapters. Later replies only hand the list to
        // each wrapped adapter and refresh both views.
        if (crazyAdapter == null) {
            crazyAdapter = new CrazyAdapter(this, data);

            ggva = new CrazyGoodsGridAdapter(this, data);

            catagoryListView.setAdapter(crazyAdapter);
            mgv.setAdapter(ggva);
        } else {
            crazyAdapter.getAdapter().setList(data);
            crazyAdapter.notifyDataSetChanged();
            ggva.getAdapter().setList(data);
            ggva.notifyDataSetChanged();
        }

    }

    private void initView() {

        price_collections = (TextView) findViewById(R.id.price_collections);
        salenum_collections = (TextView) findViewById(R.id.salenum_collections);

        catagoryListView = (NoScrollListview) findViewById(R.id.catagory_list_view);
        catagoryListView.setOnItemClickListener(new ItemClick());

        price_collections.setOnClickListener(this);
        salenum_collections.setOnClickListener(this);

        mgv = (MyGridView) findViewById(R.id.new_classify_list_gird);
        mgv.setOnItemClickListener(new ItemClick());

        ptrs = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        // Set a listener to be invoked when the list should be refreshed.
        ptrs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The list is cleared here because onResultHandler only clears it when pageNum is
                // "0" or a sort is pending, and neither holds after paging.
                list.clear();
                // This reloads every row seen so far in one request: with pageNum "2" the size is
                // (2+1)*10 = 30, fetched from page 0. pageNum itself is left unchanged, so the
                // next pull-up continues after page 2.
                int size = Integer.valueOf(pageNum) + 1;
                int pageSize = size * 10;
                doHttp("0", Integer.toString(pageSize), order);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page is advanced before the request; onResultHandler moves it back if the
                // load fails.
                pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
                isLoadMore = true;
                doHttp(pageNum, pageSize, order);
            }

        });

    }

    private void doHttp(String pageNum, String pageSize, int order) {
        showProgressDialog("正在加载数据");
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        params.put("pagenum", pageNum);
        params.put("pagesize", pageSize);
        params.put("is_new", is_new);
        params.put("is_activity", is_activity);
        params.put("type", type);

        // order_type "1" is ascending and "2" is descending for either field; any other order
        // value adds no sort fields.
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

        LReqEntity entity = new LReqEntity(MApplication.get().getAppServiceUrl()
                + "index.php?act=member_goods&op=goods_list",
                params);
        httpCrazyHandler.request(entity);
    }

    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);
        // Called for every reply, success or not, so the pull indicator does not stay spinning.
        ptrs.onRefreshComplete();
        if (null != msg) {
            if (msg.getWhat() == 200) {// 访问成功
                // The list is cleared before appending on the first page or after a sort, because
                // those requests return the whole range again.
                if ("0".equals(pageNum)) {// 从点击列表
                    // 或者刷新初始化
                    list.clear();
                }
                if ("1".equals(sortFlag)) {
                    sortFlag = "0";
                    list.clear();
                }

                List<UnionGoodsBean> dataList = msg.getList();
                if (dataList != null && dataList.size() > 0) {
                    list.addAll(dataList);
                    setData(list);
                } else {
                    if (crazyAdapter != null) {
                        crazyAdapter.notifyDataSetChanged();
                        ggva.notifyDataSetChanged();
                    }
                    T.ss("暂无数据");
                }
            }
        }
        // Undoes the pull-up increment when the reply is missing or not 200, so the next pull-up
        // asks for the same page again: pageNum "3" goes back to "2".
        if (isLoadMore && (msg == null || msg.getWhat() != 200)) {
            pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
        }
        isLoadMore = false;
        sortFlag = "0";
        dismissProgressDialog();

    }

    /**
     * Shared by the list and the grid. The item is read from crazyAdapter, which was given the
     * same list as the grid adapter, so positions line up in both views.
     */
    public final class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UnionGoodsBean bean = (UnionGoodsBean) crazyAdapter.getItem(position);
            Intent intent = new Intent(CrazyActivity.this, ModifyGoodsDetailActivity.class);
            intent.putExtra("goods_id", bean.goods_id);
            // The category type is forwarded to the detail screen as is_crazy.
            intent.putExtra("is_crazy", type);
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.price_collections:
            // Each tap on the same header flips between ascending and descending, and the first
            // tap is ascending. The two headers keep separate toggles.
            if (!isPriceSort) {
                price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
                isPriceSort = true;
                order = ORDER_PRICE_ASC;
            } else {
                price_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
                isPriceSort = false;
                order = ORDER_PRICE_DESC;
            }

            break;
        case R.id.salenum_collections:
            if (!isSalenumSort) {
                salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_asc, 0);
                isSalenumSort = true;
                order = ORDER_SALENUM_ASC;
            } else {
                salenum_collections.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.price_desc, 0);
                isSalenumSort = false;
                order = ORDER_SALENUM_DESC;
            }
            break;
        default:
            break;
        }
        // sortFlag "1" tells onResultHandler to discard the current rows. With pageNum "1" and
        // pageSize "10", endSize is (1+1)*10 = 20, so the sorted reload covers both loaded pages
        // from page 0.
        sortFlag = "1";

        int endSize = (Integer.parseInt(pageNum) + 1) * Integer.parseInt(pageSize);
        doHttp("0", endSize + "", order);

    }

    @Override
    public void onResume() {
        super.onResume();
        // 百度统计
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 百度统计
        StatService.onPause(this);
    }

}
