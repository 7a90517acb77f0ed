package com.tellerex.mall.ui.custom.timewhell;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tellerex.mall.ui.MApplication;

/**
 * 窗口尺寸工具
 * Keeps the screen's scale against the 720 px design width and its rotation; they are computed
 * again when the configuration changes.
 */
public class WindowUtil {

    private static final float DESIGN_WIDTH = 720f;
    private static float scaleRatio = 1f;
    private static int windowRotation;

    public static void computeScaleRatio() {
        DisplayMetrics metrics = MApplication.get().getResources().getDisplayMetrics();
        scaleRatio = Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
    }

    public static void computeWindowRotation() {
        WindowManager wm = (WindowManager) MApplication.get().getSystemService(Context.WINDOW_SERVICE);
        windowRotation = wm.getDefaultDisplay().getRotation();
    }
}
