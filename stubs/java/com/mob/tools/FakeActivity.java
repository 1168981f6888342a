package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MobTools' FakeActivity (ShareSDK's page base): a page object that show() opens in
 * a MobUIShell activity, which hands it its lifecycle.
 */
public class FakeActivity {

    static final String EXTRA_LAUNCH_KEY = "launch_time";
    static final Map<String, FakeActivity> launching = new HashMap<>();
    private static int launchCount;

    protected Activity activity;

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public void onCreate() {
    }

    /** Returning true keeps the page open when it is asked to finish. */
    public boolean onFinish() {
        return false;
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    public void show(Context context, Intent intent) {
        Intent i = intent == null ? new Intent() : intent;
        String key = System.currentTimeMillis() + "_" + (launchCount++);
        launching.put(key, this);
        i.setClass(context, MobUIShell.class);
        i.putExtra(EXTRA_LAUNCH_KEY, key);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }
}
