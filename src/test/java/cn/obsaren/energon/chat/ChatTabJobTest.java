/*
 * Drives the chat tab on the main screen through the real login flow and checks it by reading what
 * its lists draw. login leaves a fresh TabMainActivity in mainScreen with contacts loaded and
 * every conversation deleted, so each test starts from an empty list. receive injects incoming
 * text messages. rows and collect flatten each adapter row into its visible texts, and waitForText
 * polls that text while advancing the main looper, because the tab updates on timers. Popups and
 * started activities are read through Robolectric's shadows.
 */
package cn.obsaren.energon.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.ui.agenda.AddAgendaActivity;
import cn.obsaren.energon.ui.application.CreateApplicationActivity;
import cn.obsaren.energon.ui.attend.AttendanceActivity;
import cn.obsaren.energon.ui.chat.CreateGroupActivity;
import cn.obsaren.energon.ui.chat.QueryChatActivity;
import cn.obsaren.energon.ui.crm.AddCustomerActivity;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.worklog.SubmitWorklogActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: the chat tab's conversation list, unread count, filter, search and quick actions. */
public class ChatTabJobTest extends AppTestBase {

    /** The main screen of the last login, to bring it back to the front. */
    public static ActivityController<TabMainActivity> mainScreen;

    /** Logs in through the login screen and waits until the chat tab has synced the contacts. */
    public static TabMainActivity login(String email, String password) {
        // mainScreen is cleared before the click, so the wait below ends only on the main screen
        // this login starts.
        resetTabs();
        mainScreen = null;
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.company_name)).setText("demo");
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_psw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Each poll consumes one started intent. Intents for other activities are discarded; only
        // the main screen's is built and taken through its full lifecycle by setup.
        waitFor(() -> {
            Intent started = Shadows.shadowOf(login).getNextStartedActivity();
            if (started != null && TabMainActivity.class.getName().equals(started.getComponent().getClassName())) {
                mainScreen = Robolectric.buildActivity(TabMainActivity.class, started).setup();
            }
            return mainScreen != null;
        });
        // A non-empty contact list marks the end of the sync the chat tab depends on.
        waitFor(() -> MyApplication.getInstance().getContacts() != null && !MyApplication.getInstance().getContacts().isEmpty());
        // The ids are copied first, so the loop never walks the conversation map while deleting
        // from it.
        for (String id : new ArrayList<>(EMChatManager.getInstance().getAllConversations().keySet())) {
            EMChatManager.getInstance().deleteConversation(id);
        }
        return mainScreen.get();
    }

    /** A message from another user, handed to the chat stand-in as the chat server would. */
    public static void receive(String from, String text) {
        // createReceiveMessage marks the message as incoming, so it counts as unread in the
        // sender's conversation.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.addBody(new TextMessageBody(text));
        EMChatManager.getInstance().receiveMessage(message);
    }

    /** The rows of a list as the adapter draws them, one line of text views each. */
    public static String rows(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            try {
                // Each row is built fresh with no recycled view, just as the adapter draws it.
                collect(list.getAdapter().getView(i, null, list), out);
            } catch (IndexOutOfBoundsException e) {
                // the list is being rebuilt: the next look sees it whole
                return "";
            }
            // Each text ends with '|' and each row with a newline, so a row showing a name and a
            // message reads "name|message|\n".
            out.append('\n');
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so none of its children are read.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, buttons included; empty texts are skipped so they add no
        // extra '|'.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Waits until the supplied text holds the expected part, letting the app's timers run. */
    public static void waitForText(Supplier<String> text, String part) {
        waitFor(() -> {
            // Each check moves the main looper's clock 600 ms and runs whatever has fallen due, so
            // a timer set 1.5 s ahead has fired by the third check.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return text.get().contains(part);
        });
    }

    static ListView conversations(Activity main) {
        // The pull-to-refresh widget wraps the ListView that holds the adapter, and rows reads
        // that inner list.
        return ((PullToRefreshListView) main.findViewById(R.id.chat_listview)).getRefreshableView();
    }

    @Test
    public void receivedMessageListedWithUnreadCountAndSyncedGroup() {
        TabMainActivity main = login("zhang@demo.example", "zhang123");
        receive("u1000", "下午三点开会");
        waitForText(() -> rows(conversations(main)), "下午三点开会");
        String rows = rows(conversations(main));
        assertTrue(rows, rows.contains("客服小王|下午三点开会|"));
        // The unread badge of 1 shows as its own text between separators.
        assertTrue(rows, rows.contains("|1|"));
        // The group row is listed although no group message was received.
        assertTrue(rows, rows.contains("研发讨论组"));
        assertEquals(1, EMChatManager.getInstance().getConversation("u1000").getUnreadMsgCount());
    }

    @Test
    public void filterKeepsOnlyCollaborationGroupsAndAllBringsChatsBack() {
        TabMainActivity main = login("zhang@demo.example", "zhang123");
        receive("u1002", "报表发你了");
        waitForText(() -> rows(conversations(main)), "报表发你了");
        // Both rows must be listed before the filter changes, or the check after it could pass
        // without the filter doing anything.
        waitForText(() -> rows(conversations(main)), "研发讨论组");

        // Clicking the title opens the filter popup.
        main.findViewById(R.id.head_title).performClick();
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btn_coordination).performClick();
        // Direct chats drop out of the list, and the group stays.
        waitFor(() -> !rows(conversations(main)).contains("报表发你了"));
        assertTrue(rows(conversations(main)).contains("研发讨论组"));

        main.findViewById(R.id.head_title).performClick();
        // The popup view found before is clicked again for the second choice.
        popup.findViewById(R.id.btn_allMessage).performClick();
        waitForText(() -> rows(conversations(main)), "报表发你了");
    }

    @Test
    public void searchFindsContactsAndGroupsByName() {
        TabMainActivity main = login("zhang@demo.example", "zhang123");
        waitForText(() -> rows(conversations(main)), "研发讨论组");
        ListView list = conversations(main);
        View search = null;
        // The search field sits inside one of the list's rows, so rows are built in order until
        // one contains it.
        for (int i = 0; search == null; i++) {
            search = list.getAdapter().getView(i, null, list).findViewById(R.id.chat_search_et);
        }
        search.performClick();
        QueryChatActivity query = next(main, QueryChatActivity.class);
        EditText input = query.findViewById(R.id.chat_search_et);
        input.setText("李");
        waitForText(() -> screenText(query), "李娜");
        // Filtering by that character leaves out the other contact.
        assertFalse(screenText(query).contains("客服小王"));
        input.setText("研发");
        waitForText(() -> screenText(query), "研发讨论组");
    }

    @Test
    public void quickActionsOpenTheirSixScreens() {
        TabMainActivity main = login("zhang@demo.example", "zhang123");
        // The two arrays pair by index: button i must start screen i, so btn_act_chance must open
        // AddAgendaActivity.
        int[] buttons = {R.id.btn_act_group, R.id.btn_act_customer, R.id.btn_act_chance,
                R.id.btn_act_application, R.id.btn_act_attend, R.id.btn_act_worklog};
        Class<?>[] screens = {CreateGroupActivity.class, AddCustomerActivity.class, AddAgendaActivity.class,
                CreateApplicationActivity.class, AttendanceActivity.class, SubmitWorklogActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // The menu is opened again each round before its next button is clicked.
            main.findViewById(R.id.head_right_btn).performClick();
            View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            menu.findViewById(buttons[i]).performClick();
            // The main screen's next started intent must name the paired screen.
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
