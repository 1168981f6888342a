/*
 * Holds one milestone of a business process: its ids, name, description, position and deadline. It
 * is Serializable without a declared version id, so Java derives one from the class shape, and
 * adding or removing members changes it.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

public class MileStone implements Serializable {

	private String BusinessProcessId;
	private String BusinessMilestoneId;
	private String MilestoneName;
	private String Description;
	/**
	 * MilestoneComparator orders milestones by this value, lowest first.
	 */
	private int MilestoneIndex;
	/**
	 * Kept as the raw text received; nothing here parses it into a date.
	 */
	private String Deadline;

	public String getBusinessMilestoneId() {
		return BusinessMilestoneId;
	}

	public void setBusinessMilestoneId(String businessMilestoneId) {
		BusinessMilestoneId = businessMilestoneId;
	}

	public String getBusinessProcessId() {
		return BusinessProcessId;
	}

	public void setBusinessProcessId(String businessProcessId) {
		BusinessProcessId = businessProcessId;
	}

	public String getMilestoneName() {
		return MilestoneName;
	}

	public void setMilestoneName(String milestoneName) {
		MilestoneName = milestoneName;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public int getMilestoneIndex() {
		return MilestoneIndex;
	}

	public void setMilestoneIndex(int milestoneIndex) {
		MilestoneIndex = milestoneIndex;
	}

	public String getDeadline() {
		return Deadline;
	}

	public void setDeadline(String deadline) {
		Deadline = deadline;
	}

}
