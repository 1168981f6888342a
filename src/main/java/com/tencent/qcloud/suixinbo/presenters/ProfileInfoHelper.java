/*
 * Sets the signed-in user's nick name and avatar on the shared MySelfInfo in memory only; they
 * reach the "self_info" cache at the next writeToCache.
 */
package com.tencent.qcloud.suixinbo.presenters;

import com.tencent.qcloud.suixinbo.model.MySelfInfo;

/**
 * Keeps the live profile (nick name and avatar) of the signed-in user.
 */
public class ProfileInfoHelper {

    public void updateNickNameAndAvator(String nickName, String avatar) {
        MySelfInfo.getInstance().setNickName(nickName);
        MySelfInfo.getInstance().setAvatar(avatar);
    }
}
