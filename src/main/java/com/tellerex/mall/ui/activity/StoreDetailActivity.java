/*
 * Shows one store as a header with its pictures, name and description above a pull-to-refresh,
 * paged list of its goods. onLCreate sends two requests with the "store_id" intent extra and the
 * saved login key: one for the store details and one for the first goods page. Both replies come
 * back through onResultHandler, which tells them apart by request id. The shared pageNum string
 * drives paging. Refresh resets it to "0", so the next reply replaces storeList, and load-more
 * increments it, so the reply is appended.
 */
package com.tellerex.mall.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.application.LApplication;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.GoodsBean;
import com.tellerex.mall.bean.StoreDetailBean;
import com.tellerex.mall.handler.HttpStoreHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.StoreAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺详情
 */
public class StoreDetailActivity extends LActivity implements XListView.IXListViewListener {
    private TitleBar titleBar;
    private XListView storeListView;
    private LSharePreference sp;
    private String store_id;
    private HttpStoreHandler httpStoreHandler;
    /**
     * Page index sent as the "pagenum" parameter, kept as a decimal string; onResultHandler clears
     * the list only when it equals "0".
     */
    private String pageNum;
    /**
     * Number of goods asked for per page.
     */
    private String pageSize = "10";
    private StoreAdapter storeAdapter;
    /**
     * Goods from every loaded page. The adapter is handed this same list, and item clicks index
     * into it.
     */
    private List<GoodsBean> storeList = new ArrayList<GoodsBean>();

    private View headerView;
    private ImageView storeBg, storeIcon;
    private TextView storeName, storeDes;
    private ImageLoader imageLoader;
    private StoreDetailBean storeDetailBean;

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_store_detail);
        initTitleBar();
        initView();
        initData();
        doHttp(0);
        doHttp(1);
    }

    private void initTitleBar() {
        if (titleBar == null) {
            // Wraps the first child of the content frame, which is the root of
            // activity_store_detail, so this must run after setContentView.
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        titleBar.setTitle("经销商");
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
        // The chat screen receives the same store id this activity was opened with.
        titleBar.initRightBtn(null, R.drawable.store_talk_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreDetailActivity.this, ChartActivity.class);
                intent.putExtra("store_id", store_id);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        storeListView = (XListView) findViewById(R.id.store_list_view);
        // Turns on both pull gestures and routes them to this activity's onRefresh and onLoadMore.
        addPullLoad2XListView(storeListView);
        initHead();
        storeListView.setOnItemClickListener(new ItemClick());
    }

    private void initHead() {
        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with the list as parent but not attached, so the list's layout params apply.
        // addHeaderView then inserts it as a list row ahead of the goods.
        headerView = lif.inflate(R.layout.store_listview_header, storeListView, false);
        storeListView.addHeaderView(headerView);

        storeBg = (ImageView) headerView.findViewById(R.id.store_bg);
        storeIcon = (ImageView) headerView.findViewById(R.id.store_icon);
        storeName = (TextView) headerView.findViewById(R.id.store_name);
        storeDes = (TextView) headerView.findViewById(R.id.store_des);
    }

    private void initData() {
        httpStoreHandler = new HttpStoreHandler(this);
        sp = LSharePreference.getInstance(this);
        store_id = getIntent().getStringExtra("store_id");
        pageNum = "0";
        imageLoader = LApplication.getInstance().getImageLoader();
    }

    protected void addPullLoad2XListView(XListView x) {
        x.setPullLoadEnable(true);
        x.setPullRefreshEnable(true);
        x.setXListViewListener(this);
    }

    /**
     * Type 0 asks for the store detail and type 1 for the goods page at the current pageNum; any
     * other type sends nothing. Only type 1 shows the progress dialog, and onResultHandler
     * dismisses it after any reply.
     */
    private void doHttp(int type) {
        Map<String, String> params = new HashMap<String, String>();
        switch (type) {
            case 0:
                params.put("key", sp.getString("login_key"));
                params.put("store_id", store_id);
                httpStoreHandler.request(new LReqEntity(MApplication.get()
                        .getAppServiceUrl() + "index.php?act=store_view&op=get_store_detail",
                        params), HttpStoreHandler.GET_STORE_DETAIL);
                break;
            case 1:
                showProgressDialog("正在加载数据");
                params.put("key", sp.getString("login_key"));
                params.put("store_id", store_id);
                params.put("pagenum", pageNum);
                params.put("pagesize", pageSize);
                httpStoreHandler.request(new LReqEntity(MApplication.get()
                        .getAppServiceUrl() + "index.php?act=member_goods&op=goods_list", params), HttpStoreHandler.GET_GOODS_LIST);
                break;
            default:
                break;
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);
        switch (requestId) {
            case HttpStoreHandler.GET_STORE_DETAIL:
                // A detail reply is used only with status 200 and a non-null object; anything else
                // just shows a no-data toast.
                if (msg != null && msg.getWhat() == 200 && msg.getObj() != null) {
                    storeDetailBean = (StoreDetailBean) msg.getObj();

                    // With a full picture URL, only the background is loaded from it and the name,
                    // description and icon are not set. Otherwise the background, icon, name and
                    // description come from their separate fields, and each image is loaded only
                    // when its URL is non-empty.
                    if (!TextUtils.isEmpty(storeDetailBean.store_full_picture_url)) {

                        imageLoader.displayImage(storeDetailBean.store_full_picture_url, storeBg);

                    } else {
                        if (!TextUtils.isEmpty(storeDetailBean.store_bgimage_url)) {

                            imageLoader.displayImage(storeDetailBean.store_bgimage_url, storeBg);

                        }
                        if (!TextUtils.isEmpty(storeDetailBean.store_icon_url)) {
                            imageLoader.displayImage(storeDetailBean.store_icon_url, storeIcon);
                        }
                        storeName.setText(storeDetailBean.store_name);
                        storeDes.setText(storeDetailBean.store_description);
                    }
                } else {
                    T.ss("暂无数据");
                }
                break;

            case HttpStoreHandler.GET_GOODS_LIST:

                // Both pull indicators are stopped for every goods reply, whether it succeeded or
                // not, so neither stays spinning after a response.
                storeListView.stopLoadMore();
                storeListView.stopRefresh();
                if (msg != null && msg.getWhat() == 200 && msg.getList() != null) {
                    // For example, after a refresh pageNum is "0" and the old goods are dropped;
                    // after one load-more it is "1" and the new page is appended to the old one.
                    if ("0".equals(pageNum)) {
                        storeList.clear();
                    }
                    List<GoodsBean> resultList = (List<GoodsBean>) msg.getList();
                    storeList.addAll(resultList);

                    // An empty page leaves the adapter untouched and only shows a "no more" toast,
                    // while pageNum stays at its advanced value.
                    if (resultList != null && resultList.size() > 0) {
                        setData(storeList);
                    } else {
                        T.ss("已经没有更多了");
                    }
                }

                break;
            default:
                break;
        }
        // Runs for every request id, so a detail reply can also close a dialog opened by a goods
        // request.
        dismissProgressDialog();
    }

    /**
     * The first call creates the adapter around the given list. Later calls pass the list to the
     * adapter's inner adapter and refresh the rows.
     */
    private void setData(List<GoodsBean> data) {
        if (storeAdapter == null) {
            storeAdapter = new StoreAdapter(this, data);
            storeListView.setAdapter(storeAdapter);
        } else {
            storeAdapter.getAdapter().setList(data);
            storeAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRefresh(XListView listView) {
        pageNum = "0";
        doHttp(1);
    }

    @Override
    public void onLoadMore(XListView listView) {
        // The string is parsed and rewritten each time, for example "2" becomes "3", so pageNum
        // must always hold a decimal integer.
        pageNum = Integer.toString(Integer.valueOf(pageNum).intValue() + 1);
        doHttp(1);
    }

    public final class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // the first two rows are the list's own header and the store header
            if (position > 1) {
                String goods_id = storeList.get(position - 2).goods_id;
                Intent intent = new Intent(StoreDetailActivity.this, GoodsDetailActivity.class);
                intent.putExtra("goods_id", goods_id);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics start here and are paired with StatService.onPause in onPause.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
