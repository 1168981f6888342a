/*
 * Builds Glide requests into ImageViews with optional rounded corners, placeholder, error image
 * and load listener. The shorter overloads fill in defaults and delegate to loadWithDrawables or
 * loadWithOptions, and loadFromFile does the same for a local path. A null context falls back to
 * the BaseApplication context, and animations are always turned off.
 */
package com.talvevo.lib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.talvevo.lib.base.BaseApplication;
import com.talvevo.lib.widget.mylistener.LoadCallback;

import java.io.File;

public class GlideImageLoader2 {
	public static void load(Context context, ImageView imageView, String url) {
		// Radius 0 means no rounding, and no placeholder or error image is set.
		loadWithPlaceholder(context, imageView, url, 0);
	}

	public static void loadWithPlaceholder(Context context, ImageView imageView, String url, int radius) {
		loadWithDrawables(context, imageView, url, radius, null, null, null);
	}

	public static void loadWithPlaceholderAndError(Context context, ImageView imageView, String url, int radius, int placeholderResourceId, int errorResourceId) {
		loadWithOptions(context, imageView, url, radius, placeholderResourceId, errorResourceId, null);

	}

	/**
	 * Any exception while building or starting the request is swallowed, so callers never see a
	 * failure from setting up the load.
	 */
	public static void loadWithDrawables(Context context, ImageView imageView, String url, int radius, Drawable placeholder, Drawable error, LoadCallback listener) {
		try {
			DrawableTypeRequest de = Glide.with(context == null ? BaseApplication.getContext() : context).load(url);
			if (radius != 0) {
				de.transform(new BitmapTransformation[]{new RoundedCornersTransformation(context, radius) });
			}
			if (placeholder != null) {
				de.placeholder(placeholder);
			}
			if (error != null) {
				de.error(error);
			}

			if (listener != null) {
				de.listener(listener);
			}

			de.dontAnimate().into(imageView);
		} catch (Exception e) {}
	}

	public static void loadWithOptions(Context context, ImageView imageView, String url, int radius, int placeholderResourceId, int errorResourceId, LoadCallback listener) {
		try {
			DrawableTypeRequest de = Glide.with(context == null ? BaseApplication.getContext() : context).load(url);
			if (radius != 0) {
				de.transform(new BitmapTransformation[]{new RoundedCornersTransformation(context, radius) });
			}
			// Resource id 0 stands for no image, which is why only non-zero ids are applied.
			if (placeholderResourceId != 0) {
				de.placeholder(placeholderResourceId);
			}
			if (errorResourceId != 0) {
				de.error(errorResourceId);
			}

			if (listener != null) {
				de.listener(listener);
			}

			de.dontAnimate().into(imageView);
		} catch (Exception e) {}
	}

	/**
	 * Unlike the URL variants this one has no try/catch, so setup exceptions reach the caller; the
	 * path is wrapped in a File so Glide reads it from disk.
	 */
	public static void loadFromFile(Context context, ImageView imageView, String filePath, int radius, int placeholderResourceId, int errorResourceId, LoadCallback listener) {
		DrawableTypeRequest de = Glide.with(context == null ? BaseApplication.getContext() : context)
				.load(new File(filePath));
		if (radius != 0) {
			de.transform(new BitmapTransformation[]{new RoundedCornersTransformation(context, radius) });
		}
		if (placeholderResourceId != 0) {
			de.placeholder(placeholderResourceId);
		}
		if (errorResourceId != 0) {
			de.error(errorResourceId);
		}

		if (listener != null) {
			de.listener(listener);
		}

		de.dontAnimate().into(imageView);
	}
}
