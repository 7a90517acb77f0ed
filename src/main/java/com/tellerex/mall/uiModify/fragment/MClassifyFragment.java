/*
 * Loads the product category tree from the server with OkHttp and shows it in a RecyclerView.
 * pageLoad shows the spinner and posts the request. The callback hides the spinner, marks
 * categories that have more children than they show, and hands the list to progressData, which
 * creates the adapter once and reuses it on later loads.
 */
package com.tellerex.mall.uiModify.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.okhttp.OkHttpUtils;
import com.tellerex.mall.uiModify.adapter.ClassifyAdapter;
import com.tellerex.mall.uiModify.response.bean.ClassifyBean;
import com.tellerex.mall.uiModify.response.callback.ClassifyCallback;
import com.tellerex.mall.uiModify.util.AloadingView;
import com.tellerex.mall.uiModify.util.FullyLinearLayoutManager;
import com.tellerex.mall.uiModify.util.SearchTitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MClassifyFragment extends LFragment {
    private SearchTitleBar titleBar;
    private AloadingView pageLoading;
    private LSharePreference sp;
    //分类列表
    private RecyclerView classify_list;
    private ClassifyAdapter classifyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.tellerex.mall.R.layout.fragment_classify, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // sp must be set before pageLoad, because requestData reads the server address and login
        // key from it.
        sp = LSharePreference.getInstance(mActivity);
        initTitleBar();
        initView();
        pageLoad();
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        titleBar = new SearchTitleBar(mActivity, getView());
    }

    private void initView() {

        classify_list = (RecyclerView) mActivity.findViewById(R.id.classify_list);
        classify_list.setLayoutManager(new FullyLinearLayoutManager(mActivity));
        pageLoading = (AloadingView) mActivity.findViewById(com.tellerex.mall.R.id.page_loading);
    }

    private void pageLoad() {
        pageLoading.showLoading();
        requestData();
    }

    /**
     * 请求分类信息
     */
    private void requestData() {
        // The endpoint is built from the stored server_url preference.
        String url = sp.getString("server_url") + "/index.php?act=goods_class";
        Map<String, String> params = new HashMap<>();
        params.put("key", sp.getString("login_key"));
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(new ClassifyCallback() {
                    @Override
                    public void onResponse(LMessage response) {
                        // The spinner is hidden before the reply is checked, so it clears on both
                        // success and failure.
                        complete();
                        if (response.getWhat() == 200) {
                            List<ClassifyBean> list = response.getList();
                            for (int i = 0; i < list.size(); i++) {
                                // A category whose class_show_num is smaller than its child count
                                // gets an extra child named "收起" appended; e.g. class_show_num "6"
                                // with 8 children gives a ninth entry. class_show_num must parse
                                // as an integer when it is set.
                                if (!TextUtils.isEmpty(list.get(i).class_show_num)) {
                                    if (Integer.parseInt(list.get(i).class_show_num) < list.get(i).child_class2.size()) {
                                        ClassifyBean btb = new ClassifyBean();
                                        btb.class_name = "收起";
                                        list.get(i).child_class2.add(btb);
                                    }
                                }

                            }

                            progressData(list);
                        } else {
                            T.ss(response.getStr());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        complete();
                        T.ss(e.getMessage());
                    }
                });
    }

    /**
     * 处理返回列表
     */
    private void progressData(List<ClassifyBean> data) {
        // An empty list leaves any existing adapter and its rows unchanged.
        if (data.size() == 0) {

        } else {
            // The adapter is created on the first load; later loads replace its list and redraw
            // it.
            if (classifyAdapter == null) {
                classifyAdapter = new ClassifyAdapter(mActivity, data);
                classify_list.setAdapter(classifyAdapter);
            } else {
                classifyAdapter.getAdapter().setList(data);
                classifyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 数据加载完成
     */
    private void complete() {
        // Does nothing if the loading view was never found.
        if (pageLoading != null)
            pageLoading.showContent();
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Lets the host reload the categories, with the spinner shown.
        pageLoad();
    }
}
