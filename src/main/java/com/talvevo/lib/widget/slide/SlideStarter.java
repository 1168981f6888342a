/*
 * Starts activities with a slide-in from the right when the caller is an Activity, and with no
 * custom animation otherwise.
 */
package com.talvevo.lib.widget.slide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvevo.lib.R;

/**
 * Starts an activity sliding in from the right.
 */
public class SlideStarter {

    public static void start(Context context, Intent intent) {
        if (context instanceof Activity) {
            // The transition has to follow the start call; exit animation 0 leaves the current
            // screen unanimated.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.in_from_right, 0);
        } else {
            // A context that is not an Activity has no task to start into, so the new task flag is
            // required.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The context must be an Activity, which gets the result.
     */
    public static void startForResult(Context context, Intent intent, int requestCode) {
        // Any other context throws ClassCastException here.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.in_from_right, 0);
    }
}
