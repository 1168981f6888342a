/*
 * Holds one test or survey record as plain fields with getters. TestId, Redoable and JoinNum have
 * no setters, so they are only read here, while Name, Type, Status and EndTime can be changed.
 * EndTime is kept as text, and nothing here parses or checks its format.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * A test (Type 1) or survey. Status -1 means finished; Redoable 0 means it can't be taken again.
 */
public class Test implements Serializable {

    private String TestId;
    private String Name;
    private int Type;
    private int Status;
    private int Redoable;
    private int JoinNum;
    private String EndTime;

    public String getTestId() {
        return TestId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getRedoable() {
        return Redoable;
    }

    public int getJoinNum() {
        return JoinNum;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }
}
