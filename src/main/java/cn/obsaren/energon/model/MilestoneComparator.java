/*
 * Sorts milestone details by their milestone's index in ascending order, with equal indexes
 * treated as equal.
 */
package cn.obsaren.energon.model;

import java.util.Comparator;

public class MilestoneComparator implements
		Comparator<MileStoneDetail> {

	@Override
	public int compare(MileStoneDetail lhs, MileStoneDetail rhs) {
		// Throws NullPointerException if either detail has no MileStoneEntity.
		int leftIndex = lhs.getMileStoneEntity().getMilestoneIndex();
		int rightIndex = rhs.getMileStoneEntity().getMilestoneIndex();
		if (leftIndex == rightIndex) {// 两个序号相同
			return 0;
		}
		// 序号较大的排在后面
		return leftIndex > rightIndex ? 1 : -1;
	}

}
