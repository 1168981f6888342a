/*
 * Holds one entry of a Worklog's VoiceList: an int Id, a UserWorklog string, the Voice_id, its
 * Voice_length and a position Index. It carries the VoiceItemBase values plus Id and UserWorklog,
 * under underscore names.
 */
package cn.obsaren.energon.model.worklog;

import java.io.Serializable;

public class WorklogVoice implements Serializable {

	private int Id;
	private String UserWorklog;
	private String Voice_id;
	private int Voice_length;
	private int Index;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getVoice_id() {
		return Voice_id;
	}

	public void setVoice_id(String voice_id) {
		this.Voice_id = voice_id;
	}

	public int getVoice_length() {
		return Voice_length;
	}

	public void setVoice_length(int voice_length) {
		this.Voice_length = voice_length;
	}

	public int getIndex() {
		return Index;
	}

	public void setIndex(int index) {
		Index = index;
	}

	public String getUserWorklog() {
		return UserWorklog;
	}

	public void setUserWorklog(String userWorklog) {
		UserWorklog = userWorklog;
	}

}
