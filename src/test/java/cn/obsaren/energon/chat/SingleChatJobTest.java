/*
 * Exercises a one-to-one chat that is opened from the address book: sending text and emoji,
 * receiving messages while the chat is open, and receiving media messages before opening it. The
 * helper that opens this chat and send are shared with the group tests. Results are checked in the
 * on-screen message list, in the chat SDK's stored conversation and in the chat tab's conversation
 * rows.
 */
package cn.obsaren.energon.chat;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.addressbook.AddressBookActivity;
import cn.obsaren.energon.ui.addressbook.DetailContactActivity;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;

import static cn.obsaren.energon.chat.ChatTabJobTest.conversations;
import static cn.obsaren.energon.chat.ChatTabJobTest.login;
import static cn.obsaren.energon.chat.ChatTabJobTest.receive;
import static cn.obsaren.energon.chat.ChatTabJobTest.rows;
import static cn.obsaren.energon.chat.ChatTabJobTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: a one-to-one chat opened from a colleague's detail in the address book. */
public class SingleChatJobTest extends AppTestBase {

    /** The chat screen with 李娜, reached from the chat tab through the address book and her detail. */
    static ChatActivity chatWithLiNa(TabMainActivity main) {
        // The left header button of the chat tab opens the address book.
        main.findViewById(R.id.head_left_btn).performClick();
        AddressBookActivity book = next(main, AddressBookActivity.class);
        ListView list = book.findViewById(R.id.address_book_listview);
        waitForText(() -> list.getAdapter() == null ? "" : rows(list), "李娜");
        // Positions start after the headers, and each candidate row is built fresh from the
        // adapter so its name view can be read. The loop stops at the first matching row.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.address_book_item_name);
            if (name != null && "李娜".contentEquals(name.getText())) {
                list.performItemClick(row, i, i);
                break;
            }
        }
        DetailContactActivity detail = next(book, DetailContactActivity.class);
        detail.findViewById(R.id.detail_contact_chat).performClick();
        return next(detail, ChatActivity.class);
    }

    static void send(ChatActivity chat, CharSequence text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    @Test
    public void textSentFromContactDetailShowsInChatAndChatList() {
        TabMainActivity main = login("zhang@demo.example", "zhang123");
        ChatActivity chat = chatWithLiNa(main);
        assertTrue(screenText(chat).contains("李娜"));
        send(chat, "周报已提交");
        ListView messages = chat.findViewById(R.id.chat_message_list);
        assertTrue(rows(messages).contains("周报已提交"));
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        // The conversation is keyed by the peer's lowercase chat id, not by the backend's
        // uppercase id.
        EMMessage sent = EMChatManager.getInstance().getConversation("u1002").getLastMessage();
        assertEquals("周报已提交", ((TextMessageBody) sent.getBody()).getMessage());
        assertEquals(EMMessage.Status.SUCCESS, sent.status);

        // Back from the chat, the tab comes to the front again.
        chat.finish();
        // Pausing and resuming the tab's controller brings the chat tab back to the front, so its
        // conversation list is refreshed.
        ChatTabJobTest.mainScreen.pause().resume();
        // Each conversation row renders as name|last message|, so the peer's row must end with the
        // text just sent.
        waitForText(() -> rows(conversations(main)), "李娜|周报已提交|");
    }

    @Test
    public void emojiIsSentAsItsKeyAndShownAsImage() {
        ChatActivity chat = chatWithLiNa(login("zhang@demo.example", "zhang123"));
        chat.findViewById(R.id.chat_emoticon_btn).performClick();
        ViewPager pager = chat.findViewById(R.id.chat_emoticon_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Only the first page of the emoticon pager is built, and its first grid cell supplies the
        // key.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        GridView grid = page.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        EditText input = chat.findViewById(R.id.chat_input);
        // Picking an emoticon inserts its text key into the input, not an image.
        assertEquals("[):]", input.getText().toString());
        chat.findViewById(R.id.chat_send).performClick();

        assertEquals("[):]", ((TextMessageBody) EMChatManager.getInstance().getConversation("u1002").getLastMessage().getBody()).getMessage());
        ListView messages = chat.findViewById(R.id.chat_message_list);
        View row = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        CharSequence shown = ((TextView) row.findViewById(R.id.chat_row_content)).getText();
        // The stored message keeps the key, while the shown row turns it into exactly one image
        // span.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void messageReceivedWhileChatIsOpenShowsAndIsRead() {
        ChatActivity chat = chatWithLiNa(login("zhang@demo.example", "zhang123"));
        receive("u1002", "我马上到");
        ListView messages = chat.findViewById(R.id.chat_message_list);
        waitForText(() -> rows(messages), "我马上到");
        EMConversation conversation = EMChatManager.getInstance().getConversation("u1002");
        // Because the chat is open, the incoming message counts as read and the unread count stays
        // 0.
        assertEquals(0, conversation.getUnreadMsgCount());
    }

    @Test
    public void receivedImageVoiceAndFileMessagesShowTheirKind() {
        TabMainActivity main = login("zhang@demo.example", "zhang123");
        // Types and bodies are parallel arrays, so index i pairs each message type with its
        // matching body.
        EMMessage.Type[] types = {EMMessage.Type.IMAGE, EMMessage.Type.VOICE, EMMessage.Type.FILE};
        MessageBody[] bodies = {new ImageMessageBody(new File("li.png")), new VoiceMessageBody(new File("li.amr"), 3),
                new NormalFileMessageBody(new File("报价.pdf"))};
        for (int i = 0; i < types.length; i++) {
            EMMessage message = EMMessage.createReceiveMessage(types[i]);
            message.setFrom("u1002");
            message.addBody(bodies[i]);
            EMChatManager.getInstance().receiveMessage(message);
            // Idling the main looper after each message lets the app handle them one at a time, in
            // order.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The file message arrives last, so its kind label is what the conversation row shows as
        // the last message.
        waitForText(() -> rows(conversations(main)), "李娜|[文件]|");
        // Three messages were received and none were read, so the row is expected to carry a 3
        // field.
        assertTrue(rows(conversations(main)).contains("|3|"));
        ChatActivity chat = chatWithLiNa(main);
        String shown = rows(chat.findViewById(R.id.chat_message_list));
        // The voice body built with length 3 is shown as 3'', and the file row shows the file's
        // name.
        assertTrue(shown, shown.contains("3''") && shown.contains("报价.pdf"));
        // Opening the chat marks all three messages as read.
        assertEquals(0, EMChatManager.getInstance().getConversation("u1002").getUnreadMsgCount());
    }
}
