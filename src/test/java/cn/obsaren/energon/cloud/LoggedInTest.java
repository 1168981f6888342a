/*
 * Base for tests that need a logged-in session. Before each test, logIn fills the login form from
 * account(), submits it and waits until the login screen has started its next screen. Subclasses
 * override account() to log in as another seed user. The static helpers open the Me tab, pick a
 * started screen of a given class, find visible text and find the list row that holds it; other
 * job tests share them.
 */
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
import cn.obsaren.energon.ui.tab.TabMainActivity;

import org.junit.Before;
import org.robolectric.Shadows;

/** The tests of jobs 22-27 run as the seed user 张伟 (or the account a test names), logged in through the login screen. */
public abstract class LoggedInTest extends AppTestBase {

    /** Company code, e-mail and password of the user the test logs in as. */
    protected String[] account() {
        return new String[]{"demo", "zhang@demo.example", "zhang123"};
    }

    @Before
    public void logIn() {
        // account() is called once per field, so an override must return the same values each
        // time.
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.company_name)).setText(account()[0]);
        ((EditText) login.findViewById(R.id.login_email)).setText(account()[1]);
        ((EditText) login.findViewById(R.id.login_psw)).setText(account()[2]);
        login.findViewById(R.id.btn_login).performClick();
        // peek only checks that a start is queued without taking it. The started screen is not
        // launched; tests open the screens they need themselves.
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
    }

    /**
     * The main tabs as the login opens them, on the Me tab. The tab fragments are singletons that
     * outlive the activity of an earlier test: they are made anew here, and dropped after the test.
     */
    public static TabMainActivity openMeTab() {
        resetTabs();
        TabMainActivity main = launch(TabMainActivity.class, null);
        main.findViewById(R.id.tab_main_btn_more).performClick();
        // Idling the main looper runs the work the tab click posted, so the Me tab's views exist
        // when the activity is returned.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The given screen among those the activity started (the tabs start others on their own). */
    public static <T extends Activity> T nextOf(Activity from, Class<T> type) {
        Intent intent;
        // Takes started intents in order, dropping those without a component and those of other
        // classes. Once the queue is empty it returns null, and everything it dropped stays
        // consumed.
        while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return launch(type, intent);
            }
        }
        return null;
    }

    /** The visible text view showing exactly this text, or null. */
    public static TextView findText(View view, String text) {
        // An invisible view hides its whole subtree, so the search stops there. A match needs the
        // exact text; a string that only contains it does not count.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // String.valueOf turns a null text into "null", so the comparison itself never throws.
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
        // Climbs parents until the parent is a RecyclerView or AbsListView, and returns the child
        // directly under the list. A view outside any list climbs past the root and fails with an
        // exception.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView
                || view.getParent() instanceof android.widget.AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
