package com.talvevo.lib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.d_2;
import com.bumptech.glide.g_2;
import com.talvevo.lib.base.BaseApplication;
import com.talvevo.lib.widget.mylistener.LoadCallback;

import java.io.File;

public class GlideImageLoader2 {
	public static void load(Context context, ImageView imageView, String url) {
		loadWithPlaceholder(context, imageView, url, 0);
	}

	public static void loadWithPlaceholder(Context context, ImageView imageView, String url, int radius) {
		loadWithDrawables(context, imageView, url, radius, null, null, null);
	}

	public static void loadWithPlaceholderAndError(Context context, ImageView imageView, String url, int radius, int placeholderResourceId, int errorResourceId) {
		loadWithOptions(context, imageView, url, radius, placeholderResourceId, errorResourceId, null);

	}

	public static void loadWithDrawables(Context context, ImageView imageView, String url, int radius, Drawable placeholder, Drawable error, LoadCallback listener) {
		try {
			d_2 de = g_2.b(context == null ? BaseApplication.getContext() : context).a(url);
			if (radius != 0) {
				de.a(new com.bumptech.glide.load.resource.bitmap.d_2[]{new RoundedCornersTransformation(context, radius) });
			}
			if (placeholder != null) {
				de.a(placeholder);
			}
			if (error != null) {
				de.b(error);
			}

			if (listener != null) {
				de.a(listener);
			}

			de.d().a(imageView);
		} catch (Exception e) {}
	}

	public static void loadWithOptions(Context context, ImageView imageView, String url, int radius, int placeholderResourceId, int errorResourceId, LoadCallback listener) {
		try {
			d_2 de = g_2.b(context == null ? BaseApplication.getContext() : context).a(url);
			if (radius != 0) {
				de.a(new com.bumptech.glide.load.resource.bitmap.d_2[]{new RoundedCornersTransformation(context, radius) });
			}
			if (placeholderResourceId != 0) {
				de.a(placeholderResourceId);
			}
			if (errorResourceId != 0) {
				de.b(errorResourceId);
			}

			if (listener != null) {
				de.a(listener);
			}

			de.d().a(imageView);
		} catch (Exception e) {}
	}

	public static void loadFromFile(Context context, ImageView imageView, String filePath, int radius, int placeholderResourceId, int errorResourceId, LoadCallback listener) {
		d_2 de = g_2.b(context == null ? BaseApplication.getContext() : context)
				.a(new File(filePath));
		if (radius != 0) {
			de.a(new com.bumptech.glide.load.resource.bitmap.d_2[]{new RoundedCornersTransformation(context, radius) });
		}
		if (placeholderResourceId != 0) {
			de.a(placeholderResourceId);
		}
		if (errorResourceId != 0) {
			de.b(errorResourceId);
		}

		if (listener != null) {
			de.a(listener);
		}

		de.d().a(imageView);
	}
}
