package cn.obsaren.energon;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obsaren.core.api.Api;
import cn.obsaren.core.api.UploadApi;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.global.TestMyApplication;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.ui.tab.TabCRMFragment;
import cn.obsaren.energon.ui.tab.TabChatFragment;
import cn.obsaren.energon.ui.tab.TabCloudBpFragment;
import cn.obsaren.energon.ui.tab.TabMeFragment;
import cn.obsaren.energon.ui.tab.TabNewChatFragment;
import cn.obsaren.energon.ui.tab.TabNewLearningFragment;

import com.talvevo.lib.util.ClickThrottle;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * Starts the backend stand-in once on a free port, points the app at it before each test, and
 * gives the tests a way to let the app's background requests come back to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public abstract class AppTestBase {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        // The server is kept for all test classes in the JVM; later classes reuse it, and the
        // reset before each test clears its data.
        if (backend == null) {
            backend = BackendServer.start(0);
        }
    }

    /**
     * This holds the handler in place before the test, which restoreUncaughtHandler puts back.
     */
    private Thread.UncaughtExceptionHandler uncaughtHandler;

    /** The app's CrashHandler, installed at login, ends the process: the JVM's own comes back. */
    @After
    public void restoreUncaughtHandler() {
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

    @Before
    public void pointAppAtBackend() throws Exception {
        // The handler is saved before anything in the test can log in and replace it.
        uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Each test starts from the seed data, so changes such as added agendas do not carry over.
        backend.reset();
        // The hosts are set before each test because the backend URL is only known once
        // startBackend has run.
        pointAt(backend.url());
        // Static caches outlive the application that Robolectric makes anew for each test.
        for (String name : new String[]{"dbUtils", "cachedUserId"}) {
            // These fields are private and static, so reflection is needed to null them and keep
            // an earlier test's values from being met again.
            Field field = MyApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field prefs = PrefsUtil2.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // a tap time from another test's clock would make every tap here look rapid
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // 0 means no earlier tap at all.
        lastClick.set(null, 0L);
        resetTabs();
    }

    /** The tab fragments are kept in statics: a later main screen must make its own. */
    public static void resetTabs() {
        // Each listed fragment class keeps its instance in a static field named "instance".
        for (Class<?> tab : new Class<?>[]{TabChatFragment.class, TabNewChatFragment.class, TabNewLearningFragment.class,
                TabCRMFragment.class, TabCloudBpFragment.class, TabMeFragment.class}) {
            try {
                Field instance = tab.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                // A missing or renamed field fails the test at once instead of leaving an old
                // fragment in place.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The setting that points the app at a server: its hosts (ending in "/" like the app's own), the
     * Retrofit base URL and the file server.
     */
    public static void pointAt(String url) {
        // Every host gets a trailing "/", except FileRequest.fileHost, which gets the bare URL.
        ApiConfig.liveHost = url + "/";
        ApiConfig.devHost = url + "/";
        ApiConfig.currentHost = url + "/";
        ApiConfig.setHost(url + "/");
        Api.BASE_URL = url + "/";
        FileRequest.fileHost = url;
        UploadApi.FILE_URL = url + "/";
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is checked only between polls, so a condition that itself blocks can run
        // past it.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idle runs everything already queued on the main looper, such as results posted back
            // by background threads, and the 20 ms sleep gives those threads time to post more. At
            // that rate the thirty-second limit allows roughly 1500 polls.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity through create, start, post-create, resume and becoming
        // visible, so its views are ready for clicks.
        return controller.setup().get();
    }

    /** The activity the given one started last, launched, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the one started after it.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // An intent for another class is still consumed and lost; callers polling with waitFor
        // rely on the wanted one arriving later.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            return null;
        }
        // The recorded intent is passed on so its extras reach the new activity.
        return launch(type, intent);
    }

    /** The text a person sees on the screen, one visible text view a line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // INVISIBLE and GONE views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts extend TextView, so their labels and typed text are listed as
        // well.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
