/*
 * Pairs a milestone with its subtask list. MilestoneComparator sorts these objects through
 * getMileStoneEntity(), so the entity must be set before sorting.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;
import java.util.List;

/**
 * 里程碑详情实体类
 *
 */
public class MileStoneDetail implements Serializable {

	private MileStone MileStoneEntity;
	private List<MileStoneSubtask> SubtaskList;

	public MileStone getMileStoneEntity() {
		return MileStoneEntity;
	}

	public void setMileStoneEntity(MileStone mileStoneEntity) {
		MileStoneEntity = mileStoneEntity;
	}

	public List<MileStoneSubtask> getSubtaskList() {
		return SubtaskList;
	}

	public void setSubtaskList(List<MileStoneSubtask> subtaskList) {
		SubtaskList = subtaskList;
	}

}
