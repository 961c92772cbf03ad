/*
 * Builds display-option objects, keeps them in static fields, and hands each request to the
 * imageLoader held by the FileCacheManager singleton after rewriting its URL with
 * UrlUtil.formatUrl.
 */
package com.zallarix.lib.showlargeimage.loader;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.d.a.b.a.d;
import com.d.a.b.c_2;
import com.d.a.b.f.a_2;
import com.d.a.b.f.b_2;
import com.zallarix.lib.cache.FileCacheManager;
import com.zallarix.lib.util.UrlUtil;

public class LargeImageLoader {
	
	/**
	 * Built on the first getThumbnailOptions call and returned unchanged from then on.
	 */
	private static c_2 thumbnailOptions;
	/**
	 * Keyed only by the stub argument, so each stub value maps to one options object.
	 */
	private static final SparseArray<c_2> optionsCache = new SparseArray<c_2>();
	private static c_2.a_2 createOptionsBuilder() {
		c_2.a_2 builder = new c_2.a_2();
		builder.a(true);
		builder.b(true);
		builder.c(true);
		
		builder.a(Bitmap.Config.RGB_565);
		builder.a(d.EXACTLY);
		return builder;
	}
	
	private static c_2 getThumbnailOptions(int resid) {
		if (thumbnailOptions == null) {
			// Only the resid of the first call is used, and later values are ignored.
			thumbnailOptions = createOptionsBuilder().d(1).e(resid).a();
		}
		return thumbnailOptions;
	}
	private static c_2 getCachedOptions(int resid, int stub) {
		// A later call with the same stub but another resid gets the first options;
		// getCachedOptions(5, 0) then (7, 0) both return options built with resid 5.
		c_2 opt = optionsCache.get(stub);
		if (opt == null) {
			opt = createOptionsBuilder().d(resid).b(stub).c(stub).a(stub)
					.a();
			optionsCache.put(stub, opt);
		}
		return opt;
	}
	
	public static void display(String url, ImageView imageView, int isRound, a_2 listener, b_2 progressListener) {
		display(url, imageView, isRound, listener, progressListener,0);
	}

	public static void display(String url, ImageView imageView, int isRound, a_2 listener, b_2 progressListener, int resid) {
		url = UrlUtil.formatUrl(url,resid);
		
		// isRound is passed as the stub, so it becomes the options cache key.
		FileCacheManager.getInstance().imageLoader.a(url, null, imageView, getCachedOptions(resid, isRound), listener, progressListener);
	}
	public static void displayInto(String url, com.d.a.b.a.e imageSize, int isRound, a_2 listener, b_2 progressListener) {
		c_2 opt = getThumbnailOptions(1);
		FileCacheManager.getInstance().imageLoader.a(UrlUtil.formatUrl(url,1), null, imageSize, opt, listener, progressListener);
	}

}
