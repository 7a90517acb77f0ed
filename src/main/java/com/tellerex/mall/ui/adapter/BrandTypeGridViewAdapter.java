/*
 * Reuses the parent grid adapter unchanged and passes the same list as both of its list arguments.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;

import com.tellerex.mall.bean.BrandTypeBean;

import java.util.List;

/**
 * 品牌分类展开后的子分类格子：与 NewBrandTypeGridAdapter 相同，只有一份数据（没有 更多/收起）。
 */
public class BrandTypeGridViewAdapter extends NewBrandTypeGridAdapter {

    public BrandTypeGridViewAdapter(Context context, List<BrandTypeBean> list) {
        super(context, list, list);
    }
}
