package com.tellerex.mall.ui.custom.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies views for a wheel: one view per item index, with an optional reused view passed back
 * in. Empty views pad the space before the first item and after the last. Registered observers let
 * the wheel redraw when the underlying data changes.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from an XML
     * layout file. When the View is inflated, the parent View (GridView,
     * ListView...) will apply layout parameters defined in the cell's root
     * layout (defined in the wheel_text_item.xml file).
     *
     * @param index
     *            the item index
     * @param convertView
     *            the old view to reuse if possible. Note: You should check that
     *            this view is non-null and of an appropriate type before using.
     *            If it is not possible to convert this view to display the
     *            correct data, this method can create a new view.
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the wheel item View.
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View that displays an empty wheel item placed before the first or
     * after the last wheel item.
     *
     * @param convertView
     *            the old view to reuse if possible. Note: You should check that
     *            this view is non-null and of an appropriate type before using.
     *            If it is not possible to convert this view to display the
     *            correct data, this method can create a new view.
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the empty View.
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     *
     * @param observer
     *            the observer to be registered.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter.
     *
     * @param observer
     *            the observer to be unregistered.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}
