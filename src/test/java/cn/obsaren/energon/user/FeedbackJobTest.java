/*
 * Opens the feedback screen from the Me tab as U1001 and checks three paths: a filled-in message
 * lands in the backend's feedback table with the user, customer and app version, and the screen
 * closes; whitespace-only or empty text is not sent and leaves the table size unchanged; the
 * customer-service button starts a chat with user U1000.
 */
package cn.obsaren.energon.user;

import android.content.Intent;
import android.widget.EditText;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.user.FeedbackActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvevo.lib.util.AppInfo;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 41: feedback reaches the backend; a blank one is not sent; customer service opens a chat. */
public class FeedbackJobTest extends UserJobTestBase {

    @Test
    public void feedbackIsSentWithTheAppsVersion() throws Exception {
        FeedbackActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("审批列表希望能按日期筛选");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The screen finishes only after sending, so the toast and table checks run after the
        // round trip.
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，非常感谢您的宝贵建议", ShadowToast.getTextOfLatestToast());

        JsonObject sent = backend.find("feedback", "Content", "审批列表希望能按日期筛选");
        assertEquals("U1001", sent.get("UserID").getAsString());
        assertEquals("C1001", sent.get("CustomerID").getAsString());
        JsonElement version = sent.get("AppVersion");
        // A JSON null AppVersion is compared as Java null, so the check also holds when the app
        // has no version name.
        assertEquals(AppInfo.getVersionName(feedback), version.isJsonNull() ? null : version.getAsString());
    }

    @Test
    public void blankFeedbackIsNotSent() throws Exception {
        // The row count is taken before the screen opens, so any row added by a send would show up
        // as a changed size.
        int before = backend.table("feedback").size();
        FeedbackActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("  ");
        // Whitespace-only text must leave the send button disabled. The empty-text click that
        // follows checks the warning toast and that the screen stays open.
        assertFalse(feedback.findViewById(R.id.feedback_send).isEnabled());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("");
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals("请输入您宝贵的建议", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(before, backend.table("feedback").size());
    }

    @Test
    public void customerServiceOpensAChatWithTheCompanysServiceUser() throws Exception {
        FeedbackActivity feedback = openFeedback();
        feedback.findViewById(R.id.btn_feedback).performClick();
        Intent chat = Shadows.shadowOf(feedback).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must be opened with this user id, the expected service user.
        assertEquals("U1000", chat.getStringExtra("userId"));
    }

    private static FeedbackActivity openFeedback() throws Exception {
        TabMainActivity main = logIn("zhang@demo.example", "zhang123");
        tapMe(main, R.id.me_feedback);
        return next(main, FeedbackActivity.class);
    }
}
