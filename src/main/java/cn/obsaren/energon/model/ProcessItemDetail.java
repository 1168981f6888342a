/*
 * Pairs one process with its list of milestone details, the same shape as a process header
 * followed by its milestones.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;
import java.util.List;

public class ProcessItemDetail implements Serializable {
    private ProcessItem ProcessEntity;
    /**
     * The list is stored and returned as given, so it is null when never set and shared with
     * whoever holds the reference.
     */
    private List<MileStoneDetail> MilestoneList;

    public ProcessItem getProcessEntity() {
        return ProcessEntity;
    }

    public void setProcessEntity(ProcessItem processEntity) {
        ProcessEntity = processEntity;
    }

    public List<MileStoneDetail> getMilestoneList() {
        return MilestoneList;
    }

    public void setMilestoneList(List<MileStoneDetail> milestoneList) {
        MilestoneList = milestoneList;
    }
}
