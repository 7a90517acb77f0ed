/*
 * Shows a store's home page with its name, certification text, four counts, icon, background image
 * and two banners above a list of recommended goods that has a header and a footer. onLCreate
 * sends two requests with the "store_id" extra and the saved login key: one for the store info and
 * one for up to 100 recommended goods. onResultHandler fills the views from each reply by request
 * id. The goods adapter is given mHandler, whose messages send add-to-cart requests that also
 * answer through onResultHandler. Four entry tiles, a "more" link and the title bar button open
 * goods listings, the category screen or chat for the same store.
 */
package com.tellerex.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tellerex.mall.bean.StoreDetailBean;
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.handler.HttpStorePageHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.WineCatagoryAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺页面
 */
public class StorePageActivity extends LActivity implements XListView.IXListViewListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TitleBar titleBar;
    private HttpStorePageHandler httpStoreHandler;
    private LSharePreference sp;
    private ImageLoader imageLoader;

    private View mListHeaderView;
    private View mListFooterView;
    private XListView storeListView;
    private ImageView titleImg;
    private ImageView firstBarBg;
    private ImageView secondBarBg;
    private ImageView storeIcon;
    private LinearLayout storeGoodsLayout;
    private LinearLayout storeNewLayout;
    private LinearLayout storeActLayout;
    private LinearLayout storeInfoLayout;
    private TextView more;
    private TextView storeName;
    private TextView storeType;
    private TextView storeGoodsNum;
    private TextView storeNewNum;
    private TextView storeActNum;
    private TextView storeInfoNum;

    private WineCatagoryAdapter wineCatagoryAdapter;
    private String store_id;
    private StoreDetailBean storeInfo;
    /**
     * Count from the last add-to-cart message, written by mHandler.
     */
    private String buyCount = "";
    /**
     * Recommended goods from every reply so far. The adapter shows this list, and item clicks
     * index into it.
     */
    private List<UnionGoodsBean> mHotGoodList = new ArrayList<UnionGoodsBean>();
    private String pageNum = "0";
    /**
     * Page size of 100, so one request covers a large recommended list.
     */
    private String pageSize = "100";

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        // initData must set store_id, sp and httpStoreHandler before the two doHttp calls read
        // them.
        setContentView(R.layout.activity_store_layout);
        initView();
        initTitleBar();
        initData();
        doHttp(0);
        doHttp(1);
    }

    private void setGoodData(List<UnionGoodsBean> data) {
        // The dialog opened by doHttp is closed here as well as in onResultHandler.
        dismissProgressDialog();
        if (wineCatagoryAdapter == null) {
            // The adapter gets mHandler so its rows can post add-to-cart messages back to this
            // activity.
            wineCatagoryAdapter = new WineCatagoryAdapter(StorePageActivity.this, data, mHandler);
            storeListView.setAdapter(wineCatagoryAdapter);
        } else {
            wineCatagoryAdapter.getAdapter().setList(data);
            wineCatagoryAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        storeListView = (XListView) findViewById(R.id.store_page_list_view);

        // Both pull gestures are off and this activity is not registered here as the XListView
        // listener.
        storeListView.setPullLoadEnable(false);
        storeListView.setPullRefreshEnable(false);

        storeListView.setOnItemClickListener(this);
        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Header and footer are inflated with the list as parent but not attached, then added as
        // extra rows around the goods.
        mListHeaderView = lif.inflate(R.layout.store_page_header, storeListView, false);
        mListFooterView = lif.inflate(R.layout.store_page_footer, storeListView, false);
        storeListView.addHeaderView(mListHeaderView);
        storeListView.addFooterView(mListFooterView);

        // These views are looked up through the activity's findViewById rather than on the header
        // view.
        titleImg = (ImageView) findViewById(R.id.store_page_title_bg);
        firstBarBg = (ImageView) findViewById(R.id.first_banner);
        secondBarBg = (ImageView) findViewById(R.id.second_banner);
        storeIcon = (ImageView) findViewById(R.id.store_icon);

        storeGoodsLayout = (LinearLayout) findViewById(R.id.store_goods_layout);
        storeNewLayout = (LinearLayout) findViewById(R.id.store_new_layout);
        storeActLayout = (LinearLayout) findViewById(R.id.store_act_layout);
        storeInfoLayout = (LinearLayout) findViewById(R.id.store_info_layout);
        // All four tiles and the "more" link share the onClick dispatcher below.
        storeGoodsLayout.setOnClickListener(this);
        storeNewLayout.setOnClickListener(this);
        storeActLayout.setOnClickListener(this);
        storeInfoLayout.setOnClickListener(this);

        storeGoodsNum = (TextView) findViewById(R.id.store_goods_num);
        storeNewNum = (TextView) findViewById(R.id.store_new_num);
        storeActNum = (TextView) findViewById(R.id.store_act_num);
        storeInfoNum = (TextView) findViewById(R.id.store_info_num);

        storeName = (TextView) findViewById(R.id.store_name);
        storeType = (TextView) findViewById(R.id.store_type);
        more = (TextView) findViewById(R.id.store_page_more);
        more.setOnClickListener(this);
    }

    private void initData() {
        httpStoreHandler = new HttpStorePageHandler(this);
        sp = LSharePreference.getInstance(this);
        store_id = getIntent().getStringExtra("store_id");
        imageLoader = LApplication.getInstance().getImageLoader();
    }

    private void initTitleBar() {
        if (titleBar == null) {
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        titleBar.setTitle("经销商");
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
        // Opens the same category screen as the "more" link, passing this store id.
        titleBar.initRightBtn(null, R.drawable.sale_title_right_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StorePageActivity.this, StoreClassifyActivity.class);
                intent.putExtra("store_id", store_id);
                startActivity(intent);
            }
        });
    }

    private void doHttp(int type) {
        // The dialog shows for both request types. The goods reply and the cart reply dismiss it,
        // and so does setGoodData.
        showProgressDialog("加载中");
        Map<String, String> params = new HashMap<String, String>();
        switch (type) {

            case 0:
                params.put("key", sp.getString("login_key"));
                params.put("store_id", store_id);
                httpStoreHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=store_view", params), HttpStorePageHandler.STORE_PAGE_INFO);
                break;

            case 1:
                params.put("key", sp.getString("login_key"));
                // Category and keyword are sent empty and is_recommend is sent as "1", using the
                // same goods_list endpoint as StoreDetailActivity.
                params.put("gc_id", "");
                params.put("keyword", "");
                params.put("store_id", store_id);
                params.put("pagenum", pageNum);
                params.put("pagesize", pageSize);
                params.put("is_recommend", "1");
                httpStoreHandler.request(new LReqEntity(MApplication.get()
                        .getAppServiceUrl() + "index.php?act=member_goods&op=goods_list", params), HttpStorePageHandler.STORE_HOT_GOOD);
                break;

            default:
                break;
        }
    }

    /**
     * Left empty; pull-to-refresh is disabled in initView.
     */
    @Override
    public void onRefresh(XListView listView) {
    }

    @Override
    public void onLoadMore(XListView listView) {
        // Advances the page, for example "0" becomes "1", and the reply is appended to
        // mHotGoodList.
        pageNum = Integer.toString(Integer.valueOf(pageNum).intValue() + 1);
        doHttp(1);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.store_page_more:

                Intent intent = new Intent(this, StoreClassifyActivity.class);
                intent.putExtra("store_id", store_id);
                startActivity(intent);
                break;
            case R.id.store_goods_layout:  //全部商品
                Intent intentAll = new Intent(this, WineCatagoryActivity.class);
                intentAll.putExtra("store_id", store_id);
                startActivity(intentAll);
                break;

            case R.id.store_new_layout:   //上新商品
                // Uses the same screen as the all-goods tile and differs only by the extra
                // "expand_type" set to "1".
                Intent intentNew = new Intent(this, WineCatagoryActivity.class);
                intentNew.putExtra("store_id", store_id);
                intentNew.putExtra("expand_type", "1");
                startActivity(intentNew);
                break;

            case R.id.store_act_layout:   //活动商品
                // Here the listing is narrowed by the extra "is_activity" set to "1" instead.
                Intent intentAct = new Intent(this, WineCatagoryActivity.class);
                intentAct.putExtra("store_id", store_id);
                intentAct.putExtra("is_activity", "1");
                startActivity(intentAct);
                break;

            case R.id.store_info_layout:
                // The info tile opens the chat screen for this store.
                Intent intentInfo = new Intent(this, ChartActivity.class);
                intentInfo.putExtra("store_id", store_id);
                startActivity(intentInfo);
                break;

            default:
                break;
        }
    }


    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);

        switch (requestId) {
            case HttpStorePageHandler.STORE_PAGE_INFO:
                // The info reply is used only with status 200 and a non-null object. The count
                // fields are set straight from the bean's string fields.
                if (msg != null && msg.getWhat() == 200 && msg.getObj() != null) {
                    storeInfo = (StoreDetailBean) msg.getObj();
                    storeName.setText(storeInfo.store_name);
                    storeType.setText(storeInfo.store_certificated);
                    storeGoodsNum.setText(storeInfo.total);
                    storeNewNum.setText(storeInfo.is_new);
                    storeActNum.setText(storeInfo.is_activity);
                    storeInfoNum.setText(storeInfo.notread);
                    // Each image is loaded only when its URL is non-empty; otherwise the view
                    // keeps its layout default.
                    if (!TextUtils.isEmpty(storeInfo.store_icon_url)) {
                        imageLoader.displayImage(storeInfo.store_icon_url, storeIcon);
                    }
                    if (!TextUtils.isEmpty(storeInfo.store_bgimage_url)) {
                        imageLoader.displayImage(storeInfo.store_bgimage_url, titleImg);
                    }

                    if (!TextUtils.isEmpty(storeInfo.store_banner_url)) {
                        imageLoader.displayImage(storeInfo.store_banner_url, firstBarBg);
                    }
                    if (!TextUtils.isEmpty(storeInfo.store_banner2_url)) {
                        imageLoader.displayImage(storeInfo.store_banner2_url, secondBarBg);
                    }
                }
                break;
            case HttpStorePageHandler.STORE_HOT_GOOD:
                dismissProgressDialog();
                if (msg != null && msg.getWhat() == 200 && msg.getList() != null) {
                    List<UnionGoodsBean> dataList = (List<UnionGoodsBean>) msg.getList();
                    if (dataList != null && dataList.size() > 0) {
                        // The list is never cleared, so each reply adds to the goods loaded before
                        // it.
                        mHotGoodList.addAll(dataList);
                        setGoodData(mHotGoodList);
                    } else {
                        T.ss("暂无数据");
                    }
                }
                break;
            case HttpStorePageHandler.ADD_CART:
                // For the cart result, "1" in the string field means the item was added. Any other
                // value tells the user the item was not added.
                dismissProgressDialog();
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the first two rows are the list's own header and the store header
        if (position > 1 && position - 2 < mHotGoodList.size()) {
            String goods_id = mHotGoodList.get(position - 2).goods_id;
            Intent intent = new Intent(this, GoodsDetailActivity.class);
            intent.putExtra("goods_id", goods_id);
            startActivity(intent);
        }

    }

    // adds a goods item to the cart: arg1 is the count, arg2 the goods id
    private Handler mHandler = new Handler() {

        // Called with a message from the adapter. It builds the cart parameters from the message
        // and posts them, and the result returns as ADD_CART.
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> params = new HashMap<String, String>();
            super.handleMessage(msg);

            // Both ints become decimal strings. For example, arg1 2 and arg2 105 give buy_count
            // "2" and goods_id "105", so a goods id must fit in an int.
            buyCount = msg.arg1 + "";

            String goods_id = msg.arg2 + "";
            params.put("key", sp.getString("login_key"));
            params.put("buy_count", buyCount);
            params.put("goods_id", goods_id);

            // The dialog has no text and stays until the ADD_CART reply dismisses it.
            showProgressDialog("");
            httpStoreHandler.request(
                    new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_cart&op=cart_add",
                            params), HttpStorePageHandler.ADD_CART);
        }
    };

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
