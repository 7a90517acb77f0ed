/*
 * Draws a rounded bar whose filled part is shownProgress/maxProgress of its width, with an
 * optional label showing the unfilled count. Each setter stores its value and calls invalidate so
 * onDraw repaints. setCurProgress keeps the target in curProgress at once, and a ValueAnimator
 * moves shownProgress up to it frame by frame.
 */
package com.tellerex.mall.uiModify.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角进度条（秒杀）：按 当前值/最大值 画出进度，进度从 0 动画增长到当前值；
 * 显示描述时在条上写 描述 + 未填满的数量（如 "剩余 12"）。
 */
public class CustomProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String progressDesc = "";
    private boolean isShowDesc = true;
    private int maxProgress = 100;
    private int curProgress;
    /**
     * The value the fill is drawn at, which follows the animation, while curProgress already holds
     * the final value.
     */
    private float shownProgress;
    private int progressColor = Color.RED;
    private int defaultBackColor = Color.LTGRAY;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 11 sp is turned into pixels with the font scale, so the label follows the user's font
        // size setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgressDesc(String desc) {
        progressDesc = desc;
        invalidate();
    }

    public void setIsShowDesc(boolean isShowDesc) {
        this.isShowDesc = isShowDesc;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setDefaultBackColor(String color) {
        defaultBackColor = Color.parseColor(color);
        invalidate();
    }

    /** Grows the bar from 0 to progress over animationMs milliseconds. */
    public void setCurProgress(int progress, long animationMs) {
        curProgress = progress;
        ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
        animator.setDuration(animationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as the corner radius makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(defaultBackColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (maxProgress > 0 && shownProgress > 0) {
            // Example: width 300, shown 25 and max 100 give right = 75; the min keeps the fill at
            // full width when progress passes the maximum.
            rect.right = getWidth() * Math.min(shownProgress / maxProgress, 1f);
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        if (isShowDesc) {
            // Uses curProgress rather than the animated value, so the count is final from the
            // first frame: max 100, cur 88 and desc "剩余" show "剩余 12".
            String text = progressDesc + " " + (maxProgress - curProgress);
            paint.setColor(Color.DKGRAY);
            // Starting at x = radius keeps the text clear of the rounded end; subtracting half of
            // descent + ascent (ascent is negative) puts the text's middle on the bar's centre
            // line.
            canvas.drawText(text, radius, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
