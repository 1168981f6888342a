/*
 * Keeps the context and image list given at construction; NineGridView reads the list through
 * getImageInfo and calls onImageItemClick on a tap. The click builds one URL per image, preferring
 * the full-size one, and starts the pager screen by class name with the URL array and the tapped
 * index as extras.
 */
package cn.obsaren.energon.reslib.widget.ninegrid.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.obsaren.energon.reslib.widget.ninegrid.NineGridImageInfo;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridView;

import java.util.List;

/**
 * Feeds a NineGridView; a tapped image opens the app's image pager on the full-size images,
 * starting at the one tapped.
 */
public class NineGridPreviewAdapter {

    /**
     * The pager screen lives in the app, so it is named rather than referenced.
     */
    private static final String PREVIEW_ACTIVITY = "cn.obsaren.energon.ui.common.ImagePagerActivity";

    /**
     * Protected; onImageItemClick does not read it and uses its own context argument.
     */
    protected Context context;
    private List<NineGridImageInfo> imageInfo;

    public NineGridPreviewAdapter(Context context, List<NineGridImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    public List<NineGridImageInfo> getImageInfo() {
        return imageInfo;
    }

    public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<NineGridImageInfo> imageInfo) {
        // Every entry gets a URL, the full-size one when set and the thumbnail otherwise; an entry
        // with neither puts null in the array.
        String[] paths = new String[imageInfo.size()];
        for (int i = 0; i < paths.length; i++) {
            NineGridImageInfo info = imageInfo.get(i);
            paths[i] = info.getBigImageUrl() != null ? info.getBigImageUrl() : info.getThumbnailUrl();
        }
        Intent intent = new Intent();
        // setClassName resolves the screen in the given context's package, so that app's manifest
        // must declare it.
        intent.setClassName(context, PREVIEW_ACTIVITY);
        // The extra keys selectAllPath and showIndex must match the names the pager screen reads.
        intent.putExtra("selectAllPath", paths);
        intent.putExtra("showIndex", index);
        // A context that is not an activity, such as the application context, can only start an
        // activity with FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
