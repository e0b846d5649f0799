/*
 * Stand-in for xUtils' com.lidroid.xutils.BitmapUtils, which is not served by any repository.
 * It has only the members the app calls (the constructor, the three configDefault... setters and
 * display) and hands the loading and caching on to Universal Image Loader 1.9.5.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

public class BitmapUtils {

	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	public BitmapUtils(Context context) {
		// xUtils works on its own; Universal Image Loader must be initialised once before use.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	/**
	 * Shows the image at uri in the container: in an ImageView as its image, in any other view as
	 * its background. An empty uri shows the load-failed image, as xUtils does.
	 */
	public <T extends View> void display(T container, String uri) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageOnFail(loadFailedImage)
				.showImageForEmptyUri(loadFailedImage)
				.bitmapConfig(bitmapConfig)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		if (container instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) container, options);
		} else {
			ImageLoader.getInstance().displayImage(uri, new ViewAware(container) {
				@Override
				protected void setImageDrawableInto(Drawable drawable, View view) {
					view.setBackgroundDrawable(drawable);
				}

				@Override
				protected void setImageBitmapInto(Bitmap bitmap, View view) {
					view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
				}
			}, options);
		}
	}
}
