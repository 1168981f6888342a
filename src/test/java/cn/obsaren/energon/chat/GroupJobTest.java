/*
 * Drives the chat-group screens end to end on the JVM and checks both the screens and the
 * backend's "groups" table after each action. The shared helpers are used in order: createGroup
 * logs a flow from the tab's popup through the contact picker into the new group's chat. openInfo
 * then opens that chat's info screen and waits until its members grid is filled. pick taps people
 * in any contact picker, and backendGroup reads the stored row by its bind id. Most tests create a
 * fresh group this way and then act on it as its owner or as a member.
 */
package cn.obsaren.energon.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ConversationAdapter;
import cn.obsaren.energon.ui.addressbook.ContactListActivity;
import cn.obsaren.energon.ui.addressbook.DetailContactActivity;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.chat.CreateGroupActivity;
import cn.obsaren.energon.ui.chat.GroupChatInfoActivity;
import cn.obsaren.energon.ui.chat.GroupsActivity;
import cn.obsaren.energon.ui.chat.ModifyGroupNameActivity;
import cn.obsaren.energon.ui.chat.MsgForwardActivity;
import cn.obsaren.energon.ui.chat.Single2GroupActivity;
import cn.obsaren.energon.ui.chat.SingleChatInfoActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.Arrays;
import java.util.List;

import static cn.obsaren.energon.chat.ChatTabJobTest.login;
import static cn.obsaren.energon.chat.ChatTabJobTest.rows;
import static cn.obsaren.energon.chat.ChatTabJobTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: chat groups, from the chat tab's quick actions and the chat screen. */
public class GroupJobTest extends AppTestBase {

    /** Taps the rows of the named people in a contact picker's list. */
    static void pick(ListView list, int nameId, String... names) {
        // The list text is read as "" until an adapter is set, so the wait covers a picker whose
        // data arrives later; only the first name is awaited, on the assumption that all rows load
        // together.
        waitForText(() -> list.getAdapter() == null ? "" : rows(list), names[0]);
        for (String name : names) {
            // Positions start after the header views because getCount includes them. There is no
            // break, so every row carrying the name is tapped.
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                // With a null convertView the adapter builds a fresh row for position i, and a tap
                // on it reaches whatever listener the adapter attached to that row.
                View row = list.getAdapter().getView(i, null, list);
                TextView nameView = row.findViewById(nameId);
                if (nameView != null && name.contentEquals(nameView.getText())) {
                    // the row the adapter made, inside the list's letter-header wrapper
                    View clickable = nameView;
                    // The climb walks up from the name view to the first ancestor with a click
                    // listener, so one such ancestor must exist or the loop runs off the top of
                    // the tree.
                    while (!clickable.hasOnClickListeners()) {
                        clickable = (View) clickable.getParent();
                    }
                    clickable.performClick();
                }
            }
        }
    }

    static <T extends Activity> T waitNext(Activity from, Class<T> type) {
        // The one-slot array is a holder the lambda can write into, since a captured local must be
        // effectively final. It keeps the last value next returned, and the loop stops as soon as
        // that value is not null.
        Object[] found = new Object[1];
        waitFor(() -> (found[0] = next(from, type)) != null);
        return type.cast(found[0]);
    }

    /** The quick action "create group" with 客服小王 and 李娜: the new group's chat. */
    static ChatActivity createGroup(TabMainActivity main) {
        // The right header button opens a popup window. The application's latest popup is taken to
        // be that menu, so no other popup may open between these two steps.
        main.findViewById(R.id.head_right_btn).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_act_group).performClick();
        // The picker is read at once with next, while the chat after confirming is awaited with
        // waitNext, so the chat screen may start some time after the tap.
        CreateGroupActivity create = next(main, CreateGroupActivity.class);
        pick(create.findViewById(R.id.create_group_listview), R.id.create_group_item_name, "客服小王", "李娜");
        create.findViewById(R.id.create_group_confirm_btn).performClick();
        return waitNext(create, ChatActivity.class);
    }

    static JsonObject backendGroup(String bindId) {
        // The scan is linear over the whole table, and the first row whose BindGroupID matches is
        // returned. Every row must have that field, and null comes back when no row matches, which
        // the dismiss test waits for.
        for (JsonElement e : backend.table("groups")) {
            if (e.getAsJsonObject().get("BindGroupID").getAsString().equals(bindId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void createdGroupIsStoredWithItsMembersAndItsChatOpens() {
        ChatActivity chat = createGroup(login("zhang@demo.example", "zhang123"));
        String bindId = chat.getToChatUsername();
        // The bind id becomes the chat's target username, and a group's id is expected to begin
        // with "g".
        assertTrue(bindId, bindId.startsWith("g"));
        JsonObject group = backendGroup(bindId);
        assertEquals("新建群组", group.get("GroupName").getAsString());
        assertEquals("U1001", group.get("GroupOwner").getAsString());
        // The two picked members come first, in the order pick tapped them, and the owner U1001
        // comes last.
        assertEquals("[\"U1000\",\"U1002\",\"U1001\"]", group.get("MemberIDs").toString());
        // The creation notice is the last message of the group's conversation: the owner's name
        // followed by the picked names, joined by a comma.
        assertEquals("张伟邀请客服小王,李娜", ((TextMessageBody) EMChatManager.getInstance()
                .getConversation(bindId).getLastMessage().getBody()).getMessage());
        waitForText(() -> rows(chat.findViewById(R.id.chat_message_list)), "张伟邀请客服小王,李娜");
    }

    @Test
    public void groupInfoShowsMembersAndRenameReachesServerAndChat() {
        ChatActivity chat = createGroup(login("zhang@demo.example", "zhang123"));
        chat.findViewById(R.id.head_right_btn).performClick();
        GroupChatInfoActivity info = next(chat, GroupChatInfoActivity.class);
        GridView members = info.findViewById(R.id.group_info_persons_gv);
        waitForText(() -> members.getAdapter() == null ? "" : rows(members), "李娜");
        // The grid is awaited on the last member's name, so the first picked member should already
        // be present by now.
        assertTrue(rows(members).contains("客服小王"));
        // 张伟 (owner) 客服小王 李娜: a member's cell opens the colleague's detail from the server
        cell(members, 2).findViewById(R.id.group_info_item_avatar).performClick();
        DetailContactActivity colleague = next(info, DetailContactActivity.class);
        // The department text is awaited rather than asserted at once, since the detail is filled
        // from the server after the screen opens.
        waitForText(() -> screenText(colleague), "市场部");

        info.findViewById(R.id.group_info_name_layout).performClick();
        ModifyGroupNameActivity rename = next(info, ModifyGroupNameActivity.class);
        ((EditText) rename.findViewById(R.id.modify_group_name_info)).setText("季度评审");
        rename.findViewById(R.id.modify_group_name_save).performClick();
        // The backend and both titles are checked only after the rename screen finishes, so the
        // save has completed by then.
        waitFor(rename::isFinishing);
        assertEquals("季度评审", backendGroup(chat.getToChatUsername()).get("GroupName").getAsString());
        assertTrue(screenText(info).contains("季度评审"));
        assertTrue(screenText(chat).contains("季度评审"));
    }

    @Test
    public void blankGroupNameIsRefused() {
        ChatActivity chat = createGroup(login("zhang@demo.example", "zhang123"));
        chat.findViewById(R.id.head_right_btn).performClick();
        GroupChatInfoActivity info = next(chat, GroupChatInfoActivity.class);
        info.findViewById(R.id.group_info_name_layout).performClick();
        ModifyGroupNameActivity rename = next(info, ModifyGroupNameActivity.class);
        ((EditText) rename.findViewById(R.id.modify_group_name_info)).setText(" ");
        rename.findViewById(R.id.modify_group_name_save).performClick();
        // The toast is read straight after the tap without waiting, so the refusal is expected to
        // happen synchronously and before any server call.
        assertEquals(rename.getString(R.string.group_name_not_null), ShadowToast.getTextOfLatestToast());
    }

    /** A cell of the members grid as drawn now. */
    static View cell(GridView grid, int position) {
        // A fresh view for the position, built with no recycled view, shows the adapter's current
        // data even if the grid has not laid itself out again.
        return grid.getAdapter().getView(position, null, grid);
    }

    static GroupChatInfoActivity openInfo(ChatActivity chat) {
        chat.findViewById(R.id.head_right_btn).performClick();
        GroupChatInfoActivity info = next(chat, GroupChatInfoActivity.class);
        GridView members = info.findViewById(R.id.group_info_persons_gv);
        // Waiting for the last-listed member guarantees the grid's adapter holds all three people
        // before a test counts or taps its cells.
        waitForText(() -> members.getAdapter() == null ? "" : rows(members), "李娜");
        return info;
    }

    @Test
    public void ownerRemovesAMemberAndAddsHerBack() {
        ChatActivity chat = createGroup(login("zhang@demo.example", "zhang123"));
        String bindId = chat.getToChatUsername();
        GroupChatInfoActivity info = openInfo(chat);
        GridView members = info.findViewById(R.id.group_info_persons_gv);
        // 张伟 (owner) 客服小王 李娜, then the add and remove cells
        assertEquals(5, members.getAdapter().getCount());
        // Tapping the toggle first puts the grid into delete mode, so the member cell's delete
        // button has an effect.
        cell(members, 4).findViewById(R.id.group_info_item_avatar).performClick();
        cell(members, 2).findViewById(R.id.group_info_item_delete).performClick();
        waitFor(() -> !rows(members).contains("李娜"));
        assertEquals("[\"U1000\",\"U1001\"]", backendGroup(bindId).get("MemberIDs").toString());

        // The add cell sits second from the end, and its position is recomputed from the current
        // count because removing a member shrank the grid.
        cell(members, members.getAdapter().getCount() - 2).findViewById(R.id.group_info_item_avatar).performClick();
        CreateGroupActivity add = next(info, CreateGroupActivity.class);
        pick(add.findViewById(R.id.create_group_listview), R.id.create_group_item_name, "李娜");
        add.findViewById(R.id.create_group_confirm_btn).performClick();
        waitFor(add::isFinishing);
        // The member added back is appended after the existing ids rather than returning to its
        // earlier place.
        assertEquals("[\"U1000\",\"U1001\",\"U1002\"]", backendGroup(bindId).get("MemberIDs").toString());
    }

    @Test
    public void ownerDismissesTheGroupAndItsChatCloses() {
        ChatActivity chat = createGroup(login("zhang@demo.example", "zhang123"));
        String bindId = chat.getToChatUsername();
        GroupChatInfoActivity info = openInfo(chat);
        // As owner, the leave button carries the dismiss-and-leave label, unlike the member case
        // below.
        assertTrue(screenText(info).contains("解散并退出"));
        info.findViewById(R.id.group_info_logout).performClick();
        // The confirm button is looked up in the newest dialog, which must be the confirmation the
        // leave tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_cache_confirm).performClick();
        // Dismissal removes the group's row altogether, so backendGroup returning null is the
        // signal. Both the chat and the info screen must then close.
        waitFor(() -> backendGroup(bindId) == null);
        waitFor(chat::isFinishing);
        assertTrue(info.isFinishing());
    }

    @Test
    public void memberQuitsTheGroup() {
        String bindId = createGroup(login("zhang@demo.example", "zhang123")).getToChatUsername();
        // A second login as the picked colleague sees the group created by the first account.
        TabMainActivity main = login("li@demo.example", "li123");
        ListView list = ChatTabJobTest.conversations(main);
        ConversationAdapter rows = (ConversationAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> {
            // Each poll advances the main looper by 600 ms, so delayed work that loads
            // conversations gets to run between checks.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return rows.getConversations() != null && rows.getConversations().stream().anyMatch(c -> bindId.equals(c.getContact()));
        });
        for (int i = 0; i < rows.getConversations().size(); i++) {
            if (bindId.equals(rows.getConversations().get(i).getContact())) {
                // Conversation indexes exclude the list's headers, while item positions include
                // them, so the header count is added to the index.
                list.performItemClick(null, i + list.getHeaderViewsCount(), i);
            }
        }
        ChatActivity chat = next(main, ChatActivity.class);
        assertEquals(bindId, chat.getToChatUsername());
        GroupChatInfoActivity info = openInfo(chat);
        // A non-owner sees the delete-and-leave label instead of the dismiss label.
        assertTrue(screenText(info).contains("删除并退出"));
        info.findViewById(R.id.group_info_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_cache_confirm).performClick();
        // Leaving keeps the group but drops U1002 from its members, so the test waits on the
        // member ids rather than on the row's removal.
        waitFor(() -> !backendGroup(bindId).get("MemberIDs").toString().contains("U1002"));
        waitFor(info::isFinishing);
    }

    @Test
    public void messageForwardedToAnotherConversation() {
        TabMainActivity main = login("zhang@demo.example", "zhang123");
        // A received message creates a conversation with u1000, which the forward screen then
        // offers as a target.
        ChatTabJobTest.receive("u1000", "在吗");
        ChatActivity chat = SingleChatJobTest.chatWithLiNa(main);
        SingleChatJobTest.send(chat, "周报已提交");
        ListView messages = chat.findViewById(R.id.chat_message_list);
        // The long-click is on the last row, the message just sent.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, messages.getAdapter().getCount() - 1, 0);
        // The first item of the long-press menu is taken to be forward.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        MsgForwardActivity forward = next(chat, MsgForwardActivity.class);
        ListView targets = forward.findViewById(R.id.forward_listview);
        waitForText(() -> targets.getAdapter() == null ? "" : rows(targets), "客服小王");
        for (int i = targets.getHeaderViewsCount(); i < targets.getAdapter().getCount(); i++) {
            // The row is found by splitting the list text on new lines and indexing it by adapter
            // position, so rows must yield exactly one line per position, headers included.
            if (rows(targets).split("\n")[i].contains("客服小王")) {
                targets.performItemClick(null, i, i);
                break;
            }
        }
        // Forwarding asks for confirmation in a dialog, and only after confirming does the
        // target's chat open.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_forward_confirm).performClick();
        ChatActivity target = next(forward, ChatActivity.class);
        assertEquals("u1000", target.getToChatUsername());
        // The forwarded text becomes the last message of the target's conversation.
        assertEquals("周报已提交", ((TextMessageBody) EMChatManager.getInstance()
                .getConversation("u1000").getLastMessage().getBody()).getMessage());
        assertTrue(rows(target.findViewById(R.id.chat_message_list)).contains("周报已提交"));
    }

    @Test
    public void singleChatTurnedIntoGroupWithAThirdColleague() {
        ChatActivity single = SingleChatJobTest.chatWithLiNa(login("zhang@demo.example", "zhang123"));
        single.findViewById(R.id.head_right_btn).performClick();
        SingleChatInfoActivity info = next(single, SingleChatInfoActivity.class);
        info.findViewById(R.id.single_chat_info_create_group_layout).performClick();
        Single2GroupActivity pickMore = next(info, Single2GroupActivity.class);
        pick(pickMore.findViewById(R.id.create_group_listview), R.id.create_group_item_name, "客服小王");
        pickMore.findViewById(R.id.create_group_confirm_btn).performClick();
        ChatActivity group = waitNext(pickMore, ChatActivity.class);
        assertTrue(group.getToChatUsername().startsWith("g"));
        // Here the owner comes first, then the existing chat partner, then the newly picked
        // person, which differs from the order createGroup produces.
        assertEquals("[\"U1001\",\"U1002\",\"U1000\"]", backendGroup(group.getToChatUsername()).get("MemberIDs").toString());
        // Turning the chat into a group closes the one-to-one chat screen.
        assertTrue(single.isFinishing());
    }

    @Test
    public void groupPickerListsTheUsersGroupsAndFiltersByName() {
        login("zhang@demo.example", "zhang123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupsActivity.class);
        // The screen is started as a picker; it is its result intent that the test checks at the
        // end.
        intent.putExtra("jumpFrom", 2);
        GroupsActivity groups = launch(GroupsActivity.class, intent);
        ListView list = groups.findViewById(R.id.lv);
        waitForText(() -> list.getAdapter() == null ? "" : rows(list), "研发讨论组");
        // The filter is typed only after the pause, so a list that arrives later cannot replace
        // the filtered rows.
        long loaded = System.currentTimeMillis() + 1500; // the server's list follows the stored one
        waitFor(() -> System.currentTimeMillis() > loaded);
        ((EditText) groups.findViewById(R.id.et_search)).setText("季度");
        // One search term hides the group and another brings it back, showing the filter reacts to
        // each edit.
        waitFor(() -> !rows(list).contains("研发讨论组"));
        ((EditText) groups.findViewById(R.id.et_search)).setText("研发");
        waitForText(() -> rows(list), "研发讨论组");
        List<String> shown = Arrays.asList(rows(list).split("\n"));
        int row = 0;
        // The loop takes the first line containing the name as the item position, which assumes
        // the list has no header lines.
        while (!shown.get(row).contains("研发讨论组")) {
            row++;
        }
        list.performItemClick(null, row, row);
        // Tapping a group returns its id in the result intent under "groupId".
        assertEquals("900", Shadows.shadowOf(groups).getResultIntent().getStringExtra("groupId"));
    }

    @Test
    public void ownerHandsTheGroupToAnotherMember() {
        ChatActivity chat = createGroup(login("zhang@demo.example", "zhang123"));
        GroupChatInfoActivity info = openInfo(chat);
        info.findViewById(R.id.rl_transferCreator).performClick();
        // The intent is peeked, not consumed, so it can be passed back as the request in
        // receiveResult.
        Intent pickOwner = Shadows.shadowOf(info).peekNextStartedActivity();
        ContactListActivity picker = next(info, ContactListActivity.class);
        ListView people = picker.findViewById(R.id.listview);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (rows(people).split("\n")[i].contains("李娜")) {
                people.performItemClick(null, i, i);
            }
        }
        // Robolectric does not deliver a finished activity's result on its own, so the picker's
        // result intent is handed to the info screen by hand.
        Shadows.shadowOf(info).receiveResult(pickOwner, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        waitFor(() -> "U1002".equals(backendGroup(chat.getToChatUsername()).get("GroupOwner").getAsString()));
        waitFor(() -> "群主已转让".equals(ShadowToast.getTextOfLatestToast()));
        // Once ownership is handed over, the current user is no longer the owner and the transfer
        // row is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.rl_transferCreator).getVisibility());
    }
}
