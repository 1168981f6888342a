package cn.obsaren.energon.projectmanage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.obsaren.energon.R;
import cn.obsaren.energon.cloud.LoggedInTest;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.GroupMember;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.projectmanage.ShareActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 22: a project group's pane in its chat screen (a tall screen shows the pane whole). */
@Config(qualifiers = "h2000dp")
public class ProjectPaneJobTest extends LoggedInTest {

    /** The chat screen of the seed project group, switched to its project pane. */
    static ChatActivity openPane() {
        ChatGroup group = new ChatGroup();
        group.setChatGroupID("G-PRJ-1");
        group.setBindGroupID("gprj1");
        group.setGroupName("智慧园区项目群");
        group.setGroupType(0);
        group.setProjectEnabled("1");
        group.setGroupOwner("U1001");
        group.setMembers(new ArrayList<GroupMember>());
        Bundle bundle = new Bundle();
        bundle.putString("groupId", "gprj1");
        bundle.putSerializable("group", group);
        ChatActivity chat = launch(ChatActivity.class, new Intent().putExtras(bundle));
        chat.findViewById(R.id.chat_tab_project).performClick();
        waitFor(() -> screenText(chat).contains("项目启动会定在周五下午"));
        return chat;
    }

    private static JsonObject bulletin(String text) {
        for (JsonElement e : backend.table("bulletins")) {
            if (text.equals(e.getAsJsonObject().get("Text").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void postsADynamicThroughShareAndDeletesIt() {
        ChatActivity chat = openPane();
        chat.findViewById(R.id.iv_addDynamic).performClick();
        Intent shareIntent = Shadows.shadowOf(chat).getNextStartedActivity();
        ShareActivity share = launch(ShareActivity.class, shareIntent);
        ((EditText) share.findViewById(R.id.et_share_content)).setText("门禁设备已到货");
        share.findViewById(R.id.head_right_btn).performClick();
        waitFor(share::isFinishing);
        JsonObject stored = bulletin("门禁设备已到货");
        assertNotNull(stored);
        assertEquals("G-PRJ-1", stored.get("GroupID").getAsString());
        assertEquals("U1001", stored.get("Poster").getAsString());
        Shadows.shadowOf(chat).receiveResult(shareIntent, Activity.RESULT_OK, Shadows.shadowOf(share).getResultIntent());
        waitFor(() -> screenText(chat).contains("门禁设备已到货"));
        String text = screenText(chat);
        assertTrue(text.indexOf("门禁设备已到货") < text.indexOf("项目启动会定在周五下午"));

        View row = rowOf(findText(chat.getWindow().getDecorView(), "门禁设备已到货"));
        row.findViewById(R.id.iv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_left).performClick();
        waitFor(() -> !screenText(chat).contains("门禁设备已到货"));
        assertNull(bulletin("门禁设备已到货"));
        assertNotNull(bulletin("项目启动会定在周五下午"));
    }
}
