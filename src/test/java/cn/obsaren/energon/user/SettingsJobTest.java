/*
 * Drives the settings screen and the screens it opens, with Robolectric. Each test logs in, taps
 * views and then checks preferences, toasts, started activities and backend tables. Most tests
 * reach SettingActivity through openSettings, which logs in and taps the Me tab's settings entry;
 * savedAccounts and logInRemembered take the same path to the saved-account list. The U1001 user's
 * password and the PersonnelManager config value are saved before each test and written back after
 * it, because two tests change them in the shared backend tables. Results that arrive later are
 * awaited with waitFor or by idling the main looper.
 */
package cn.obsaren.energon.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.ui.loading.LoadingActivity;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.user.AboutActivity;
import cn.obsaren.energon.ui.user.AccountActivity;
import cn.obsaren.energon.ui.user.DataMaintenanceActivity;
import cn.obsaren.energon.ui.user.MangeSettingActivity;
import cn.obsaren.energon.ui.user.ModifyPswActivity;
import cn.obsaren.energon.ui.user.SettingActivity;

import com.google.gson.JsonObject;
import com.talvevo.lib.util.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 40: the settings screen and what it opens. */
public class SettingsJobTest extends UserJobTestBase {

    /**
     * The backend's row for U1001, held as the same object the backend uses, so a password changed
     * through the screens can be read straight from it.
     */
    private JsonObject zhang;
    /**
     * The password before the test, written back in restore so later tests can still log in with
     * the known one.
     */
    private String password;
    /**
     * The PersonnelManager value before the test; the administrator test replaces it with U1002.
     */
    private String personnelManager;

    @Before
    public void keep() {
        zhang = user("U1001");
        password = zhang.get("Password").getAsString();
        // get("Value") assumes the customerConfigs row exists, so without it every test here fails
        // in setup with a null pointer.
        personnelManager = backend.find("customerConfigs", "Name", "PersonnelManager").get("Value").getAsString();
    }

    @After
    public void restore() {
        // Writes into the objects the backend holds, which undoes the password and manager changes
        // for the next test.
        zhang.addProperty("Password", password);
        backend.find("customerConfigs", "Name", "PersonnelManager").addProperty("Value", personnelManager);
    }

    @Test
    public void englishIsKeptAndReappliedWhenAScreenStarts() throws Exception {
        SettingActivity setting = openSettings("zhang@demo.example", "zhang123");
        setting.findViewById(R.id.setting_language).performClick();
        // Choosing English must both store "en" under the language preference and switch the
        // running configuration at once, as the next two lines check.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_english).performClick();
        assertEquals("en", PrefsUtil2.getValue(setting, "language", ""));
        assertEquals(Locale.ENGLISH, setting.getResources().getConfiguration().locale);
        resetTabs(); // the finished main tabs would have cleared them when destroyed
        assertNotNull(next(setting, TabMainActivity.class));

        MyApplication app = MyApplication.getInstance();
        // Forces the app's configuration back to Chinese, so the next assertion passes only if
        // starting a screen reapplies the stored language.
        app.getResources().getConfiguration().locale = Locale.SIMPLIFIED_CHINESE;
        launch(LoginActivity.class, null);
        assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().locale);
        // Puts the app back to zh so later tests, which compare Chinese texts, do not run in
        // English.
        app.setLanguage("zh");
    }

    @Test
    public void switchingToTheDevelopmentPlatformMarksItAndRestarts() throws Exception {
        SettingActivity setting = openSettings("zhang@demo.example", "zhang123");
        setting.findViewById(R.id.la).performClick();
        setting.findViewById(R.id.lb).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.switch_radio)).check(R.id.radio1);
        ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button, so the version tag is updated before it is
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TextView tag = setting.findViewById(R.id.version);
        assertEquals(View.VISIBLE, tag.getVisibility());
        assertEquals("开发版", tag.getText().toString());
        // Moves the looper clock on three seconds so the delayed restart into LoadingActivity
        // runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(next(setting, LoadingActivity.class));
    }

    @Test
    public void theTestEnvironmentChosenAtLoginShowsInSettings() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // Eight taps on the company text switch to the test environment here; the toast and the
        // env preference, which reads REL when unset, confirm it.
        for (int i = 0; i < 8; i++) {
            login.findViewById(R.id.company_customer_text).performClick();
        }
        assertEquals("已切到测试环境", ShadowToast.getTextOfLatestToast());
        assertEquals("DEV", PrefsUtil2.getValue(login, "env", "REL"));
        SettingActivity setting = openSettings("zhang@demo.example", "zhang123");
        // The env line in settings is shown once env is DEV.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.line_env).getVisibility());
    }

    @Test
    public void savedAccountsAreListedAndTappingOneLogsItIn() throws Exception {
        // Logs the service account in first with remember ticked, so two accounts are saved before
        // the list is opened from the second login.
        logInRemembered("service@demo.example", "service");
        AccountActivity accounts = savedAccounts(logInRemembered("zhang@demo.example", "zhang123"));
        ListView list = accounts.findViewById(R.id.listView);
        // The adapter count includes footer rows, so they are taken off; the wait covers a list
        // that loads later.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);

        int service = -1;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String account = ((TextView) row.findViewById(R.id.account)).getText().toString();
            boolean current = row.findViewById(R.id.status).getVisibility() == View.VISIBLE;
            // Only the account logged in at the moment shows its status mark; the account text
            // serves as the failure message.
            assertEquals(account, account.equals("zhang@demo.example"), current);
            if (account.equals("service@demo.example")) {
                service = i;
            }
        }
        // Tapping the other saved account goes through LoginActivity into the main tabs as that
        // user, whose ID is U1000.
        list.performItemClick(list.getAdapter().getView(service, null, list), service, 0);
        LoginActivity login = next(accounts, LoginActivity.class);
        resetTabs(); // the finished main tabs would have cleared them when destroyed
        TabMainActivity[] again = new TabMainActivity[1];
        // The one-element array carries the found activity out of the lambda, since a captured
        // local must be effectively final.
        waitFor(() -> (again[0] = next(login, TabMainActivity.class)) != null);
        assertEquals("U1000", MyApplication.getInstance().getUserInfo().getUserID());
    }

    @Test
    public void anAccountTypedWithACapitalIsListedInSavedAccounts() throws Exception {
        // An address typed with a capital must still show up as exactly one saved account.
        ListView list = savedAccounts(logInRemembered("Zhang@demo.example", "zhang123")).findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
    }

    @Test
    public void changedPasswordLogsInAndAWrongOldOneIsRefused() throws Exception {
        SettingActivity setting = openSettings("zhang@demo.example", "zhang123");
        setting.findViewById(R.id.setting_psw).performClick();
        ModifyPswActivity psw = next(setting, ModifyPswActivity.class);

        // A wrong old password is refused by the server: the toast comes later, and the screen
        // stays open.
        fill(psw, "wrong", "zhang2026", "zhang2026");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(psw.isFinishing());
        // New and confirm values that differ are refused at once, since the toast is checked
        // without waiting.
        fill(psw, "zhang123", "zhang2026", "zhang2027");
        assertEquals(psw.getString(R.string.two_psw_different), ShadowToast.getTextOfLatestToast());
        // With valid input the screen finishes, the backend row holds the new password, and that
        // password then logs in.
        fill(psw, "zhang123", "zhang2026", "zhang2026");
        waitFor(psw::isFinishing);
        assertEquals(psw.getString(R.string.modify_user_psw_success), ShadowToast.getTextOfLatestToast());
        assertEquals("zhang2026", zhang.get("Password").getAsString());

        assertNotNull(logIn("zhang@demo.example", "zhang2026"));
    }

    @Test
    public void anAdministratorChangesTheCompanysSettings() throws Exception {
        SettingActivity setting = openSettings("service@demo.example", "service");
        // The manage line shows for service, an administrator; for U1001 it stays gone, as
        // othersSeeNoManageSettings checks.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_manage_line).getVisibility());
        setting.findViewById(R.id.setting_manage).performClick();
        MangeSettingActivity manage = next(setting, MangeSettingActivity.class);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.rl_hrAdmin).getVisibility());

        manage.findViewById(R.id.rl_hrAdmin).performClick();
        // Tapping the HR admin row starts a contact picker for a result and passes the current
        // manager, U1000, as contactId.
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(manage).getNextStartedActivityForResult();
        assertEquals("U1000", picker.intent.getStringExtra("contactId"));
        Contact li = new Contact();
        li.setUser_id("U1002");
        li.setUser_name("李娜");
        // Returns the picker's answer as if U1002 had been chosen; the screen then saves it to
        // both the app's config and the backend row.
        Shadows.shadowOf(manage).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("contact", li));
        waitFor(() -> "U1002".equals(MyApplication.getInstance().getSysConfig().getPersonnelManager()));
        assertEquals("U1002", backend.find("customerConfigs", "Name", "PersonnelManager").get("Value").getAsString());
        long fetched = System.currentTimeMillis() + 1500; // the screen's own look-ups land before the next test
        waitFor(() -> System.currentTimeMillis() > fetched);
    }

    @Test
    public void othersSeeNoManageSettings() throws Exception {
        SettingActivity setting = openSettings("zhang@demo.example", "zhang123");
        assertEquals(View.GONE, setting.findViewById(R.id.setting_manage_line).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.setting_rule_line).getVisibility());
    }

    @Test
    public void aboutShowsTheInstalledVersion() throws Exception {
        SettingActivity setting = openSettings("zhang@demo.example", "zhang123");
        setting.findViewById(R.id.about).performClick();
        AboutActivity about = next(setting, AboutActivity.class);
        // The about screen must show the version name and code in the "版本 %s (%d)" form, read from
        // the installed package through AppInfo.
        assertTrue(screenText(about).contains(String.format("版本 %s (%d)",
                AppInfo.getVersionName(about), AppInfo.getVersionCode(about))));
    }

    @Test
    public void versionCheckSaysTheAppIsUpToDate() throws Exception {
        SettingActivity setting = openSettings("zhang@demo.example", "zhang123");
        setting.findViewById(R.id.setting_version).performClick();
        // The version check answers later, so the test waits for the up-to-date toast.
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logOutEndsTheSessionAndTheNextStartAsksForThePassword() throws Exception {
        // Removes any earlier logout record for U1001, so the later wait proves that this logout
        // created one.
        backend.table("logouts").remove(backend.find("logouts", "UserID", "U1001"));
        SettingActivity setting = openSettings("zhang@demo.example", "zhang123");
        setting.findViewById(R.id.logout).performClick();
        // Confirming finishes settings and clears the app's loaded state at once; the logout
        // record reaches the backend afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_confirm).performClick();
        assertTrue(setting.isFinishing());
        assertFalse(MyApplication.getInstance().isLoaded());
        waitFor(() -> backend.find("logouts", "UserID", "U1001") != null);

        LoadingActivity loading = launch(LoadingActivity.class, null);
        // The loading screen moves on after a delay, so three seconds of looper time are run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LoginActivity login = next(loading, LoginActivity.class);
        // After logout the address stays filled in but the password is empty, and no further
        // screen starts by itself.
        assertEquals("zhang@demo.example", ((EditText) login.findViewById(R.id.login_email)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.login_psw)).getText().toString());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dataMaintenanceSyncsContactsResetsTheGroupSyncAndUploadsTheChatLog() throws Exception {
        SettingActivity setting = openSettings("zhang@demo.example", "zhang123");
        setting.findViewById(R.id.dataMaintenance).performClick();
        DataMaintenanceActivity data = next(setting, DataMaintenanceActivity.class);
        data.findViewById(R.id.tv_synchronizeContact).performClick();
        waitFor(() -> "联系人数据已更新".equals(ShadowToast.getTextOfLatestToast()));
        // Stores a value under this key so that the group-sync button has something to remove.
        PrefsUtil2.putValue(data, "U1001lastUpdateTime", "1700000000");
        data.findViewById(R.id.tv_synchronizeChatGroup).performClick();
        assertFalse(PrefsUtil2.containsKey(data, "U1001lastUpdateTime"));
        assertEquals("同步完成，下拉群组列表即可刷新", ShadowToast.getTextOfLatestToast());

        // Counts the rows first, so the uploaded log is the row at index before.
        int before = backend.table("appLogs").size();
        data.findViewById(R.id.tv_chat_log).performClick();
        waitFor(() -> backend.table("appLogs").size() == before + 1);
        JsonObject log = backend.table("appLogs").get(before).getAsJsonObject();
        assertEquals("U1001", log.get("UserID").getAsString());
        // Opens the uploaded log through its stored URL and checks that it starts with a row of
        // equals signs.
        try (InputStream in = new URL(log.get("Url").getAsString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("====="));
        }
    }

    /**
     * Logs in anew, then reaches SettingActivity through the Me tab's settings entry.
     */
    private static SettingActivity openSettings(String email, String password) throws Exception {
        TabMainActivity main = logIn(email, password);
        tapMe(main, R.id.me_setting);
        return next(main, SettingActivity.class);
    }

    /**
     * Same path as openSettings but from a login that already exists, then on to the account list.
     */
    private static AccountActivity savedAccounts(TabMainActivity main) throws Exception {
        tapMe(main, R.id.me_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.setting_account).performClick();
        return next(setting, AccountActivity.class);
    }

    /** Logs in with "remember the password" ticked, which keeps the account in the list. */
    private static TabMainActivity logInRemembered(String email, String password) throws Exception {
        resetTabs();
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.company_name)).setText("demo");
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_psw)).setText(password);
        // The remember row's tag is null while unticked, so it is clicked only then; a click on a
        // ticked box would untick it.
        if (login.findViewById(R.id.ll_remember_pwd).getTag() == null) {
            login.findViewById(R.id.ll_remember_pwd).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        TabMainActivity[] main = new TabMainActivity[1];
        waitFor(() -> (main[0] = next(login, TabMainActivity.class)) != null);
        return main[0];
    }

    /**
     * Types all three fields and presses save; each call replaces the earlier text, so one screen
     * can be reused for several tries.
     */
    private static void fill(ModifyPswActivity psw, String old, String now, String confirm) {
        ((EditText) psw.findViewById(R.id.old_psw)).setText(old);
        ((EditText) psw.findViewById(R.id.new_psw)).setText(now);
        ((EditText) psw.findViewById(R.id.confirm_psw)).setText(confirm);
        psw.findViewById(R.id.modify_psw_save).performClick();
    }
}
