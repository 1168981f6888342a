/*
 * Row type for locally stored drafts in the xUtils database. Each draft is looked up by a
 * caller-supplied string key and tagged with the user who owns it.
 */
package cn.obsaren.energon.model;

import com.lidroid.xutils.db.annotation.Id;

//草稿实体类
public class DraftBean {
    /**
     * A string primary key chosen by the caller rather than a generated number.
     */
    @Id
    private String DraftKey;						// 草稿KEY
    private String DraftContent;					// 草稿内容
    private String DraftOwner;						// 草稿所属用户

    /**
     * No-argument constructor, so code that builds the object reflectively can create it before
     * setting fields.
     */
    public DraftBean(){}

    public DraftBean(String draftKey, String draftContent, String draftOwner) {
        DraftKey = draftKey;
        DraftContent = draftContent;
        DraftOwner = draftOwner;
    }

    public String getDraftKey() {
        return DraftKey;
    }

    public void setDraftKey(String draftKey) {
        DraftKey = draftKey;
    }

    public String getDraftContent() {
        return DraftContent;
    }

    public void setDraftContent(String draftContent) {
        DraftContent = draftContent;
    }

    public String getDraftOwner() {
        return DraftOwner;
    }

    public void setDraftOwner(String draftOwner) {
        DraftOwner = draftOwner;
    }
}
