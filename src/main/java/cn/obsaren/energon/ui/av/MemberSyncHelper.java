/*
 * Builds a map from user id to MemberInfo out of a contact list on a new background thread and
 * hands it to QavsdkApplication through setMembers. A single shared instance is used. Each call
 * starts its own thread. A null or empty list leaves the members already set untouched.
 */
package cn.obsaren.energon.ui.av;

import cn.obsaren.energon.model.Contact;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.model.MemberInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步直播间成员
 */
public class MemberSyncHelper {

    private static MemberSyncHelper instance;

    private MemberSyncHelper() {
    }

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static MemberSyncHelper getInstance() {
        if (instance == null) {
            instance = new MemberSyncHelper();
        }
        return instance;
    }

    /**
     * 同步直播间成员
     *
     * @param contacts   通讯录联系人列表
     */
    public void syncMembers(final List<Contact> contacts) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (contacts != null && contacts.size() > 0) {
                    Map<String, MemberInfo> membersMap = new HashMap<>();
                    for (Contact contact : contacts) {
                        MemberInfo userInfo = new MemberInfo();
                        userInfo.setUserId(contact.getUser_id());
                        userInfo.setUserName(contact.getUser_name());
                        userInfo.setAvatar(contact.getHighImageUrl());
                        // Keys are user ids, so if two contacts share an id, the later one in the
                        // list replaces the earlier one.
                        membersMap.put(userInfo.getUserId(), userInfo);
                    }
                    QavsdkApplication.getInstance().setMembers(membersMap);
                }
            }
        }).start();
    }
}
