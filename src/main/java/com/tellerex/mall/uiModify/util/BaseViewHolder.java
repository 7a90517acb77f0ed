/*
 * Only passes the row view on to RecyclerView.ViewHolder and adds no state or behaviour of its
 * own.
 */
package com.tellerex.mall.uiModify.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * MBaseAdapter 的 ViewHolder 基类, 子类自己保存各控件。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
