/*
 * Checks chat media with the contact whose conversation id is "u1002". Images, voice notes and
 * files are sent through the file server and shown in the chat, and received images open in the
 * viewer. Each send test clears that conversation, triggers a send through a picker result or the
 * recorder, and then calls sent. sent waits for the last message of the right type, requires
 * SUCCESS, and downloads the message's remote URL to compare bytes with what was sent. png and
 * write are public, and AgendaJobTest also uses them to make a picture file.
 */
package cn.obsaren.energon.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.VoicePlayer;
import cn.obsaren.energon.model.DownloadFileEntity;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;
import cn.obsaren.energon.ui.common.ShowImagePagerActivity;
import cn.obsaren.energon.ui.myfile.FilePreviewActivity;
import cn.obsaren.energon.ui.myfile.FilesActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static cn.obsaren.energon.chat.ChatTabJobTest.login;
import static cn.obsaren.energon.chat.SingleChatJobTest.chatWithLiNa;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7, its media: images, voice notes and files go through the file server and show in the chat with 李娜. */
public class ChatMediaJobTest extends AppTestBase {

    /** Logged in as 张 with an empty conversation with 李娜, her chat open. */
    static ChatActivity emptyChatWithLiNa() {
        TabMainActivity main = login("zhang@demo.example", "zhang123");
        // Deleting the conversation first makes getLastMessage refer to this test's message.
        EMChatManager.getInstance().deleteConversation("u1002");
        return chatWithLiNa(main);
    }

    public static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an 8×8 RGB image, all black, as PNG in memory. ImageIO produces a real,
        // decodable image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    public static File write(File file, byte[] bytes) throws IOException {
        // mkdirs creates any missing parent folders and its result is ignored. An existing file is
        // overwritten, and the same File is returned for chaining.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** What the file server answers at the URL. */
    static byte[] served(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // toASCIIString percent-encodes non-ASCII characters, such as the file name 报价.pdf, before
        // URL opens the connection.
        try (InputStream in = new URL(URI.create(url).toASCIIString()).openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** Hands the picked result to the chat screen, which started the picker of the given class. */
    static void pick(ChatActivity chat, Class<? extends Activity> picker, Intent result) {
        // getNextStartedActivity removes the intent. Its component is asserted to be the expected
        // picker before the result is handed back.
        Intent started = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(picker.getName(), started.getComponent().getClassName());
        Shadows.shadowOf(chat).receiveResult(started, Activity.RESULT_OK, result);
    }

    /** Waits for the message sent last, of the given kind, and checks the server holds the bytes at its URL. */
    static EMMessage sent(EMMessage.Type type, byte[] bytes) throws IOException {
        // Polls until the newest message has the given type. The SUCCESS status and identical
        // served bytes together show that the upload finished.
        waitFor(() -> {
            EMMessage last = EMChatManager.getInstance().getConversation("u1002").getLastMessage();
            return last != null && last.getType() == type;
        });
        EMMessage message = EMChatManager.getInstance().getConversation("u1002").getLastMessage();
        assertEquals(EMMessage.Status.SUCCESS, message.status);
        assertArrayEquals(bytes, served(((FileMessageBody) message.getBody()).getRemoteUrl()));
        return message;
    }

    static View lastRow(ListView list) {
        // Builds the newest row fresh from the adapter, not from the views on screen.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    static void assertImageShown(ChatActivity chat) {
        ImageView image = lastRow(chat.findViewById(R.id.chat_message_list)).findViewById(R.id.chat_row_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image view is visible at once, but its picture arrives asynchronously.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void pickedImageIsUploadedSentAndShown() throws Exception {
        ChatActivity chat = emptyChatWithLiNa();
        byte[] png = png();
        File photo = write(new File(chat.getCacheDir(), "photo.png"), png);
        chat.findViewById(R.id.chat_image_btn).performClick();
        pick(chat, ChoiseGalleryActivity.class, new Intent().putExtra("all_path", new String[]{photo.getPath()}));
        sent(EMMessage.Type.IMAGE, png);
        assertImageShown(chat);
    }

    @Test
    public void recordedVoiceNoteIsUploadedShownWithItsLengthAndPlaysOnTap() throws Exception {
        ChatActivity chat = emptyChatWithLiNa();
        Button voice = chat.findViewById(R.id.chat_voice_btn);
        voice.performClick();
        assertEquals("停止", voice.getText().toString());
        // What the microphone would have written.
        Field field = ChatActivity.class.getDeclaredField("voiceRecorder");
        field.setAccessible(true);
        byte[] sound = "#!AMR\n voice".getBytes("UTF-8");
        write(new File(((VoiceRecorder) field.get(chat)).getVoiceFilePath()), sound);
        // Waiting just over a second makes the note's length 1 second, shown as "1''".
        Thread.sleep(1100);
        voice.performClick();
        assertEquals("语音", voice.getText().toString());

        VoiceMessageBody body = (VoiceMessageBody) sent(EMMessage.Type.VOICE, sound).getBody();
        assertEquals(1, body.getLength());
        ListView list = chat.findViewById(R.id.chat_message_list);
        View row = lastRow(list);
        assertEquals("1''", ((TextView) row.findViewById(R.id.chat_row_content)).getText().toString());
        // Robolectric's media player needs media info registered for a data source before it can
        // prepare it. Here that is 1000 ms at the note's remote URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(body.getRemoteUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        list.performItemClick(row, list.getAdapter().getCount() - 1, 0);
        assertTrue(VoicePlayer.isPlaying);
        // Stopping the player keeps its playing state from carrying into later tests.
        VoicePlayer.currentPlayer.stop();
    }

    @Test
    public void pickedFileIsUploadedAndATapDownloadsItThenOpensIt() throws Exception {
        ChatActivity chat = emptyChatWithLiNa();
        byte[] pdf = "%PDF-1.4 quote".getBytes("UTF-8");
        // The non-ASCII name exercises the URL encoding in served and the name shown in the row.
        File doc = write(new File(chat.getCacheDir(), "报价.pdf"), pdf);
        chat.findViewById(R.id.chat_file_btn).performClick();
        pick(chat, FilesActivity.class, new Intent().putExtra("file", doc));
        DownloadFileEntity download = new DownloadFileEntity();
        download.setUrl(((NormalFileMessageBody) sent(EMMessage.Type.FILE, pdf).getBody()).getRemoteUrl());

        // Gone from here, the file is downloaded on a tap, and a tap then opens it.
        doc.delete();
        File downloaded = new File(MyApplication.getInstance().getDownloadDir(), "报价.pdf");
        downloaded.delete();
        ListView list = chat.findViewById(R.id.chat_message_list);
        View row = lastRow(list);
        assertEquals("报价.pdf", ((TextView) row.findViewById(R.id.chat_row_content)).getText().toString());
        list.performItemClick(row, list.getAdapter().getCount() - 1, 0);
        // The first tap starts the download, and the wait ends once it is no longer running. The
        // downloaded bytes must equal the original.
        assertTrue(MyApplication.getInstance().isDownloading(download));
        waitFor(() -> !MyApplication.getInstance().isDownloading(download));
        assertArrayEquals(pdf, Files.readAllBytes(downloaded.toPath()));
        // Once the file exists locally, a second tap opens the preview with that file.
        list.performItemClick(row, list.getAdapter().getCount() - 1, 0);
        Intent preview = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(downloaded, preview.getSerializableExtra("file"));
    }

    @Test
    public void receivedImagesShowInTheChatAndATapOpensTheViewerAtIt() throws Exception {
        TabMainActivity main = login("zhang@demo.example", "zhang123");
        EMChatManager.getInstance().deleteConversation("u1002");
        // 李娜's app has uploaded two photos and sends their URLs.
        ImageMessageBody body = null;
        for (String name : new String[]{"li.png", "li2.png"}) {
            File photo = write(new File(main.getCacheDir(), name), png());
            // uploadImage answers with JSON carrying a FileId. buildImageUrl turns it into the URL
            // that the received message points to.
            String fileId = new JSONObject(FileRequest.getInstance().uploadImage(photo, 0)).getString("FileId");
            body = new ImageMessageBody(new File(name));
            body.setRemoteUrl(FileRequest.getInstance().buildImageUrl(fileId, 0));
            EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
            message.setFrom("u1002");
            message.addBody(body);
            EMChatManager.getInstance().receiveMessage(message);
            // Idling the main looper runs the delivery handlers before the next message arrives.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        // After the loop, body holds the second photo, which is the newest row that is tapped.
        ChatActivity chat = chatWithLiNa(main);
        assertImageShown(chat);
        ListView list = chat.findViewById(R.id.chat_message_list);
        list.performItemClick(lastRow(list), list.getAdapter().getCount() - 1, 0);
        ShowImagePagerActivity viewer = next(chat, ShowImagePagerActivity.class);
        // "2/2" shows the viewer opened at the second of the two images.
        waitFor(() -> "2/2".equals(((TextView) viewer.findViewById(R.id.tip)).getText().toString()));
        // the tapped image, downloaded full size
        byte[] served = served(body.getRemoteUrl());
        File full = new File(viewer.getLocalImagePath(body.getRemoteUrl()));
        // The viewer downloads the tapped image at full size. The local file must match what the
        // server serves, byte for byte.
        waitFor(() -> full.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(full.toPath()));
    }
}
