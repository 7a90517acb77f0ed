/*
 * Lists a store's goods categories and opens a category's goods when one is tapped. onLCreate sets
 * up the list and title bar, then requests the categories for the intent's store_id, sending the
 * saved login key. onResultHandler appends the response to classifyList and binds it through
 * setGoodData. A row tap passes that category's store_id and gc_id to WineCatagoryActivity.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.StoreClassifyBean;
import com.tellerex.mall.handler.HttpStoreClassifyHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.StoreClassifyAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺分类
 */
public class StoreClassifyActivity extends LActivity implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private TitleBar titleBar;
    private XListView classifyListView;
    /**
     * Backs the adapter and supplies the data for row taps; responses are appended to it and it is
     * never cleared.
     */
    private List<StoreClassifyBean> classifyList = new ArrayList<StoreClassifyBean>();
    private StoreClassifyAdapter storeClassifyAdapter;
    private LSharePreference sp;
    private String store_id;
    private HttpStoreClassifyHandler httpClassifyHandler;

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        // initView and initTitleBar need the content view to be set; the handler and preferences
        // must exist before doHttp(0) reads them.
        this.setContentView(R.layout.store_cetigrade_layout);
        initView();
        initTitleBar();
        httpClassifyHandler = new HttpStoreClassifyHandler(this);
        sp = LSharePreference.getInstance(this);
        store_id = getIntent().getStringExtra("store_id");
        doHttp(0);
    }

    /**
     * Only type 0 builds a request; any other type sends nothing.
     */
    private void doHttp(int type) {
        Map<String, String> params = new HashMap<String, String>();
        switch (type) {
            case 0:
                params.put("key", sp.getString("login_key"));
                params.put("store_id", store_id);
                this.httpClassifyHandler.request(
                        new LReqEntity(MApplication.get().getAppServiceUrl()
                                + "index.php?act=store_view&op=get_category", params), HttpStoreClassifyHandler.GOODS_CLASSIFY);
                break;
        }
    }

    private void initTitleBar() {
        if (this.titleBar == null) {
            this.titleBar = new TitleBar(this,
                    ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        this.titleBar.setTitle("分类");
        this.titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
    }

    private void initView() {
        classifyListView = (XListView) findViewById(R.id.store_cetigrate_list_view);
        classifyListView.setPullLoadEnable(false);
        classifyListView.setPullRefreshEnable(false);
        // Pull refresh and load-more are off; this activity handles row taps itself.
        classifyListView.setOnItemClickListener(this);
    }

    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);
        switch (requestId) {
            case HttpStoreClassifyHandler.GOODS_CLASSIFY:
                // Success needs status 200 and a non-null object, which is cast to a
                // StoreClassifyBean list; otherwise a "no data" toast is shown.
                if (msg != null && msg.getWhat() == 200 && msg.getObj() != null) {
                    // Appends rather than replaces, so a repeated response would list the
                    // categories twice.
                    classifyList.addAll((List<StoreClassifyBean>) msg.getObj());
                    if (classifyList != null) {
                        setGoodData(classifyList);
                    }
                } else {
                    T.ss("暂无数据");
                }
                break;
        }
    }

    /**
     * The first call creates and binds the adapter; later calls hand the list to the existing
     * adapter and refresh it.
     */
    private void setGoodData(List<StoreClassifyBean> data) {
        if (storeClassifyAdapter == null) {
            storeClassifyAdapter = new StoreClassifyAdapter(this, data);
            classifyListView.setAdapter(storeClassifyAdapter);
        } else {
            storeClassifyAdapter.getAdapter().setList(data);
            storeClassifyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty handlers required by the listener interfaces this activity implements.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh(XListView v) {
    }

    @Override
    public void onLoadMore(XListView v) {

    }

    /**
     * Reports page resume and pause to StatService; the two calls are paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(StoreClassifyActivity.this);
    }


    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(StoreClassifyActivity.this);
    }

    /**
     * Positions run one ahead of classifyList indexes, so position 1 opens the first category with
     * its store_id and gc_id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intentAct = new Intent(StoreClassifyActivity.this, WineCatagoryActivity.class);
        intentAct.putExtra("store_id", classifyList.get(position - 1).store_id);
        intentAct.putExtra("gc_id", classifyList.get(position - 1).gc_id);
        startActivity(intentAct);
    }
}
