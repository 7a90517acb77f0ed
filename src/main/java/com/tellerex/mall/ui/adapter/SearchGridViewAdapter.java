/*
 * Shows each keyword in a grid cell and makes a tap on its text search for it. The tap writes the
 * keyword into the search box passed in, then clicks the hosting activity's search_btn from code,
 * so the search page's own button handler does the search. The context passed in must be that
 * Activity, since it is cast to one.
 */
package com.tellerex.mall.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.tellerex.mall.R;

import java.util.List;

/**
 * 搜索页的热门/历史关键字: 点一个关键字, 把它填进搜索框并按下搜索页的搜索键,
 * so it is searched (and kept in the history) like a typed keyword.
 */
public class SearchGridViewAdapter extends LBaseAdapter<String> {

    private Context mContext;
    private EditText mSearchBox;

    public SearchGridViewAdapter(Context context, List<String> keywords, EditText searchBox) {
        super(context, keywords);
        mContext = context;
        mSearchBox = searchBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_grid_item, parent, false);
        }
        final String keyword = getItem(position);
        TextView text = (TextView) convertView.findViewById(R.id.search_keyword);
        text.setText(keyword);
        // A fresh listener is set on every getView call, so a reused cell searches the keyword it
        // shows now, not the one it showed before.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBox.setText(keyword);
                ((Activity) mContext).findViewById(R.id.search_btn).performClick();
            }
        });
        return convertView;
    }
}
