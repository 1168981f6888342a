/*
 * A request kind that adds an attendance time, an attendance type code and a reason to the shared
 * Application fields.
 */
package cn.obsaren.energon.model.application;

import java.io.Serializable;

public class FillClockApplication extends Application implements Serializable {
    private String AttendanceTime;
    private int AttendanceType;
    private String Reason;

    /**
     * Unlike most request getters, the getters here return the raw fields, so AttendanceTime and
     * Reason can come back null.
     */
    public String getAttendanceTime() {
        return AttendanceTime;
    }

    public void setAttendanceTime(String attendanceTime) {
        AttendanceTime = attendanceTime;
    }

    public int getAttendanceType() {
        return AttendanceType;
    }

    public void setAttendanceType(int attendanceType) {
        AttendanceType = attendanceType;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }
}
