/*
 * Drives automatic page rotation of the index fragment's view pager. Each MSG_UPDATE_IMAGE
 * advances one page and posts itself again after MSG_DELAY, while the other messages pause, resume
 * or resync the tracked page. Every handled message first clears pending MSG_UPDATE_IMAGE
 * messages, so MSG_KEEP_SILENT pauses rotation by simply not posting another one. The fragment is
 * held weakly, so messages that arrive after it is gone are dropped.
 */
package com.tellerex.mall.handler;

import android.os.Handler;
import android.os.Message;

import com.tellerex.mall.ui.fragment.IndexFragment;

import java.lang.ref.WeakReference;

public class ViewPagerImageHandler extends Handler {
	public final static long MSG_DELAY = 5000;
	public final static int MSG_UPDATE_IMAGE = 1;
	public final static int MSG_KEEP_SILENT = 2;
	public final static int MSG_BREAK_SILENT = 3;
	public final static int MSG_PAGE_CHANGED = 4;
	private WeakReference<IndexFragment> weakReference;
	private int currentItem = 0;
	public ViewPagerImageHandler(WeakReference<IndexFragment> weakReference){
		this.weakReference = weakReference;
	}
	public int getCurrentItem() {
		return currentItem;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		IndexFragment indexFragment = weakReference.get();
		
		if (indexFragment != null) {
			if(indexFragment.handler.hasMessages(MSG_UPDATE_IMAGE)){
				indexFragment.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// Wraps to the first page when the adapter's pages end (two images or fewer).
				currentItem = (currentItem + 1) % indexFragment.mViewPager.getAdapter().getCount();
				indexFragment.mViewPager.setCurrentItem(currentItem);
				indexFragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_KEEP_SILENT:
				break;
			case MSG_BREAK_SILENT:
				indexFragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// arg1 carries the page the user moved to, so the next automatic step continues
				// from there.
				currentItem = msg.arg1;
				break;
			default:
				break;
			}
		}
	}
}
