/*
 * Turns an array into wheel rows, each a centred TextView showing an element's toString(), plus
 * blank rows for padding.
 */
package com.tellerex.mall.ui.custom.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组滚轮适配器
 * One centred line of text per array element (its toString()).
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private Context context;
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A TextView passed in is reused; anything else, null included, gets a fresh one.
        TextView text = textView(convertView);
        text.setText(items[index].toString());
        return text;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView text = textView(convertView);
        // Padding rows use the same TextView style but carry no text.
        text.setText("");
        return text;
    }

    /**
     * The array never changes, so there is nothing to tell an observer.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    private TextView textView(View convertView) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // The size is in scaled pixels, as TextView.setTextSize(float) uses SP units; the colour
        // is opaque dark grey.
        text.setTextSize(16);
        text.setTextColor(0xFF333333);
        return text;
    }
}
