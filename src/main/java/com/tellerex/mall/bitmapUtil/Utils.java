package com.tellerex.mall.bitmapUtil;

import android.content.Context;

import com.leo.base.application.LApplication;

/**
 * 图片工具
 */
public class Utils {

	/** An ImageFetcher backed by the image loader of the context's application. */
	public static ImageFetcher getImageFetcher(Context context) {
		return new ImageFetcher(((LApplication) context.getApplicationContext()).getImageLoader());
	}
}
