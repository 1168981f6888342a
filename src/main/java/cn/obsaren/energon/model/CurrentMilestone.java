/*
 * Plain holder for a milestone's id, name and position. The fields carry no @SerializedName, so a
 * reader such as Gson that uses field names needs the JSON keys to match them exactly.
 */
package cn.obsaren.energon.model;

public class CurrentMilestone {

	private String BusinessMilestoneId;
	private String MilestoneName;
	/**
	 * Stays 0 when never set or absent from input.
	 */
	private int MilestoneIndex;
	public String getBusinessMilestoneId() {
		return BusinessMilestoneId;
	}
	public void setBusinessMilestoneId(String businessMilestoneId) {
		BusinessMilestoneId = businessMilestoneId;
	}
	public String getMilestoneName() {
		return MilestoneName;
	}
	public void setMilestoneName(String milestoneName) {
		MilestoneName = milestoneName;
	}
	public int getMilestoneIndex() {
		return MilestoneIndex;
	}
	public void setMilestoneIndex(int milestoneIndex) {
		MilestoneIndex = milestoneIndex;
	}
	
	
}
