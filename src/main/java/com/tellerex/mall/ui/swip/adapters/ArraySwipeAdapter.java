package com.tellerex.mall.ui.swip.adapters;

import android.content.Context;

import com.leo.base.adapter.LBaseAdapter;
import com.tellerex.mall.ui.swip.interfaces.SwipeAdapterInterface;

import java.util.List;

/**
 * 侧滑行的列表适配器：数据同 LBaseAdapter 一样放在 getAdapter() 里，
 * 子类用 getSwipeLayoutResourceId 说明行里 SwipeLayout 的 id。
 */
public abstract class ArraySwipeAdapter<T> extends LBaseAdapter<T> implements SwipeAdapterInterface {

    /** resource is not used: the subclasses inflate their own rows. */
    public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
        super(context, objects);
    }
}
