// Stands in for the EaseMob chat SDK (no registry serves it): a chat message with its body and
// attributes (extras of String, int or boolean values).
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;
import java.util.UUID;

public class EMMessage implements Parcelable {

    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum ChatType { Chat, GroupChat }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private Type type;
    private ChatType chatType = ChatType.Chat;
    public Direct direct;
    public Status status = Status.CREATE;
    private String from;
    private String to;
    private String msgId = UUID.randomUUID().toString();
    private long msgTime = System.currentTimeMillis();
    private boolean unread;
    /**
     * Nothing in this stub sets it true, since no peer sends read acks. In the SDK it turns true
     * once the receiver's read ack arrives.
     */
    public boolean isAcked;
    private MessageBody body;
    private Hashtable<String, Object> attributes = new Hashtable<String, Object>();

    private EMMessage(Type type) {
        this.type = type;
    }

    /** A message from the current user; it is read. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.direct = Direct.SEND;
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    /** A message to the current user (or, set with setTo, to a group); it is unread. */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.direct = Direct.RECEIVE;
        message.to = EMChatManager.getInstance().getCurrentUser();
        message.unread = true;
        return message;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** Sets the receiver (a user or a group). */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setAttribute(String attr, String value) {
        attributes.put(attr, value);
    }

    public void setAttribute(String attr, int value) {
        attributes.put(attr, value);
    }

    public void setAttribute(String attr, boolean value) {
        attributes.put(attr, value);
    }

    public String getStringAttribute(String attr, String defaultValue) {
        Object value = attributes.get(attr);
        return value == null ? defaultValue : value.toString();
    }

    public int getIntAttribute(String attr, int defaultValue) {
        Object value = attributes.get(attr);
        return value == null ? defaultValue : toInt(value);
    }

    public boolean getBooleanAttribute(String attr, boolean defaultValue) {
        Object value = attributes.get(attr);
        return value == null ? defaultValue : toBoolean(value);
    }

    private static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
    }

    private static boolean toBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(chatType.name());
        dest.writeString(direct.name());
        dest.writeString(status.name());
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(msgId);
        dest.writeLong(msgTime);
        dest.writeInt(unread ? 1 : 0);
        dest.writeInt(isAcked ? 1 : 0);
        dest.writeParcelable(body, flags);
        dest.writeMap(attributes);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            EMMessage message = new EMMessage(Type.valueOf(source.readString()));
            message.chatType = ChatType.valueOf(source.readString());
            message.direct = Direct.valueOf(source.readString());
            message.status = Status.valueOf(source.readString());
            message.from = source.readString();
            message.to = source.readString();
            message.msgId = source.readString();
            message.msgTime = source.readLong();
            message.unread = source.readInt() == 1;
            message.isAcked = source.readInt() == 1;
            message.body = source.readParcelable(MessageBody.class.getClassLoader());
            source.readMap(message.attributes, EMMessage.class.getClassLoader());
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
