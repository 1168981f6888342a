/*
 * Plain holder for one voice clip attached to an outgoing worklog: its string id, its Length and
 * its position Index, all stored as given.
 */
package cn.obsaren.energon.model.worklog;

public class VoiceItemBase {
    private String VoiceId;
    private int Length;
    private int Index;
	public String getVoiceId() {
		return VoiceId;
	}
	public void setVoiceId(String voiceId) {
		this.VoiceId = voiceId;
	}
	public int getLength() {
		return Length;
	}
	public void setLength(int length) {
		this.Length = length;
	}
	public int getIndex() {
		return Index;
	}
	public void setIndex(int index) {
		this.Index = index;
	}

}
