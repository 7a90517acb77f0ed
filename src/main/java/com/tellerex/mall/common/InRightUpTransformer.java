/*
 * Slides ViewPager pages vertically by their height times the offset while fading them, and resets
 * pages more than one position away to no shift and full opacity.
 */
package com.tellerex.mall.common;

import android.support.v4.view.ViewPager;
import android.view.View;

public class InRightUpTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {

        int pageHeight = page.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the top.
            page.setAlpha(1);
            page.setTranslationY(0);
        } else if (position <= 0) { // [-1,0]
            // With a height of 800 and position -0.5 the page moves down 400 at alpha 0.5;
            // position 0.5 below moves it up 400 at alpha 0.5.
            page.setTranslationY(pageHeight * -position);
            page.setAlpha(1 + position);
        } else if (position <= 1) { // (0,1]
            page.setTranslationY(page.getHeight() * -position);
            page.setAlpha(1 - position);

        } else {
            page.setTranslationY(0);
            page.setAlpha(1);

        }
    }

}
