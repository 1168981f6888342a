/*
 * Extends OutAttendanceBaseInfo with an int ID, a string RecordID, a record time and a date, so
 * one object carries the shared attendance fields plus its own identifiers.
 */
package cn.obsaren.energon.model.attend;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class OutAttendanceRecord extends OutAttendanceBaseInfo implements Serializable {

    private int ID;
    /**
     * The xUtils Id annotation marks RecordID, not the int ID field, as the key for that library's
     * database layer.
     */
    @Id
    private String RecordID;
    private String RecordTime;
    private String Date;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getRecordID() {
        return RecordID;
    }

    public void setRecordID(String recordID) {
        RecordID = recordID;
    }

    public String getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(String recordTime) {
        RecordTime = recordTime;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

}
