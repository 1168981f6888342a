/*
 * Connects Glide's success callback to an overridable onLoaded hook. The path handed to the
 * constructor is stored and passed back later, so the subclass learns which of its images
 * finished, while both callbacks leave Glide's normal handling in place.
 */
package com.talvevo.lib.widget.mylistener;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A Glide listener for loading one image: onLoaded(path) runs once the image is ready. Glide
 * still shows the image (and the error image on failure) itself.
 */
public class LoadCallback implements RequestListener<Object, GlideDrawable> {

    private String mImagePath;

    public LoadCallback(String imagePath) {
        mImagePath = imagePath;
    }

    /**
     * Empty hook that runs on each onResourceReady call; a subclass overrides it to act on the
     * finished image.
     */
    public void onLoaded(String imagePath) {
    }

    @Override
    public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
                                   boolean isFromMemoryCache, boolean isFirstResource) {
        // The stored constructor path is passed, not the model Glide reports, so the two can
        // differ if the caller loads something else.
        onLoaded(mImagePath);
        return false;
    }
}
