/*
 * Robolectric tests for two screens, each launched with an extra and driven through its views. The
 * conference test builds the member grid from a contact list that holds only the logged-in user.
 * It checks that starting with the user alone is refused. It then feeds back a simulated picker
 * result and checks that starting is now accepted. The info test launches the detail screen with a
 * news item and checks the title and the URL the web view loaded. It then opens and cancels the
 * share dialog. Both tests rely on launch, rows, login and backend from the shared base class.
 */
package cn.obsaren.energon.learning;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.News;
import cn.obsaren.energon.ui.chat.MultiSelectOwnerActivity;
import cn.obsaren.energon.ui.conf.StartConfActivity;
import cn.obsaren.energon.ui.info.DetailInfoActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 33: a conference is set up with the people picked; job 34: an info item's detail. */
public class ConferenceAndInfoJobTest extends LearningTestBase {

    /**
     * Builds a bare contact with only an id and a name, which is all the grid rows and the result
     * intent need.
     */
    private static Contact contact(String id, String name) {
        Contact contact = new Contact();
        contact.setUser_id(id);
        contact.setUser_name(name);
        return contact;
    }

    @Test
    public void conferenceNeedsSomeoneBesidesTheUserAndTakesThePicked() {
        login();
        ArrayList<Contact> self = new ArrayList<>();
        // The contact carries the logged-in user's own name, so the first grid row matches the
        // user after login.
        self.add(contact("U1001", MyApplication.getInstance().getUserInfo().getUserName()));
        StartConfActivity conf = launch(StartConfActivity.class, new Intent().putExtra("contacts", self));
        GridView members = (GridView) conf.findViewById(R.id.start_conf_gridview);
        // The grid always ends with the invite cell, so one contact gives two rows.
        assertEquals("张伟 |\n邀请参会成员 |\n", rows(members));

        // With only the user in the list, the start button shows the prompt toast instead of going
        // on.
        conf.findViewById(R.id.start_conf_btn).performClick();
        assertEquals("请选择与会人员", ShadowToast.getTextOfLatestToast());

        // Position 1 is the invite cell here. Building its view with no recycled view gives a real
        // item whose image click starts the picker for a result.
        members.getAdapter().getView(1, null, members).findViewById(R.id.item_start_conf_img).performClick();
        Intent asked = Shadows.shadowOf(conf).getNextStartedActivityForResult().intent;
        assertEquals(MultiSelectOwnerActivity.class.getName(), asked.getComponent().getClassName());
        ArrayList<Contact> picked = new ArrayList<>();
        picked.add(contact("U1002", "李娜"));
        picked.add(contact("U1000", "客服小王"));
        // Delivering the result through the shadow runs the activity's result handler. The picked
        // contacts land after the user and before the invite cell.
        Shadows.shadowOf(conf).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("contacts", picked));
        assertEquals("张伟 |\n李娜 |\n客服小王 |\n邀请参会成员 |\n", rows(members));

        // The start button is checked by toast count, not by toast text, because the latest toast
        // would still be the earlier refusal.
        int toasts = ShadowToast.shownToastCount();
        conf.findViewById(R.id.start_conf_btn).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void infoDetailShowsTheItemAndOffersSharing() {
        News news = new News();
        news.setNewsTitle("年会通知");
        // The content URL points at the test backend, so the load can be compared exactly.
        news.setContentUrl(backend.url() + "/info/annual.html");
        DetailInfoActivity info = launch(DetailInfoActivity.class, new Intent().putExtra("news", news));
        assertEquals("年会通知", ((TextView) info.findViewById(R.id.head_title)).getText().toString());
        assertEquals(backend.url() + "/info/annual.html",
                Shadows.shadowOf((WebView) info.findViewById(R.id.detail_info_webview)).getLastLoadedUrl());

        info.findViewById(R.id.btn_share).performClick();
        // The dialog that the share click opened is the latest one recorded by Robolectric.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.share_cancel).performClick();
        assertFalse(share.isShowing());
    }
}
