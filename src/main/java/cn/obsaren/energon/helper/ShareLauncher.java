/*
 * Opens the share dialog for a title, text, image URL and link. shareEntity unpacks a ShareEntity
 * into shareContent, which fixes the CLASSIC theme and passes on to shareContentWithTheme. That
 * method initialises ShareSDK on every call, configures a MyOnekeyShare and shows it through a
 * MyShareActivity on the given activity.
 */
package cn.obsaren.energon.helper;

import android.app.Activity;

import cn.obsaren.energon.model.ShareEntity;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.MyOnekeyShare;
import cn.sharesdk.onekeyshare.MyShareActivity;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

/**
 * 分享启动器
 */
public class ShareLauncher {

    /**
     * 分享实体
     */
    public static void shareEntity(Activity activity, ShareEntity shareEntity){
        shareContent(activity, shareEntity.getTitle(), shareEntity.getContent(), shareEntity.getImageUrl(), shareEntity.getShareUrl());
    }
    
    /**
     * 分享内容（经典风格）
     */
    public static void shareContent(Activity activity, String shareTitle, String shareContent, String shareLogo, String shareUrl){
        shareContentWithTheme(activity, shareTitle, shareContent, shareLogo, shareUrl, OnekeyShareTheme.CLASSIC);
    }
    
    /**
     * 分享内容
     */
    public static void shareContentWithTheme(Activity activity, String shareTitle, String shareContent, String shareLogo, String shareUrl, OnekeyShareTheme shareTheme){
        // 初始化分享SDK
        ShareSDK.initSDK(activity);
        // 创建分享实例
        MyOnekeyShare onekeyShare = new MyOnekeyShare();
        // 设置风格
        onekeyShare.setTheme(shareTheme);
        // 关闭SSO授权
        onekeyShare.disableSSOWhenAuthorize();
        onekeyShare.setTitle(shareTitle);
        onekeyShare.setText(shareContent);
        onekeyShare.setImageUrl(shareLogo);
        onekeyShare.setUrl(shareUrl);
        // The same link serves as both the shared URL and the title link.
        onekeyShare.setTitleUrl(shareUrl);
        MyShareActivity shareActivity = MyShareActivity.newInstance();
        // The configured share object must be set before show is called.
        shareActivity.setOnekeyShare(onekeyShare);
        shareActivity.show(activity, null);
    }
}
