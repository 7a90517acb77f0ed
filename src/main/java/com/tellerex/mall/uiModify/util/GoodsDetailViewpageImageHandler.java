/*
 * Advances the image pager of a weakly held ModifyGoodsDetailActivity every MSG_DELAY
 * milliseconds. Each MSG_UPDATE_IMAGE moves to the next page and queues another update on the
 * activity's handler, MSG_BREAK_SILENT restarts that chain, and MSG_PAGE_CHANGED syncs currentItem
 * with a page the user swiped to. Every message first drops pending updates, so MSG_KEEP_SILENT,
 * which has no case, stops the carousel.
 */
package com.tellerex.mall.uiModify.util;

import android.os.Handler;
import android.os.Message;

import com.tellerex.mall.uiModify.activity.ModifyGoodsDetailActivity;

import java.lang.ref.WeakReference;

public class GoodsDetailViewpageImageHandler extends Handler {

    /**
     * 请求更新显示的View。
     */
    public static final int MSG_UPDATE_IMAGE  = 1;
    /**
     * 请求暂停轮播。
     */
    public static final int MSG_KEEP_SILENT   = 2;
    /**
     * 请求恢复轮播。
     */
    public static final int MSG_BREAK_SILENT  = 3;
    /**
     * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
     * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
     * 则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题。
     */
    public static final int MSG_PAGE_CHANGED  = 4;

    // 发送消息的时间间隔
    public static final long MSG_DELAY = 3000;


    /**
     * Weak so a queued delayed message does not keep the activity alive; messages arriving after
     * it is collected are ignored.
     */
    private WeakReference<ModifyGoodsDetailActivity> weakReference;
    private int currentItem = 0; // 当前页面

    public GoodsDetailViewpageImageHandler(WeakReference<ModifyGoodsDetailActivity> wk) {
        weakReference = wk;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        ModifyGoodsDetailActivity mainActivity = weakReference.get();
        if (mainActivity != null) {
            // Clearing first leaves at most one update pending, so a restart never stacks a second
            // timer.
            if (mainActivity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
                mainActivity.handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                // Example with 4 pages: currentItem 3 gives (3 + 1) % 4 = 0, back to the first
                // page.
                case MSG_UPDATE_IMAGE:
                    // Wraps to the first page when the adapter's pages end (two images or fewer).
                    currentItem = (currentItem + 1) % mainActivity.viewpager.getAdapter().getCount();
                    mainActivity.viewpager.setCurrentItem(currentItem);
                    // 准备下次播放
                    mainActivity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_BREAK_SILENT:
                    mainActivity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // 记录当前的页号，避免播放的时候页面显示不正确。
                    currentItem = msg.arg1;
                    break;
            }
        }
    }

}
