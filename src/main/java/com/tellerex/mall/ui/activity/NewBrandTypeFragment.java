/*
 * A category-browsing fragment. Once its activity is created, it logs an analytics event, builds
 * the handler, and fetches goods_class with empty gc_id and store_id. The reply is shown in an
 * XListView through NewBrandTypeAdapter, with both pull gestures disabled. Before display, each
 * category whose class_show_num is below its child_class2 count gets an extra child named "收起".
 * The search box, search icon and voice icon each start a search activity.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.BrandTypeBean;
import com.tellerex.mall.handler.HttpBrandTypeHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.NewBrandTypeAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewBrandTypeFragment extends LFragment  implements View.OnClickListener {


    private TitleBar titleBar;
    private XListView listview;
    private Map<String, List<BrandTypeBean>> data = new LinkedHashMap<String, List<BrandTypeBean>>();
    private Map<String, String> images = new LinkedHashMap<String, String>();
    private HttpBrandTypeHandler httpBrandTypeHandler;
    private LSharePreference sp;

    private NewBrandTypeAdapter adapter;

    private TextView inputInfo;
    private ImageView searchBtn;
    private ImageView ifly_btn;





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_activity_brand_type, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity is the host activity supplied by LFragment; its application context is what
        // the analytics call receives.
        StatService.onEvent(mActivity.getApplicationContext(),  "typesearch", "分类查找", 1);
        sp = LSharePreference.getInstance(mActivity);
        httpBrandTypeHandler = new HttpBrandTypeHandler(this);
        initTitleBar();
        initView();
        doHttp();
    }

    private void initTitleBar(){
        if (titleBar == null) {
            // getView() returns the layout inflated in onCreateView, so this must run after that
            // method has returned.
            titleBar = new TitleBar(mActivity, getView());
        }
        titleBar.setTitle(getString(R.string.brand_type_title));
    }

    private void initView(){
        // Views are looked up through the host activity rather than getView(), which works here
        // because the fragment's layout is already attached when onActivityCreated runs.
        listview = (XListView)mActivity.findViewById(R.id.e_listview);
        addPullLoad2XListView(listview);

        searchBtn = (ImageView)mActivity.findViewById(R.id.c_search_btn);
        searchBtn.setOnClickListener(this);

        ifly_btn = (ImageView)mActivity.findViewById(R.id.c_ifly_btn);
        ifly_btn.setOnClickListener(this);

        inputInfo = (TextView) mActivity.findViewById(R.id.c_input_info);
        inputInfo.setOnClickListener(this);
    }


    protected void addPullLoad2XListView(XListView listView) {
        // No listener is registered and both gestures are off, so new data only arrives through
        // onActivityCreated or refresh().
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        dismissProgressDialog();
        if (msg != null && msg.getWhat() == 200) {
            List<BrandTypeBean> list = msg.getList();
            //分類界面添加展開、遊覽功能
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(list.get(i).class_show_num)) {
                    if (Integer.parseInt(list.get(i).class_show_num) < list.get(i).child_class2.size()) {
                        // The marker bean carries only class_name; all its other fields keep their
                        // defaults.
                        BrandTypeBean bean = new BrandTypeBean();
                        bean.class_name = "收起";
                        list.get(i).child_class2.add(bean);

                    }


                }
            }
            populateList(list);

        } else {
            // A null message and a non-200 status both end here with the same toast.
            T.ss("获取分类信息失败");
        }
    }

    private void doHttp(){
        showProgressDialog("");

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        // Both filters are sent empty.
        params.put("gc_id", "");
        params.put("store_id", "");
        httpBrandTypeHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=goods_class",
                params));

    }

    private void populateList(List<BrandTypeBean> list) {
        // The first reply creates and attaches the adapter; later replies replace its list and
        // notify it.
        if(adapter == null){
            adapter = new NewBrandTypeAdapter(mActivity, list);
            listview.setAdapter(adapter);
        }else{
            adapter.getAdapter().setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * A public entry point that repeats the same fetch with the same parameters, including the
     * progress dialog.
     */
    public void refresh(){
        doHttp();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            //搜索
            case R.id.c_search_btn:
                StatService.onEvent(mActivity.getApplicationContext(),  "hotsearch", "首页搜索", 1);
                // The cached hot_search value is passed to the search screen as the expand_type
                // extra.
                getJumpIntent(SearchGoodActivity.class, sp.getString("hot_search"));
                break;
            //語音搜索
            case R.id.c_ifly_btn:
                StatService.onEvent(mActivity.getApplicationContext(),  "iflysearch", "首页语音搜索", 1);
                // An empty argument means the voice screen is started with no extra.
                getJumpIntent(IFlyActivity.class, "");
                break;
            case R.id.c_input_info:
                //搜索
                StatService.onEvent(mActivity.getApplicationContext(),  "hotsearch", "首页搜索", 1);
                getJumpIntent(SearchGoodActivity.class, sp.getString("hot_search"));
                break;

            default:
                break;
        }
    }

    /**
     * The extra is added only when arg is non-empty, so the target sees either a real value or no
     * expand_type at all.
     */
    private void getJumpIntent(Class<?> cls,String arg){
        Intent i = new Intent(mActivity, cls);
        if(!TextUtils.isEmpty(arg)){
            i.putExtra("expand_type", arg);
        }
        startActivity(i);

    }



}
