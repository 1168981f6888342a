/*
 * Payload for composing a worklog: author, content, receiving reviewer, cc list, image and voice
 * items, and a type code. Unlike Worklog, the cc entries here are plain strings and the
 * attachments are ImageItemBase and VoiceItemBase items, with no id for the log itself. Each field
 * is stored and returned as given.
 */
package cn.obsaren.energon.model.worklog;

import java.util.List;

public class WorklogBase {
	/**
	 * 日志作者
	 */
	private String Author;

	/**
	 * 日志内容
	 */
	private String Content;

	/**
	 * 图片列表
	 */
	private List<ImageItemBase> ImageList;

	/**
	 * 日志接收者
	 */
	private String Reviewer;

	/**
	 * 抄送人列表
	 */
	private List<String> Cclist;
	/**
	 * 语音列表
	 */
	private List<VoiceItemBase> VoiceList;

	/**
	 * 日志类型 0:日报 1:周报 2:月报
	 */
	private int WorklogType;

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String author) {
		this.Author = author;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public List<ImageItemBase> getImageList() {
		return ImageList;
	}

	public void setImageList(List<ImageItemBase> imageItemBases) {
		this.ImageList = imageItemBases;
	}

	public String getReviewer() {
		return Reviewer;
	}

	public void setReviewer(String reviewer) {
		this.Reviewer = reviewer;
	}
	
	public List<String> getCclist() {
		return Cclist;
	}

	public void setCclist(List<String> cclist) {
		this.Cclist = cclist;
	}

	public List<VoiceItemBase> getVoiceList() {
		return VoiceList;
	}

	public void setVoiceList(List<VoiceItemBase> voiceItemBases) {
		this.VoiceList = voiceItemBases;
	}

	public int getWorklogType() {
		return WorklogType;
	}

	/**
	 * The code values in the field comment equal WorklogType.DAY_WORKLOG, WEEKDAY_WORKLOG and
	 * MONTH_WORKLOG, but the setter accepts any int.
	 */
	public void setWorklogType(int worklogType) {
		this.WorklogType = worklogType;
	}
}
