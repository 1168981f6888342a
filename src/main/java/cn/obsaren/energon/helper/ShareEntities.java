/*
 * Builds ShareEntity objects for sharing. One carries a given title and link. The other is a user
 * invitation whose link is built from the current host, the logged-in user's id and the company
 * name.
 */
package cn.obsaren.energon.helper;

import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.ShareEntity;

import com.talvevo.lib.util.StringUtils;

/**
 * 分享实体生成器
 */
public class ShareEntities {

    /**
     * 构建分享实体
     */
    public static ShareEntity buildShareEntity(String title, String linkUrl){
        String logoUrl = "http://api.platform.example/RateLetterInterface/share_logo.png";
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setImageUrl(logoUrl);
        shareEntity.setTitle(title);
        // The logo and description are the same fixed values for every share built here.
        shareEntity.setContent("云帆以客户为中心的偏平化管理工作平台");
        shareEntity.setShareUrl(linkUrl);
        return shareEntity;
    }
    
    /**
     * 用户邀请分享实体
     */
    public static ShareEntity buildInviteEntity(String userName, String companyName){
        if (StringUtils.isBlank(companyName)) {
            // A blank company name is replaced by the default name, which is then used in the
            // title, text and link.
            companyName = "云帆";
        }
        String logoUrl = "http://api.platform.example/RateLetterInterface/share_logo.png";
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setImageUrl(logoUrl);
        shareEntity.setTitle("邀请您加入" + companyName);
        shareEntity.setContent(userName + "邀请您加入【" + companyName + "】,赶快完善个人信息，和我们一起加入吧！");
        // The query values are appended as they are: the user id from the application's user info,
        // the customer code from ApiConfig.spareUrlTwo and the company name.
        String inviteUrl = ApiConfig.currentHost + "ApplicationInterface/Product/UserRegister/reg.html?"
                + "UserID=" + MyApplication.getInstance().getUserInfo().getUserID()
                + "&CustomerCode=" + ApiConfig.spareUrlTwo
                + "&CustomerName=" + companyName;
        shareEntity.setShareUrl(inviteUrl);
        return shareEntity;
    }
    
}
