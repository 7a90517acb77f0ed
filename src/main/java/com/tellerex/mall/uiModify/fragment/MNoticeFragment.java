/*
 * Shows a menu of four notice categories, and each tap opens NoticeActivity with that category's
 * type key and display title. onActivityCreated sets up the title bar, then finds the four entries
 * and makes this fragment their click listener.
 */
package com.tellerex.mall.uiModify.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leo.base.activity.fragment.LFragment;
import com.tellerex.mall.R;
import com.tellerex.mall.ui.activity.NoticeActivity;
import com.tellerex.mall.util.TitleBar;

/***
 * 功能描述：活动管理
 */

public class MNoticeFragment extends LFragment implements View.OnClickListener {

    private TitleBar titleBar;
    /**
     * The view the current titleBar was built on, so initTitleBar can tell when the fragment's
     * view has been replaced.
     */
    private View titleBarView;
    private TextView mPlatTv;
    private TextView mCompTv;
    private TextView mWorkTv;
    private TextView mLifeTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.modify_fragment_notice, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        initWidget();
    }

    private void initTitleBar() {
        // The title bar is created once per view and reused if onActivityCreated runs again for
        // the same view. The title is reset each time.
        if (titleBar == null || titleBarView != getView()) {
            titleBarView = getView();
            titleBar = new TitleBar(mActivity, titleBarView);
        }
        titleBar.setTitle(getString(R.string.activity_title));
    }

    /**
     * The entries are looked up through the host activity, so the notice layout must already be in
     * its view hierarchy when this runs.
     */
    private void initWidget() {
        mPlatTv = (TextView) mActivity.findViewById(R.id.tv_notice_plat_active);
        mCompTv = (TextView) mActivity.findViewById(R.id.tv_notice_company_politics);
        mWorkTv = (TextView) mActivity.findViewById(R.id.tv_notice_work_info);
        mLifeTv = (TextView) mActivity.findViewById(R.id.tv_notice_life_info);
        mPlatTv.setOnClickListener(this);
        mCompTv.setOnClickListener(this);
        mWorkTv.setOnClickListener(this);
        mLifeTv.setOnClickListener(this);
    }

    /**
     * Each entry maps to one type key and title sent to NoticeActivity; a click on any other view
     * is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 平台活动
            case R.id.tv_notice_plat_active:
                jump2Intent("active", "平台活动");
                break;
            // 厂家政策
            case R.id.tv_notice_company_politics:
                jump2Intent("policy", "厂家政策");
                break;
            // 行业资讯
            case R.id.tv_notice_work_info:
                jump2Intent("informent", "行业资讯");
                break;
            // 生活服务
            case R.id.tv_notice_life_info:
                jump2Intent("livenews", "生活服务");
                break;
        }
    }

    /**
     * 跳转方法
     */
    private void jump2Intent(String type, String title) {
        // Sends the category key and display title as extras named "type" and "title".
        Intent intent = new Intent();
        intent.setClass(mActivity, NoticeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
