/*
 * Holds one milestone's name, description, order position and the subtasks attached to it, as a
 * plain bean filled through setters and read back through getters.
 */
package cn.obsaren.energon.model;

import java.util.List;

/**
 * 里程碑信息
 */
public class MilestoneInfo {
    private String MilestoneName;//名称
    private String Description;//描述
    /**
     * Being an int, the order position reads 0 until setMilestoneIndex is called, so an unset
     * milestone looks like one placed at position 0.
     */
    private int MilestoneIndex;//里程碑顺序

    //关联数据
    private List<MileStoneSubtask> SubtaskList;//任务。关联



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

    /**
     * Returns the stored list itself, or null if none was set; its order is whatever the caller
     * supplied, and MilestoneSubtaskComparator can sort it by subtask index.
     */
    public List<MileStoneSubtask> getSubtaskList() {
        return SubtaskList;
    }

    public void setSubtaskList(List<MileStoneSubtask> subtaskList) {
        SubtaskList = subtaskList;
    }

    @Override
    public String toString() {
        // The subtask list is printed through its own toString, so each element appears in the
        // output as that element formats itself.
        return "MilestoneInfo{" +
                "MilestoneName='" + MilestoneName + '\'' +
                ", Description='" + Description + '\'' +
                ", MilestoneIndex=" + MilestoneIndex +
                ", SubtaskList=" + SubtaskList +
                '}';
    }
}
