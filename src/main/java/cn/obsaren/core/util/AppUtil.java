/*
 * Tracks open activities in one static stack so that the newest one, every one of a class, or all
 * of them can be finished from code that holds no reference to them, and so the process can then
 * be ended. The singleton only gives access; the stack itself is static and shared by all callers.
 * Activities must be added when created and removed when destroyed for the stack to match what is
 * open.
 */
package cn.obsaren.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the open activities in a stack (base activities add themselves when created and leave
 * when destroyed), so any of them, or all, can be finished from anywhere.
 */
public class AppUtil {
    /**
     * The order of addition matters: the last element is the newest, and finishActivity() takes
     * that one.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    private static AppUtil instance;

    private AppUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static AppUtil getAppManager() {
        if (instance == null) {
            instance = new AppUtil();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removal goes by equals; an activity that is not in the stack leaves it unchanged.
        activityStack.remove(activity);
    }

    /**
     * Finishes the activity added last.
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * Removal comes before finish, so the stack drops the activity even if its own destroy
     * callback never calls removeActivity. A null activity is ignored, and one already finishing
     * is only removed.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every open activity of the given class.
     */
    public void finishActivity(Class<?> cls) {
        // Removing through the iterator drops matching entries during the walk without a
        // ConcurrentModificationException. The match uses the exact class, so subclasses of cls
        // stay open.
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The stack is cleared once, after the loop, so the loop walks an unchanged stack.
        activityStack.clear();
    }

    /**
     * Finishes all activities and ends the process.
     */
    public void AppExit(Context context) {
        finishAllActivity();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // finishAllActivity has already asked every tracked activity to finish and emptied the
        // stack; background processes of this package are then ended before System.exit stops this
        // one.
        am.killBackgroundProcesses(context.getPackageName());
        System.exit(0);
    }
}
