package cn.obsaren.energon.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.ui.tab.TabCRMFragment;
import cn.obsaren.energon.ui.tab.TabChatFragment;
import cn.obsaren.energon.ui.tab.TabCloudBpFragment;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.tab.TabMeFragment;
import cn.obsaren.energon.ui.tab.TabNewChatFragment;
import cn.obsaren.energon.ui.tab.TabNewLearningFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/** The tests of jobs 22-27 run as the seed user 张伟, logged in through the login screen. */
public abstract class LoggedInTest extends AppTestBase {

    @Before
    public void logIn() {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.company_name)).setText("demo");
        ((EditText) login.findViewById(R.id.login_email)).setText("zhang@demo.example");
        ((EditText) login.findViewById(R.id.login_psw)).setText("zhang123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
    }

    /**
     * The main tabs as the login opens them, on the Me tab. The tab fragments are singletons that
     * outlive the activity of an earlier test: they are made anew here, and dropped after the test.
     */
    public static TabMainActivity openMeTab() {
        dropTabs();
        TabMainActivity main = launch(TabMainActivity.class, null);
        main.findViewById(R.id.tab_main_btn_more).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @After
    public void dropTabFragments() {
        dropTabs();
    }

    private static void dropTabs() {
        for (Class<?> tab : new Class<?>[]{TabMeFragment.class, TabNewLearningFragment.class, TabCRMFragment.class,
                TabCloudBpFragment.class, TabChatFragment.class, TabNewChatFragment.class}) {
            try {
                Field instance = tab.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The given screen among those the activity started (the tabs start others on their own). */
    public static <T extends Activity> T nextOf(Activity from, Class<T> type) {
        Intent intent;
        while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return launch(type, intent);
            }
        }
        return null;
    }

    /** The visible text view showing exactly this text, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list (the child of its list view) that holds the view. */
    public static View rowOf(View view) {
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView
                || view.getParent() instanceof android.widget.AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
