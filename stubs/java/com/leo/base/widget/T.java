// Stand-in for the com.leo.base app framework (not served anywhere): a short toast from anywhere.
package com.leo.base.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.leo.base.application.LApplication;

public class T {

    public static void ss(final String text) {
        Runnable show = new Runnable() {
            public void run() {
                Toast.makeText(LApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
