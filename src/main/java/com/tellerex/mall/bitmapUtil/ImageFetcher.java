package com.tellerex.mall.bitmapUtil;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载
 * Loads a picture from its URL into an ImageView through the app's image loader.
 */
public class ImageFetcher {

	private final ImageLoader mImageLoader;

	public ImageFetcher(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public void loadImage(String url, ImageView imageView) {
		mImageLoader.displayImage(url, imageView);
	}
}
