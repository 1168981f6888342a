/*
 * Logs in and reaches the Me tab for the user-screen tests. fillIn types a company code, email and
 * password on a new LoginActivity and presses log in; logIn waits for the main tabs that follow;
 * openMe and tapMe reach entries on the Me tab.
 */
package cn.obsaren.energon.user;

import android.os.Looper;
import android.widget.EditText;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.tab.TabMeFragment;

import com.google.gson.JsonObject;

import org.robolectric.Shadows;

/** Logging in and reaching the Me tab, as the jobs of the user's own screens start. */
public abstract class UserJobTestBase extends AppTestBase {

    /** Fills in the login screen and presses log in. */
    protected static LoginActivity fillIn(String code, String email, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.company_name)).setText(code);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_psw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in and answers the main tabs. */
    protected static TabMainActivity logIn(String email, String password) throws Exception {
        resetTabs();
        LoginActivity login = fillIn("demo", email, password);
        TabMainActivity[] main = new TabMainActivity[1];
        // next gives null until the login has finished, so waitFor tries again; the one-element
        // array carries the result out of the lambda.
        waitFor(() -> (main[0] = next(login, TabMainActivity.class)) != null);
        return main[0];
    }

    /** Opens the Me tab and answers it. */
    protected static TabMeFragment openMe(TabMainActivity main) {
        main.findViewById(R.id.tab_main_btn_more).performClick();
        // Lets the work posted by the tab click run before the fragment is fetched.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return TabMeFragment.getInstance();
    }

    /** Taps an entry of the Me tab. */
    protected static void tapMe(TabMainActivity main, int entry) {
        // Assumes the Me fragment's view exists; getView() is null before the fragment is created.
        openMe(main).getView().findViewById(entry).performClick();
    }

    protected static JsonObject user(String userId) {
        return backend.find("users", "UserID", userId);
    }
}
