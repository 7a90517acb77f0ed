/*
 * Base RecyclerView adapter that keeps its data in an LAdapters instance built at construction.
 * Item count and ids come from that instance. Binding hands each position plus the full list to
 * the subclass's showData, and view creation goes through the subclass's createView and then
 * createViewHolder. checkLogin lets subclasses test the stored login session against its expiry
 * time.
 */
package com.tellerex.mall.uiModify.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.leo.base.adapter.LAdapters;
import com.leo.base.util.LSharePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class MBaseAdapter<T>  extends RecyclerView.Adapter<BaseViewHolder>{
    private LAdapters mAdapter;
    private LSharePreference sp;

    public MBaseAdapter(Context c) {
        this(c, null, false);
    }

    public MBaseAdapter(Context c, List<T> list) {
        this(c, list, false);
    }

    public MBaseAdapter(Context c, List<T> list, boolean imageCache) {
        initAdapter(c, list, imageCache);
    }

    protected ArrayList<T> mItemDataList = new ArrayList<T>();

    private void initAdapter(final Context c, List<T> list, boolean imageCache) {
        sp = LSharePreference.getInstance(c);
        mAdapter = new LAdapters<T>(c, list, imageCache);
    }

    public LAdapters<T> getAdapter() {
        return mAdapter;
    }

    @Override
    public int getItemCount() {
        int c = 0;
        // Guards against a missing delegate by reporting 0 items.
        if (null != mAdapter) {
            c = mAdapter.getCount();
        }
        return c;
    }

    @Override
    public long getItemId(int position) {
        long p = 0;
        if (null != mAdapter) {
            p = mAdapter.getItemId(position);
        }
        return p;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, final int position) {
        showData(viewHolder, position, mAdapter.getList());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = createView(viewGroup, position);
        BaseViewHolder vh = createViewHolder(v);

        return vh;
    }

    public abstract View createView(final ViewGroup parent, final int position);

    public abstract BaseViewHolder createViewHolder(View v);

    public abstract void showData(final BaseViewHolder holder, final int position, List<T> list);

    public boolean  checkLogin(){
        Boolean is_login = false;
        // A session counts only when login_key is non-empty and the current epoch second is below
        // expired_time: at 5,000 ms, s is 5, so a stored "10" returns true.
        if(!TextUtils.isEmpty(sp.getString("login_key",""))){
            long m = System.currentTimeMillis();
            long s = TimeUnit.MILLISECONDS.toSeconds( m );
            // Only the expired branch calls clearAll; a login_key without expired_time returns
            // false and leaves preferences untouched.
            if(!TextUtils.isEmpty(sp.getString("expired_time"))) {
                if (s < Long.parseLong(sp.getString("expired_time", "")) ) {
                    is_login = true;
                }else {
                    is_login = false;
                    sp.clearAll();
                }
            }
        }else {
            is_login = false;
        }
        return is_login;
    }

}
