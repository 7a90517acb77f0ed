/*
 * setAdapter wraps the caller's adapter in a MenuAdapter. The wrapper passes through count, items,
 * ids and view types and forwards the adapter's change notices; it first unregisters the observer
 * of the adapter wrapped before. Each new row is a SwipeLayout with the menu view as child 0 and
 * the caller's row view as child 1. A recycled row is closed, and its child 1 is offered back to
 * the caller for reuse. The row's tag holds the position it shows now, and menu clicks read that
 * tag.
 */
package com.tellerex.mall.ui.custom.swipeMenuListview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tellerex.mall.ui.swip.SwipeLayout;

/**
 * 带侧滑菜单的 ListView：每一行放进一个 SwipeLayout，底下是 SwipeMenuCreator 建的菜单，
 * 向左滑动行露出菜单，点菜单项回调 OnMenuItemClickListener（行号、菜单、菜单项序号）。
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The wrapper now in use, kept so its observer can be removed when the adapter is replaced.
     */
    private MenuAdapter menuAdapter;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (menuAdapter != null) {
            menuAdapter.adapter.unregisterDataSetObserver(menuAdapter.observer);
        }
        // A null adapter clears the list and builds no wrapper.
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    /** The menu of one row; a click on item i reports the row's current position. */
    private View createMenuView(final SwipeLayout row) {
        final SwipeMenu menu = new SwipeMenu();
        if (menuCreator != null) {
            // The creator runs once for each new row; with no creator set, the menu has no items.
            menuCreator.create(menu);
        }
        LinearLayout menuView = new LinearLayout(getContext());
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            ImageView view = new ImageView(getContext());
            view.setBackgroundResource(item.background);
            view.setImageResource(item.icon);
            view.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row closes when no listener is set or the listener returns false. A
                    // return of true keeps the menu open.
                    if (onMenuItemClickListener == null
                            || !onMenuItemClickListener.onMenuItemClick((Integer) row.getTag(), menu, index)) {
                        row.close();
                    }
                }
            });
            // Each button is item.width pixels wide and fills the row's height. The menu as a
            // whole sits at the right edge of the row.
            menuView.addView(view, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        menuView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        return menuView;
    }

    /** Wraps each row of the given adapter in a SwipeLayout over its menu. */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter adapter;
        private final DataSetObserver observer;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // The ListView observes only the wrapper, so forwarding onChanged and onInvalidated is
            // what makes it redraw when the caller's data changes.
            adapter.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Passing view types through means a recycled row's child 1 was built by the caller
            // for the same view type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeLayout row;
            if (convertView == null) {
                row = new SwipeLayout(getContext());
                row.addView(createMenuView(row));
                row.addView(adapter.getView(position, null, row), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                row = (SwipeLayout) convertView;
                // Closing first means a row recycled with its menu open shows closed at its new
                // position.
                row.close();
                View content = row.getChildAt(1);
                View view = adapter.getView(position, content, row);
                // If the caller builds a new view instead of reusing content, the new view
                // replaces the old one as the row's second child.
                if (view != content) {
                    row.removeView(content);
                    row.addView(view, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            // The tag is set on every call, so it always matches the position shown, for example 3
            // after the row is reused for item 3.
            row.setTag(position);
            return row;
        }
    }

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open, false to close it. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
