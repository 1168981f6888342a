/*
 * Shared helpers for the learning tests: a login driven through the login screen, readers that
 * turn an adapter's rows into text or count them, and lookups and clean-up on the backend tables
 * inherited from the base class. Each test logs in, drives a screen, then compares row text and
 * stored rows; the reset of the helper class's static dialogs runs before every test.
 */
package cn.obsaren.energon.learning;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.talvevo.lib.util.UiHelper;

import org.junit.Before;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Logs in the way a user does and reads what a list shows. */
public abstract class LearningTestBase extends AppTestBase {

    /**
     * The app keeps its loading dialogs in statics; a dialog left from an earlier test can't be
     * dismissed in this one.
     */
    @Before
    public void forgetStatics() throws Exception {
        // Every static Dialog field of the helper class is nulled by reflection, whatever its
        // name, so further dialog fields are covered too.
        for (Field field : UiHelper.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Dialog.class.isAssignableFrom(field.getType())) {
                // The fields may be private; setAccessible lets set write them.
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Logs in as the seed user 张伟 (U1001); answers the login screen, which has asked for the main tabs. */
    protected static LoginActivity login() {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.company_name)).setText("demo");
        ((EditText) login.findViewById(R.id.login_email)).setText("zhang@demo.example");
        ((EditText) login.findViewById(R.id.login_psw)).setText("zhang123");
        // The login completes asynchronously; success is seen as the login screen starting the
        // main tabs.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> {
            // peek leaves the intent queued, so a later caller such as loginToTabs can still take
            // it.
            Intent next = Shadows.shadowOf(login).peekNextStartedActivity();
            return next != null && TabMainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        return login;
    }

    /** Logs in and opens the main tabs. */
    protected static TabMainActivity loginToTabs() {
        return next(login(), TabMainActivity.class);
    }

    /** The text of every row the list's adapter gives, one row a line, rows split by "|". */
    protected static String rows(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        // A null adapter, as before a list has loaded, reads as empty, so waits on contains keep
        // polling instead of failing.
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        if (adapter == null) {
            return "";
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Header and footer positions are skipped, so the text and its "|" pieces cover data
            // rows only.
            if (adapter.getItemViewType(i) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                continue;
            }
            // getView with no recycled view builds a fresh row bound to its item, so the adapter's
            // data is read whether or not the list has laid out.
            texts(adapter.getView(i, null, list), out);
            // Every row ends with "|" and a newline: rows A and B read as "A |\nB |\n", which
            // split on "|" gives three pieces, the last a lone newline.
            out.append("|\n");
        }
        return out.toString();
    }

    /** The number of data rows (headers and footers left out). */
    protected static int dataRows(AdapterView<?> list) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        int n = 0;
        // A null adapter counts as zero rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                n++;
            }
        }
        return n;
    }

    private static void texts(View view, StringBuilder out) {
        // Invisible and gone views are left out with all their children, so only what the user
        // would see is read.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add nothing, so no stray spaces appear; TextView subclasses such as
        // buttons and edit fields are read too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A row of a backend table whose key holds the value, or null. */
    protected static JsonObject row(String table, String key, String value) {
        for (JsonElement e : backend.table(table)) {
            JsonObject o = e.getAsJsonObject();
            // The field is compared in its string form, so a numeric field matches its text; the
            // first matching row is returned.
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** Clears what earlier tests stored for the user in a table keyed by UserID. */
    protected static void clearUserRows(String table, String userId) {
        // Walking backwards keeps the indices not yet visited valid while rows are removed.
        for (int i = backend.table(table).size() - 1; i >= 0; i--) {
            JsonObject o = backend.table(table).get(i).getAsJsonObject();
            if (o.has("UserID") && userId.equals(o.get("UserID").getAsString())) {
                backend.table(table).remove(i);
            }
        }
    }
}
