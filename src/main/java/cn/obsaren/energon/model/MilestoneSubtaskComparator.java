/*
 * Sorts milestone subtasks into ascending order of their SubtaskIndex values.
 */
package cn.obsaren.energon.model;

import java.util.Comparator;

/**
 * 里程碑任务比较类，根据SubtaskIndex进行排序
 */
public class MilestoneSubtaskComparator implements Comparator<MileStoneSubtask> {
    @Override
    public int compare(MileStoneSubtask subTask1, MileStoneSubtask subTask2) {
        int index1 = subTask1.getSubtaskIndex();
        int index2 = subTask2.getSubtaskIndex();
        // Index 2 against 5 gives -1, so 2 sorts first; equal indexes give 0, and a stable sort
        // such as Collections.sort keeps their original order. Neither argument may be null, since
        // both are dereferenced.
        if (index1 == index2) {
            return 0;
        } else if (index1 < index2) {
            return  -1;
        } else{
            return  1;
        }

    }
}
