/*
 * Process-wide record of the signed-in live user, reached through one lazily created instance.
 * Setters change memory only. writeToCache copies id, sig, nick name, avatar and room number into
 * the private "self_info" preferences, getCache reads them back over the fields, and clearCache
 * empties both. idStatus and joinRoomWay are never written to the preferences, so they start at 0
 * and false in every new process.
 */
package com.tencent.qcloud.suixinbo.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user as the live module knows it, kept in the "self_info" preferences between
 * runs.
 */
public class MySelfInfo {

    private static final String PREFS_NAME = "self_info";

    private static MySelfInfo instance;

    private String id;
    private String userSig;
    private String nickName;
    private String avatar;
    /**
     * -1 stands for no room yet; getCache and clearCache fall back to the same value, so a fresh,
     * restored-empty or cleared record all read -1.
     */
    private int myRoomNum = -1;
    private int idStatus;
    private boolean joinRoomWay;

    private MySelfInfo() {
    }

    public static MySelfInfo getInstance() {
        // The instance is created on the first call and kept for the process, so every caller
        // shares the same fields.
        if (instance == null) {
            instance = new MySelfInfo();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getMyRoomNum() {
        return myRoomNum;
    }

    public void setMyRoomNum(int myRoomNum) {
        this.myRoomNum = myRoomNum;
    }

    /** 1: the host of a room, 0: a viewer. */
    public void setIdStatus(int idStatus) {
        this.idStatus = idStatus;
    }

    /** true when the user opened the room, false when joining one. */
    public void setJoinRoomWay(boolean joinRoomWay) {
        this.joinRoomWay = joinRoomWay;
    }

    public void writeToCache(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("id", id);
        editor.putString("user_sig", userSig);
        editor.putString("nick_name", nickName);
        editor.putString("avatar", avatar);
        editor.putInt("my_room_num", myRoomNum);
        // apply queues the disk write and returns at once; readers in this process already see the
        // current fields.
        editor.apply();
    }

    public void getCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Keys absent from the preferences yield null strings and room -1, so calling this before
        // any writeToCache puts the fields into the empty state.
        id = prefs.getString("id", null);
        userSig = prefs.getString("user_sig", null);
        nickName = prefs.getString("nick_name", null);
        avatar = prefs.getString("avatar", null);
        myRoomNum = prefs.getInt("my_room_num", -1);
    }

    public void clearCache(Context context) {
        // Both the preferences and the fields are reset, including the two flags kept only in
        // memory, so a later getCache also finds nothing.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        id = null;
        userSig = null;
        nickName = null;
        avatar = null;
        myRoomNum = -1;
        idStatus = 0;
        joinRoomWay = false;
    }
}
