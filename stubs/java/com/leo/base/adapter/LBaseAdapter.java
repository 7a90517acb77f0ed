// Stand-in for the com.leo.base app framework (not served anywhere): the base of the list adapters.
package com.leo.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class LBaseAdapter<T> extends BaseAdapter {

    private final LAdapters<T> adapter;

    public LBaseAdapter(Context context) {
        this(context, null, false);
    }

    public LBaseAdapter(Context context, List<T> list) {
        this(context, list, false);
    }

    public LBaseAdapter(Context context, List<T> list, boolean useImage) {
        adapter = new LAdapters<T>(context, list, useImage);
    }

    public LAdapters<T> getAdapter() {
        return adapter;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        return (T) adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }
}
