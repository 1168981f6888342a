/*
 * Serializable holder for a comment's reviewer, creation time and content.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * 评论Bean
 */
public class CommentBean implements Serializable {
	private String Reviewer;
	private String CreateTime;
	private String Content;

	public String getReviewer() {
		return Reviewer;
	}

	/**
	 * Each parameter shares its field's name, so this. is what makes the setter assign the field
	 * rather than the parameter itself.
	 */
	public void setReviewer(String Reviewer) {
		this.Reviewer = Reviewer;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String CreateTime) {
		this.CreateTime = CreateTime;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}
}
