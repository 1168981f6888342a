package cn.obsaren.energon;

import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.widget.EditText;

import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.ui.loading.LoadingActivity;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.ui.login.RunActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Jobs 1 and 2: the start with its first-run guide, and logging in. */
public class LoginJobTest extends AppTestBase {

    @Test
    public void firstStartShowsGuideThenLoginAndLaterStartsGoStraightToLogin() {
        LoadingActivity loading = launch(LoadingActivity.class, null);
        RunActivity run = next(loading, RunActivity.class);
        assertNotNull(run);
        ((ViewPager) run.findViewById(R.id.viewPager)).setCurrentItem(4);
        run.findViewById(R.id.login).performClick();
        assertNotNull(next(run, LoginActivity.class));

        // A second start within the same test no longer shows the guide; after 3 seconds of looper
        // time LoadingActivity has started LoginActivity directly.
        LoadingActivity second = launch(LoadingActivity.class, null);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(next(second, LoginActivity.class));
    }

    @Test
    public void loginWithSeedUserOpensMainTabsAndKeepsTheUser() {
        LoginActivity login = fillIn("demo", "zhang@demo.example", "zhang123");
        TabMainActivity[] main = new TabMainActivity[1];
        waitFor(() -> (main[0] = next(login, TabMainActivity.class)) != null);
        // The user returned by the login is kept in MyApplication; these are the seed user's name
        // and id.
        assertEquals("张伟", MyApplication.getInstance().getUserInfo().getUserName());
        assertEquals("U1001", MyApplication.getInstance().getUserInfo().getUserID());
    }

    @Test
    public void loginWorksWhenTheCompanyHasNoServiceAccount() {
        backend.find("companies", "Code", "demo").add("Services", new JsonArray());
        LoginActivity login = fillIn("demo", "zhang@demo.example", "zhang123");
        waitFor(() -> next(login, TabMainActivity.class) != null);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        fillIn("demo", "zhang@demo.example", "wrong");
        // The server's error text is expected word for word as the latest toast.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void blankFieldAsksForInput() {
        LoginActivity login = fillIn("demo", "", "zhang123");
        // There is no waiting here: the blank email is caught on the click itself, before any
        // request, with the app's own string resource.
        assertEquals(login.getString(R.string.input_username_pwd), ShadowToast.getTextOfLatestToast());
    }

    private static LoginActivity fillIn(String code, String email, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.company_name)).setText(code);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_psw)).setText(password);
        // fillIn returns right after the click, and callers wait for whatever outcome they expect.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }
}
