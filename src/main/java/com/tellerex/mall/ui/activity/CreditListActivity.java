/*
 * Loads the member's points records in one request keyed by the stored login key and shows them in
 * a pull-to-refresh list. onLCreate sets up the views and the handler before reqData, because the
 * reply handler stops the list's indicators and binds rows through setData. Each refresh requests
 * the whole record set again, since the request carries no page parameters. The adapter is created
 * on the first non-empty reply and reused afterwards.
 */
package com.tellerex.mall.ui.activity;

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
import com.tellerex.mall.bean.CreditBean;
import com.tellerex.mall.handler.HttpCreditHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.CreditAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditListActivity extends LActivity implements XListView.IXListViewListener {

    private TitleBar titleBar;
    private HttpCreditHandler httpCreditHandler;

    private XListView creditListView;
    private CreditAdapter creditAdapter;
    private List<CreditBean> creditList;
    private LSharePreference sp;

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_credit_list);
        initTitleBar();
        initView();
        initData();
        reqData();
    }

    private void initTitleBar() {
        if (titleBar == null) {
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        titleBar.setTitle(getString(R.string.credit_list));
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);

    }

    private void initView() {
        creditListView = (XListView) findViewById(R.id.credit_list_view);
        addPullLoad2XListView(creditListView);
        creditListView.setOnItemClickListener(new ItemClick());
    }

    private void initData() {
        httpCreditHandler = new HttpCreditHandler(this);
        sp = LSharePreference.getInstance(this);
    }

    protected void addPullLoad2XListView(XListView mListView) {
        // Load-more is off, so pull-to-refresh is the gesture that calls back here. onLoadMore
        // would also just repeat the full request.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
    }

    /**
     * The progress dialog opened here is closed in onResultHandler for every reply, including a
     * null one.
     */
    private void reqData() {
        showProgressDialog("正在加载数据");
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        LReqEntity entity = new LReqEntity(MApplication.get().getAppServiceUrl()
                + "index.php?act=accumulate&op=get_points", params);
        httpCreditHandler.request(entity);
    }

    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);
        // Both indicators are stopped first, so the list does not stay in a loading state whatever
        // the reply.
        creditListView.stopLoadMore();
        creditListView.stopRefresh();
        if (null != msg) {
            if (msg.getWhat() == 200) {
                // The received list replaces the previous one as a whole; nothing is appended.
                creditList = msg.getList();
                if (creditList.size() > 0) {
                    setData(creditList);
                } else {
                    T.ss("暂无数据");
                    creditListView.setPullLoadEnable(false);
                }
            }
        }
        dismissProgressDialog();
    }

    private void setData(List<CreditBean> data) {
        // The adapter is built once with the first data. Later calls pass the new list to the
        // wrapped adapter and then notify the view.
        if (creditAdapter == null) {
            creditAdapter = new CreditAdapter(this, data);
            creditListView.setAdapter(creditAdapter);
        } else {
            creditAdapter.getAdapter().setList(data);
            creditAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(XListView creditListView) {
        reqData();
    }

    @Override
    public void onLoadMore(XListView creditListView) {
        reqData();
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

    public final class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

        }

    }
}
