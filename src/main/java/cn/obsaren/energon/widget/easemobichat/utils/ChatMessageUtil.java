/*
 * Maps message types to display strings. A text message gives its own text, the media types give
 * fixed labels, and any other type gives an empty string. The summary and digest wrappers differ
 * only in what they return for a null message.
 */
package cn.obsaren.energon.widget.easemobichat.utils;

import android.content.Context;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * Texts that stand for a chat message in notifications and the chat list, and the storage check
 * that recording a voice message needs.
 */
public class ChatMessageUtil {

    /**
     * The text of a text message; other kinds give a bracketed label such as "[图片]".
     */
    public static String getMessageText(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                // The cast is not checked; it relies on a TXT message carrying a TextMessageBody.
                return ((TextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }

    /**
     * Chat list line of a conversation's last message; empty when there is none.
     */
    public static String getMessageSummary(EMMessage message, Context context) {
        if (message == null) {
            return "";
        }
        return getMessageText(message, context);
    }

    /**
     * Like getMessageSummary, but a conversation without messages gives "暂无消息".
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        if (message == null) {
            return "暂无消息";
        }
        return getMessageText(message, context);
    }

    /**
     * The digest of a conversation's last message, for the menu a long press opens.
     */
    public static String handleMessage(EMMessage message, Context context) {
        return getMessageDigest(message, context);
    }

    public static boolean isSdcardAvailable() {
        // True only when external storage is mounted for reading and writing; read-only media
        // reports MEDIA_MOUNTED_READ_ONLY and fails this test.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * An alias with different capitalization; both names give the same answer.
     */
    public static boolean isSdCardAvailable() {
        return isSdcardAvailable();
    }
}
