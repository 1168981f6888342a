/*
 * Wraps a list of OutAttendanceRecord objects together with a TotalRecord count and a ServerTime
 * string.
 */
package cn.obsaren.energon.model.attend;

import java.util.List;

public class OutAttendanceRecordList {
    /**
     * Set separately from OutRecordList, so it need not equal OutRecordList.size(); nothing here
     * ties the two.
     */
    private int                            TotalRecord;
    private List<OutAttendanceRecord> OutRecordList;
    private String ServerTime;

    public List<OutAttendanceRecord> getOutRecordList() {
        return OutRecordList;
    }

    public void setOutRecordList(List<OutAttendanceRecord> outRecordList) {
        this.OutRecordList = outRecordList;
    }

    public int getTotalRecord() {
        return TotalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        TotalRecord = totalRecord;
    }

    public String getServerTime() {
        return ServerTime;
    }

    public void setServerTime(String serverTime) {
        ServerTime = serverTime;
    }
}
