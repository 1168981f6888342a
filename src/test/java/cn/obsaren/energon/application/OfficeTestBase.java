/*
 * Sets up a logged-in session for form tests. login drives the login screen and waits until the
 * chosen user is current, then builds the address book from the backend's users table.
 * runStartedServices and answer each consume queued Robolectric records, so a call sees only what
 * was queued after the last one drained it. Call login first, because it empties the service
 * queue.
 */
package cn.obsaren.energon.application;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.ui.login.LoginActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** Logging in, the address book the forms pick people from, and the app's started services. */
public abstract class OfficeTestBase extends AppTestBase {

    /** Logs in through the login screen and loads the company's people as the address book sync leaves them. */
    protected static void login(String email, String password) {
        // What the previous user's screens started is not this user's to run.
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedService removes and returns the oldest queued intent, so the empty loop
        // drains the queue until it returns null.
        while (app.getNextStartedService() != null) {
        }
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.company_name)).setText("demo");
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_psw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        String userId = null;
        // Every row is scanned: if two rows share an email, the last one's id wins, and an email
        // missing from the table leaves userId null.
        for (JsonElement e : backend.table("users")) {
            if (e.getAsJsonObject().get("UserEmail").getAsString().equals(email)) {
                userId = e.getAsJsonObject().get("UserID").getAsString();
            }
        }
        // The lambda needs an effectively final copy; if no row matched, expected is null and the
        // check throws NullPointerException.
        String expected = userId;
        // A screen still logged in as the previous user opens the main tabs at once: wait for this user's login.
        waitFor(() -> MyApplication.getInstance().getUserInfo() != null
                && expected.equals(MyApplication.getInstance().getUserInfo().getUserID()));
        List<Contact> contacts = new ArrayList<>();
        for (JsonElement e : backend.table("users")) {
            JsonObject u = e.getAsJsonObject();
            Contact c = new Contact();
            c.setUser_id(u.get("UserID").getAsString());
            c.setUser_name(u.get("UserName").getAsString());
            c.setUser_email(u.get("UserEmail").getAsString());
            c.setSuperiorID(u.get("SuperiorID").getAsString());
            c.setDivision(u.get("Dept").getAsString());
            c.setJob(u.get("JobFunc").getAsString());
            // The customer id and status are the same fixed values for every contact, not read
            // from the row.
            c.setCustomer_id("C1001");
            c.setUser_status("1");
            contacts.add(c);
        }
        // Stored through the DAO first, then loaded into the application, so the database and the
        // in-memory book hold the same list.
        new ContactDao().saveContacts(MyApplication.getInstance(), contacts);
        MyApplication.getInstance().loadContacts(contacts);
    }

    /**
     * Runs the services the app has started since that go to the given class (by name, or by the given action),
     * as the system would; the others are dropped. Returns how many ran.
     */
    protected static <T extends Service> int runStartedServices(Class<T> type, String action) {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        int ran = 0;
        // Drains the whole queue: a matching intent runs, and a non-matching one is still
        // consumed.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            // An explicit intent matches by component class name; an implicit one matches only
            // when action is non-null and equal. Example: a queue with one explicit intent for
            // type, one implicit intent with the action and one intent for another class runs two
            // and returns 2.
            if (intent.getComponent() != null ? type.getName().equals(intent.getComponent().getClassName())
                    : action != null && action.equals(intent.getAction())) {
                // Each match gets a freshly built and created service, started with start ids 1, 2
                // and so on.
                Robolectric.buildService(type, intent).create().startCommand(0, ++ran);
            }
        }
        return ran;
    }

    /** Hands the activity the result of the last screen it started, as that screen would have answered. */
    protected static void answer(Activity from, Intent data) {
        // A started-for-result activity must be queued; with none, the call returns null and
        // reading intent throws.
        Intent request = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        // The result is always RESULT_OK and is delivered against the original request.
        Shadows.shadowOf(from).receiveResult(request, Activity.RESULT_OK, data);
    }
}
