/*
 * Shows one line from a list of texts at a time, fading to the next on each next() call, and
 * reports the shown position on click. mPosition is the index of the text on screen and wraps
 * round the list.
 */
package com.tellerex.mall.uiModify.advtextswitcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播的公告文字: 一次显示一条, next() 换下一条 (由 Switcher 定时调用), 点击时回调当前条目的位置。
 */
public class AdvTextSwitcher extends TextSwitcher {

    public interface Callback {
        void onItemClick(int position);
    }

    private List<String> mTexts = new ArrayList<String>();
    private int mPosition;
    private Callback mCallback;

    public AdvTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TextSwitcher asks this factory for its two views and alternates between them.
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setSingleLine();
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setTextColor(0xff333333);
                return text;
            }
        });
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null && !mTexts.isEmpty()) {
                    mCallback.onItemClick(mPosition);
                }
            }
        });
    }

    /** 换一组文字, 从第一条开始显示 */
    public void setTexts(List<String> texts) {
        mTexts = texts;
        mPosition = 0;
        if (!texts.isEmpty()) {
            // setCurrentText shows the first text without the fade; an empty list leaves the old
            // text on screen.
            setCurrentText(texts.get(0));
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void next() {
        if (!mTexts.isEmpty()) {
            // Wraps round: with three texts the positions go 0, 1, 2, 0.
            mPosition = (mPosition + 1) % mTexts.size();
            // setText animates with the fade animations set in the constructor.
            setText(mTexts.get(mPosition));
        }
    }
}
