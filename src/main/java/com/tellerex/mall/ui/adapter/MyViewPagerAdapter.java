package com.tellerex.mall.ui.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图适配器 (首页广告、商品详情图片)。
 * With more than two views the pages never end: page n shows view n % size, so the carousel
 * handlers can keep counting up. Two views can't: the pager keeps the pages on both sides of the
 * current one, and both would need the same view. A tap on view i sends what=0, arg1=i to
 * clickHandler.
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private List<View> mViews;

    public MyViewPagerAdapter(List<View> views, final Handler clickHandler) {
        mViews = views;
        for (int i = 0; i < views.size(); i++) {
            final int index = i;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.obtainMessage(0, index, 0).sendToTarget();
                }
            });
        }
    }

    @Override
    public int getCount() {
        return mViews.size() > 2 ? Integer.MAX_VALUE : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view serves every page n with the same n % size, so it may still sit on another page.
        View view = mViews.get(position % mViews.size());
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Left in place: the same view may already show a newer page, and instantiateItem moves it.
    }
}
