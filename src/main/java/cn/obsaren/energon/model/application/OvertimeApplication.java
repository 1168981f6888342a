/*
 * Overtime request: the shared Application fields plus a list of records. Each record has a start
 * and end time, a number of hours and a reason. Text and list getters return "" or a new empty
 * list in place of null.
 */
package cn.obsaren.energon.model.application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OvertimeApplication extends Application implements Serializable {
    private List<SubItem> RecordList;

    /**
     * The fallback list is new on each call and not kept, so records must be attached with
     * setRecordList.
     */
    public List<SubItem> getRecordList() {
        return RecordList != null ? RecordList : new ArrayList<SubItem>();
    }

    public void setRecordList(List<SubItem> recordList) {
        RecordList = recordList;
    }

    public static class SubItem implements Serializable {
        private String StartTime;
        private String EndTime;
        /**
         * Stored on its own; nothing here derives it from StartTime and EndTime, so whoever fills
         * the record keeps the three consistent.
         */
        private float Hours;
        private String Reason;

        public String getStartTime() {
            return StartTime != null ? StartTime : "";
        }

        public void setStartTime(String startTime) {
            StartTime = startTime;
        }

        public String getEndTime() {
            return EndTime != null ? EndTime : "";
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public float getHours() {
            return Hours;
        }

        public void setHours(float hours) {
            Hours = hours;
        }

        public String getReason() {
            return Reason != null ? Reason : "";
        }

        public void setReason(String reason) {
            Reason = reason;
        }
    }
}
