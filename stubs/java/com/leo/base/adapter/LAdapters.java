// Stand-in for the com.leo.base app framework (not served anywhere): the list holder behind the adapters.
package com.leo.base.adapter;

import android.content.Context;

import com.leo.base.application.LApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** Keeps the caller's own list (not a copy), so changes to it show after notifyDataSetChanged(). */
public class LAdapters<T> {

    private List<T> list;

    public LAdapters(Context context, List<T> list, boolean useImage) {
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    /** Images are always on: getImageLoader serves every adapter. */
    public void setUseImage(boolean useImage) {
    }

    public ImageLoader getImageLoader() {
        return LApplication.getInstance().getImageLoader();
    }
}
