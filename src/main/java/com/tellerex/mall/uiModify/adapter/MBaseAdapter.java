/*
 * Base RecyclerView adapter whose data lives in an LAdapters instance, not in the mItemDataList
 * field: the item count, item ids and the list passed to showData all come from that inner
 * adapter, so a subclass changes its data with getAdapter().setList and then calls
 * notifyDataSetChanged. Subclasses supply createView, createViewHolder and showData, and
 * onCreateViewHolder chains the first two. checkLogin reads login state from LSharePreference.
 */
package com.tellerex.mall.uiModify.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.leo.base.adapter.LAdapters;
import com.leo.base.util.LSharePreference;
import com.tellerex.mall.uiModify.util.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class MBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected ArrayList<T> mItemDataList = new ArrayList<T>();

    private LSharePreference sp;
    private LAdapters mAdapter;


    public MBaseAdapter(Context context) {
        initAdapter(context, null, false);
    }
    /**
     * 创建适配器，数据由内部的 LAdapters 持有
     */
    public MBaseAdapter(Context context, List<T> list) {
        initAdapter(context, list, false);
    }

    /**
     * @param useImage 传给内部 LAdapters 的图片参数
     */
    public MBaseAdapter(Context context, List<T> list, boolean useImage) {
        initAdapter(context, list, useImage);
    }

    private void initAdapter(Context context, List<T> list, boolean useImage) {

        sp = LSharePreference.getInstance(context);

        mAdapter = new LAdapters<T>(context,list,useImage);
    }

    /**
     * 获取内部持有数据的 LAdapters 适配器
     */
    public LAdapters<T> getAdapter() {
        return mAdapter;
    };


    @Override
    public int getItemCount() {
        int i = 0;
        // mAdapter is set by every constructor; the check only makes the count 0 if it is null.
        if (mAdapter != null) {
            i = mAdapter.getCount();
        }
        return i;
    }


    @Override
    public long getItemId(int position) {
        long r = 0;
        if (mAdapter != null) {
            r = mAdapter.getItemId(position);
        }
        return r;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // getList is read at each bind, so binds after a setList see the new list.
        showData(holder, position, mAdapter.getList());
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createView(parent, viewType);
        BaseViewHolder holder = createViewHolder(view);
        return holder;
    }

    public abstract void showData(BaseViewHolder holder, int position, List<T> mItemDataList);

    public abstract View createView(ViewGroup parent, int viewType);

    public abstract BaseViewHolder createViewHolder(View view);
    /**
     * 判断是否登录，登录过期时清空保存的数据
     * @return
     */
    public boolean checkLogin() {
        Boolean lLogin = false;
        // Logged in only when login_key is non-empty and expired_time is non-empty and later than
        // now; an empty expired_time returns false without clearing anything.
        if (!TextUtils.isEmpty(sp.getString("login_key", ""))) {
            long timeStamp = System.currentTimeMillis();
            long nowTimeStampSec = TimeUnit.MILLISECONDS.toSeconds(timeStamp);
            if (!TextUtils.isEmpty(sp.getString("expired_time"))) {
                // expired_time is compared in seconds: with "1000" stored, now at 999 s gives
                // true, and now at 1000 s gives false and clears every stored preference. A
                // non-numeric value throws NumberFormatException.
                long expiredTime = Long.parseLong(sp.getString("expired_time", ""));
                if (nowTimeStampSec < expiredTime) {
                    lLogin = true;
                } else {
                    lLogin = false;
                    sp.clearAll();
                }
            }
        }
        return lLogin;
    }
}
