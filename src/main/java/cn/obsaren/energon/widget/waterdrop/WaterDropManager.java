/*
 * Shares one overlay per attached activity: attach must run before any drag, startDrag adds the
 * overlay and starts it at the dot, updateDrag moves it, and endDrag reads the result and removes
 * it.
 */
package cn.obsaren.energon.widget.waterdrop;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Lets a WaterDrop be dragged over the whole window of the activity attached last: the drag is
 * drawn by a DragController laid over the window's decor view for the time of the drag.
 */
public class WaterDropManager {

    private static WaterDropManager instance;

    private ViewGroup mDecorView;
    private DragController mController;
    private final int[] location = new int[2];

    public static synchronized WaterDropManager getInstance() {
        if (instance == null) {
            instance = new WaterDropManager();
        }
        return instance;
    }

    public void attach(Activity activity) {
        mDecorView = (ViewGroup) activity.getWindow().getDecorView();
        mController = new DragController(activity);
    }

    void startDrag(WaterDrop drop) {
        mDecorView.addView(mController, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        drop.getLocationOnScreen(location);
        float centerX = location[0] + drop.getWidth() / 2f;
        float centerY = location[1] + drop.getHeight() / 2f;
        // The same array first holds the dot's screen position, then the decor view's; the dot's
        // center is computed before it is overwritten. Example: a 20×20 dot at (100, 300) with the
        // decor at (0, 50) gives start(110, 260, 10).
        mDecorView.getLocationOnScreen(location);
        mController.start(centerX - location[0], centerY - location[1], Math.min(drop.getWidth(), drop.getHeight()) / 2f);
    }

    void updateDrag(float rawX, float rawY) {
        mDecorView.getLocationOnScreen(location);
        mController.move(rawX - location[0], rawY - location[1]);
    }

    /**
     * Ends the drag; returns true when the drop was pulled off.
     */
    boolean endDrag() {
        boolean complete = mController.isComplete();
        // Each startDrag needs its endDrag before the next one, since the single controller view
        // can only be added to a parent once.
        mDecorView.removeView(mController);
        return complete;
    }
}
