package cn.obsaren.energon.user;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.login.FirstLoginActivity;
import cn.obsaren.energon.ui.login.ForgetPswActivity;
import cn.obsaren.energon.ui.login.LoginActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 3: the first login sets the user's own password; a forgotten one is reset by an auth code. */
public class PasswordJobTest extends UserJobTestBase {

    /** Li has still to set her own password; Zhang has forgotten his. */
    private JsonObject li;
    private JsonObject zhang;
    private JsonObject[] kept;

    @Before
    public void keepUsers() {
        li = user("U1002");
        zhang = user("U1001");
        kept = new JsonObject[]{li.deepCopy(), zhang.deepCopy()};
    }

    @After
    public void restoreUsers() {
        li.addProperty("Password", kept[0].get("Password").getAsString());
        li.addProperty("UserShouldChangePassword", kept[0].get("UserShouldChangePassword").getAsInt());
        zhang.addProperty("Password", kept[1].get("Password").getAsString());
    }

    @Test
    public void firstLoginSetsOwnPasswordWhichThenLogsIn() throws Exception {
        LoginActivity login = fillIn("demo", "li@demo.example", "li123");
        FirstLoginActivity[] first = new FirstLoginActivity[1];
        waitFor(() -> (first[0] = next(login, FirstLoginActivity.class)) != null);

        setPasswords(first[0], "lina2026", "lina2026");
        first[0].findViewById(R.id.first_login_submit).performClick();
        waitFor(first[0]::isFinishing);
        assertEquals(first[0].getString(R.string.modify_psw_success), ShadowToast.getTextOfLatestToast());
        assertEquals("lina2026", li.get("Password").getAsString());
        assertEquals(0, li.get("UserShouldChangePassword").getAsInt());

        assertNotNull(logIn("li@demo.example", "lina2026"));
    }

    @Test
    public void firstLoginRefusesBlankOrDifferingPasswords() {
        LoginActivity login = fillIn("demo", "li@demo.example", "li123");
        FirstLoginActivity[] first = new FirstLoginActivity[1];
        waitFor(() -> (first[0] = next(login, FirstLoginActivity.class)) != null);

        setPasswords(first[0], "lina2026", "");
        first[0].findViewById(R.id.first_login_submit).performClick();
        assertEquals(first[0].getString(R.string.new_psw_not_null), ShadowToast.getTextOfLatestToast());
        setPasswords(first[0], "lina2026", "lina2027");
        first[0].findViewById(R.id.first_login_submit).performClick();
        assertEquals(first[0].getString(R.string.new_psw_not_same), ShadowToast.getTextOfLatestToast());
        assertEquals("li123", li.get("Password").getAsString());
    }

    @Test
    public void forgottenPasswordIsResetWithTheAuthCodeAndTheNewOneLogsIn() throws Exception {
        ForgetPswActivity forget = openForget();
        forget.findViewById(R.id.get_validation_btn).performClick();
        waitFor(() -> forget.getString(R.string.validation_send_success).equals(ShadowToast.getTextOfLatestToast()));
        String code = backend.find("authCodes", "Telephone", "13800000001").get("AuthCode").getAsString();

        ((EditText) forget.findViewById(R.id.validation_et)).setText(code);
        setPasswords(forget, "reset2026", "reset2026");
        forget.findViewById(R.id.forget_submit_bt).performClick();
        waitFor(forget::isFinishing);
        assertEquals(forget.getString(R.string.reset_psw_success), ShadowToast.getTextOfLatestToast());

        assertEquals("reset2026", zhang.get("Password").getAsString());
        assertNotNull(logIn("zhang@demo.example", "reset2026"));
    }

    @Test
    public void wrongAuthCodeShowsTheServersMessageAndKeepsThePassword() {
        ForgetPswActivity forget = openForget();
        forget.findViewById(R.id.get_validation_btn).performClick();
        waitFor(() -> backend.find("authCodes", "Telephone", "13800000001") != null);
        String code = backend.find("authCodes", "Telephone", "13800000001").get("AuthCode").getAsString();

        ((EditText) forget.findViewById(R.id.validation_et)).setText(code.equals("0000") ? "1111" : "0000");
        setPasswords(forget, "reset2026", "reset2026");
        forget.findViewById(R.id.forget_submit_bt).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("zhang123", zhang.get("Password").getAsString());
    }

    /** From the login screen with the company code and e-mail filled in; the phone is looked up. */
    private static ForgetPswActivity openForget() {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.company_name)).setText("demo");
        ((EditText) login.findViewById(R.id.login_email)).setText("zhang@demo.example");
        login.findViewById(R.id.forget_btn).performClick();
        ForgetPswActivity forget = next(login, ForgetPswActivity.class);
        TextView phone = forget.findViewById(R.id.phone_et);
        waitFor(() -> "demo/13800000001".equals(phone.getText().toString()));
        assertTrue(forget.findViewById(R.id.get_validation_btn).isEnabled());
        return forget;
    }

    private static void setPasswords(Activity screen, String once, String twice) {
        ((EditText) screen.findViewById(R.id.new_psw_once)).setText(once);
        ((EditText) screen.findViewById(R.id.new_psw_twice)).setText(twice);
    }
}
