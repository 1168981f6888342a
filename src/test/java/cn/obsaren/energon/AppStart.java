/*
 * Scripted run-through that drives the app under Robolectric from LoadingActivity to the main tabs
 * and prints the visible text of each screen. Each step passes the screen that just started an
 * intent to next, which launches the following activity. The login step is asynchronous, so
 * waitFor pumps the main looper until the main tabs have been started.
 */
package cn.obsaren.energon;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.widget.EditText;

import cn.obsaren.energon.ui.loading.LoadingActivity;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.ui.login.RunActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The start: runs the app as a user does, from LoadingActivity through the first-run guide to
 * the login screen, logs in with the seed user of the backend stand-in and prints what each screen
 * shows. README's start command runs it (`mvn -B test -Dtest=AppStart`); the normal test run
 * leaves it out. -Dcode, -Demail and -Dpassword log in as someone else.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        // This is printed first so the output shows which local port the app's requests went to.
        System.out.println("backend stand-in at " + backend.url());
        LoadingActivity loading = launch(LoadingActivity.class, null);
        show(loading);
        // next returns null if LoadingActivity started anything else, and show would then fail on
        // it.
        RunActivity run = next(loading, RunActivity.class);
        show(run);
        ((ViewPager) run.findViewById(R.id.viewPager)).setCurrentItem(4);
        // The guide is printed again after jumping to page index 4, where the run then taps the
        // login button.
        show(run);
        run.findViewById(R.id.login).performClick();
        LoginActivity login = next(run, LoginActivity.class);
        show(login);
        ((EditText) login.findViewById(R.id.company_name)).setText(System.getProperty("code", "demo"));
        ((EditText) login.findViewById(R.id.login_email)).setText(System.getProperty("email", "zhang@demo.example"));
        ((EditText) login.findViewById(R.id.login_psw)).setText(System.getProperty("password", "zhang123"));
        show(login);
        // The click starts a login request off the main thread, and its result comes back through
        // the main looper.
        login.findViewById(R.id.btn_login).performClick();
        // A one-slot array lets the lambda below store the found activity, since lambdas may only
        // capture effectively final locals.
        TabMainActivity[] main = new TabMainActivity[1];
        // Each poll pops one started intent, so an intent for some other screen is dropped and
        // polling goes on.
        waitFor(() -> (main[0] = next(login, TabMainActivity.class)) != null);
        // The paused main looper is advanced one second so the main screen's delayed posts run
        // before its text is printed.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(main[0]);
    }

    private static void show(Activity activity) {
        // The header line lets each screen's text be told apart in the output.
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        System.out.print(screenText(activity));
    }
}
