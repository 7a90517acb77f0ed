/*
 * Shows a credit list screen whose rows come from twenty locally built OrderBean entries, each
 * with the same goods name, and not from a request. initData must run before initView, because
 * initView hands the list to the adapter that initData creates along with its image fetcher.
 */
package com.tellerex.mall.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.OrderBean;
import com.tellerex.mall.bitmapUtil.ImageFetcher;
import com.tellerex.mall.bitmapUtil.Utils;
import com.tellerex.mall.ui.adapter.CreditDetailAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CreditDetailActivity extends LActivity implements XListView.IXListViewListener {

    private TitleBar titleBar;

    private XListView creditDetailListView;
    private CreditDetailAdapter creditDetailAdapter;

    private ImageFetcher mImageFetcher;
    private List<OrderBean> list;

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_credit_detail);
        initTitleBar();
        initData();
        initView();
    }

    private void initView() {
        creditDetailListView = (XListView) findViewById(R.id.credit_list_view);
        creditDetailAdapter.setList(list);
        creditDetailListView.setAdapter(creditDetailAdapter);
        addPullLoad2XListView(creditDetailListView);
    }

    /**
     * Turns on both pull-to-refresh and pull-to-load-more and routes both gestures to this
     * activity's onRefresh and onLoadMore.
     */
    protected void addPullLoad2XListView(XListView mListView) {
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
    }

    private void initTitleBar() {
        if (titleBar == null) {
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        titleBar.setTitle(getString(R.string.credit_list));

    }

    private void initData() {
        mImageFetcher = Utils.getImageFetcher(this);
        // The image fetcher from Utils is handed to the adapter when the adapter is constructed.
        creditDetailAdapter = new CreditDetailAdapter(this, mImageFetcher);
        test();
    }

    private void test() {
        // Builds a fresh list on each call. Only goods_name is set on each of the 20 beans; their
        // other fields keep their defaults.
        list = new ArrayList<OrderBean>();
        for (int i = 0; i < 20; i++) {
            OrderBean orderBean = new OrderBean();
            orderBean.goods_name = "五粮液";
            list.add(orderBean);
        }

    }

    @Override
    public void onRefresh(XListView creditDetailListView) {
    }

    @Override
    public void onLoadMore(XListView creditDetailListView) {

    }

    @Override
    public void onResume() {
        // Paired with StatService.onPause so the statistics service records the visit to this
        // screen.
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
