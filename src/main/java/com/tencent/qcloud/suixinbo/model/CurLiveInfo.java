/*
 * Holds one live room's details in static fields, so every caller in the process shares a single
 * copy that lasts until overwritten. Values start as null, 0 or false. Setting up a new room has
 * to set every field, or the previous room's values remain.
 */
package com.tencent.qcloud.suixinbo.model;

/**
 * The live room being opened or joined, set by the screen that starts LiveActivity.
 */
public class CurLiveInfo {

    private static String title;
    private static String hostID;
    private static String hostName;
    private static String hostAvator;
    /**
     * roomNum stays 0 until setRoomNum runs, so a reader cannot tell an unset room from room
     * number 0.
     */
    private static int roomNum;
    private static String chatRoomId;
    private static String relationId;
    private static int members;
    private static int admires;
    private static int liveType;
    private static String liveIcon;
    /**
     * chatRoomId, relationId, admires, liveType, liveIcon, hostAvator and hostRecord can only be
     * written through this class, which has no getters for them.
     */
    private static boolean hostRecord;

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        CurLiveInfo.title = title;
    }

    public static String getHostID() {
        return hostID;
    }

    public static void setHostID(String hostID) {
        CurLiveInfo.hostID = hostID;
    }

    public static String getHostName() {
        return hostName;
    }

    public static void setHostName(String hostName) {
        CurLiveInfo.hostName = hostName;
    }

    public static void setHostAvator(String hostAvator) {
        CurLiveInfo.hostAvator = hostAvator;
    }

    public static int getRoomNum() {
        return roomNum;
    }

    public static void setRoomNum(int roomNum) {
        CurLiveInfo.roomNum = roomNum;
    }

    public static void setChatRoomId(String chatRoomId) {
        CurLiveInfo.chatRoomId = chatRoomId;
    }

    public static void setRelationId(String relationId) {
        CurLiveInfo.relationId = relationId;
    }

    public static int getMembers() {
        return members;
    }

    public static void setMembers(int members) {
        CurLiveInfo.members = members;
    }

    public static void setAdmires(int admires) {
        CurLiveInfo.admires = admires;
    }

    public static void setLiveType(int liveType) {
        CurLiveInfo.liveType = liveType;
    }

    public static void setLiveIcon(String liveIcon) {
        CurLiveInfo.liveIcon = liveIcon;
    }

    public static void setHostRecord(boolean hostRecord) {
        CurLiveInfo.hostRecord = hostRecord;
    }
}
