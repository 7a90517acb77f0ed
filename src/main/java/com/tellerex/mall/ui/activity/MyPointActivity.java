/*
 * Shows a paged list of point records. Page 0 is requested on creation, pull-to-refresh resets to
 * page 0, and load-more increments pageNum before requesting. Each reply is merged into pointList,
 * which backs PointAdapter. The title bar's right button opens CoinMoneyActivity, and a text view
 * that is made visible here opens LotteryActivity.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.PointBean;
import com.tellerex.mall.handler.HttpGetGiftHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.PointAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPointActivity extends  LActivity implements XListView.IXListViewListener {

    private TitleBar titleBar;
    private XListView pointListView;
    /**
     * The single backing list: a page-0 reply replaces its contents and later pages are appended.
     */
    private List<PointBean> pointList = new ArrayList<PointBean>();
    private HttpGetGiftHandler httpGetGiftHandler;
    private PointAdapter pointAdapter;
    private LSharePreference sp;
    private TextView point_lotter;

    /**
     * Kept as a string because it is sent as-is as the pagenum parameter; arithmetic goes through
     * Integer parsing and formatting. The page size stays at "10".
     */
    private String pageNum = "0";
    private String pageSize = "10";

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_msg);
        initData();
        initTitleBar();
        initWidget();
        // The first request always asks for page "0", as set in initData.
        reqData(pageNum, pageSize);
    }


    private void initData(){
        httpGetGiftHandler = new HttpGetGiftHandler(this);
        sp = LSharePreference.getInstance(this);
        pageNum = "0";
    }



    private void initTitleBar() {
        if (titleBar == null) {
            // The title bar is bound to the first child of the content view, which is the root of
            // the inflated layout.
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content))
                    .getChildAt(0));
        }
        titleBar.setTitle("我的积分");
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
        titleBar.initRightBtn(null, R.drawable.ic_introduc,new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatService.onEvent(getApplicationContext(),  "jfjs", "积分介绍", 1);
				jump2Activity(CoinMoneyActivity.class);
			}
		});
    }

    
    private void jump2Activity(Class clz) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        startActivity(intent);
    }

    private void initWidget(){
        pointListView = (XListView)findViewById(R.id.notice_list);
        // Turns on both pull gestures and routes them to this activity's onRefresh and onLoadMore.
        addPullLoad2XListView(pointListView);
        point_lotter = (TextView)findViewById(R.id.point_lotter);
        point_lotter.setVisibility(View.VISIBLE);
        point_lotter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(MyPointActivity.this, LotteryActivity.class);
                startActivity(intent);
            }
        });
    }

    private void reqData(String num,String pageSize){
        showProgressDialog("正在加载数据");

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        params.put("pagenum", num);
        params.put("pagesize", pageSize);

        httpGetGiftHandler.request(
                new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_info&op=point_list",
                        params), HttpGetGiftHandler.REQUEST_POINTS_DETAIL);
    }

    /**
     * The first call creates the adapter and attaches it; later calls hand the same pointList to
     * the existing adapter and notify it.
     */
    private void setData(List<PointBean> data){
        if(pointAdapter == null){
            pointAdapter = new PointAdapter(this, data);
            pointListView.setAdapter(pointAdapter);
        }else{
            pointAdapter.getAdapter().setList(data);
            pointAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        dismissProgressDialog();
        super.onResultHandler(msg, requestId);
        // Both indicators are stopped on every reply, failures included, so the list is never left
        // showing a loading state.
        pointListView.stopLoadMore();
        pointListView.stopRefresh();
        switch (requestId) {
            case HttpGetGiftHandler.REQUEST_POINTS_DETAIL:
                if(msg != null && msg.getWhat() == 200) {
                    // Only page 0 clears the list, so a refresh replaces the data and load-more
                    // appends to it.
                    if("0".equals(pageNum)){
                        pointList.clear();
                    }
                    List<PointBean> dataList = msg.getList();
                    // An empty page turns off load-more. Only addPullLoad2XListView sets it back
                    // to true, and that runs once from initWidget.
                    if(dataList.size() > 0){
                        pointList.addAll(dataList);
                        setData(pointList);
                    }else{
                        if(pointAdapter != null){
                            pointAdapter.notifyDataSetChanged();
                        }
                        pointListView.setPullLoadEnable(false);
                    }
                }else if(!"0".equals(pageNum)){
                    // A failed later page rolls pageNum back so the next load-more asks for the
                    // same page again: if page "2" fails, pageNum becomes "1" and the next
                    // load-more requests "2". A failed page 0 leaves pageNum and the list
                    // unchanged.
                    pageNum = Integer.toString(Integer.valueOf(pageNum) - 1);
                }
                break;
            default:
                break;
        }
    }

    protected void addPullLoad2XListView(XListView listView) {
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    @Override
    public void onRefresh(XListView xListView) {
        pageNum = "0";
        reqData(pageNum, pageSize);
    }

    @Override
    public void onLoadMore(XListView xListView) {
        Log.d("Wine", "new Thread get notices");
        // For example "0" becomes "1"; the value is advanced before the request, and a failure is
        // undone in onResultHandler.
        pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
        reqData(pageNum, pageSize);

    }

    /**
     * StatService is given matching resume and pause calls to time the page.
     */
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
