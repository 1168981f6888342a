/*
 * Holds one task in a milestone's checklist: its ids, name, description, position, deadline,
 * owner, sponsor, partners, state and repeat settings. Its natural order uses only SubtaskState,
 * so sorting a list of these groups tasks by state from low to high. All other fields are plain
 * data with getters and setters.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;
import java.util.List;

/**
 * 任务清单实体类
 */
public class MileStoneSubtask implements Serializable,
		Comparable<MileStoneSubtask> {

	private String BusinessSubtaskId;
	private String BusinessProcessId;
	private String BusinessMilestoneId;
	private String SubtaskName;
	private String Description;
	private int SubtaskIndex;
	private String Deadline;
	private String SubtaskOwner;
	/**
	 * The only field used by compareTo.
	 */
	private int SubtaskState;
	private int RepeatType;
	private String RepeatDay;
	private String SubtaskSponsor;
	/**
	 * Partner ids as strings; null when never set.
	 */
	private List<String> PartnerList;

	public String getBusinessSubtaskId() {
		return BusinessSubtaskId;
	}

	public void setBusinessSubtaskId(String businessSubtaskId) {
		BusinessSubtaskId = businessSubtaskId;
	}

	public String getBusinessProcessId() {
		return BusinessProcessId;
	}

	public void setBusinessProcessId(String businessProcessId) {
		BusinessProcessId = businessProcessId;
	}

	public String getBusinessMilestoneId() {
		return BusinessMilestoneId;
	}

	public void setBusinessMilestoneId(String businessMilestoneId) {
		BusinessMilestoneId = businessMilestoneId;
	}

	public String getSubtaskName() {
		return SubtaskName;
	}

	public void setSubtaskName(String subtaskName) {
		SubtaskName = subtaskName;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public int getSubtaskIndex() {
		return SubtaskIndex;
	}

	public void setSubtaskIndex(int subtaskIndex) {
		SubtaskIndex = subtaskIndex;
	}

	public String getDeadline() {
		return Deadline;
	}

	public void setDeadline(String deadline) {
		Deadline = deadline;
	}

	public String getSubtaskOwner() {
		return SubtaskOwner;
	}

	public void setSubtaskOwner(String subtaskOwner) {
		SubtaskOwner = subtaskOwner;
	}

	public int getSubtaskState() {
		return SubtaskState;
	}

	public void setSubtaskState(int subtaskState) {
		SubtaskState = subtaskState;
	}

	public int getRepeatType() {
		return RepeatType;
	}

	public void setRepeatType(int repeatType) {
		RepeatType = repeatType;
	}

	public String getRepeatDay() {
		return RepeatDay;
	}

	public void setRepeatDay(String repeatDay) {
		RepeatDay = repeatDay;
	}

	public String getSubtaskSponsor() {
		return SubtaskSponsor;
	}

	public void setSubtaskSponsor(String subtaskSponsor) {
		SubtaskSponsor = subtaskSponsor;
	}

	public List<String> getPartnerList() {
		return PartnerList;
	}

	public void setPartnerList(List<String> partnerList) {
		PartnerList = partnerList;
	}

	/**
	 * 按任务状态排序
	 */
	@Override
	public int compareTo(MileStoneSubtask another) {
		// The state difference is reduced to its sign: states 2 and 0 give 2, so 1 is returned and
		// this task sorts after the other. Equal states return 0, and since Collections.sort is
		// stable, such tasks keep their incoming order.
		int num = SubtaskState - another.getSubtaskState();
		if(num == 0){
			return 0;
		}
		return num > 0 ? 1 : -1;
	}

}
