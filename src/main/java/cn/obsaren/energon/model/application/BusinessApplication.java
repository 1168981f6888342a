/*
 * Business-trip request: the shared Application fields plus a list of trip records. Each record
 * holds a destination, start and end time, reason, project and product. Every getter here returns
 * "" or a new empty list instead of null.
 */
package cn.obsaren.energon.model.application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessApplication extends Application implements Serializable {
    /**
     * Null until set; getRecordList then hands back a new list that is not stored, so adding to it
     * has no effect until setRecordList attaches one.
     */
    private List<SubItem> RecordList;

    public List<SubItem> getRecordList() {
        return RecordList != null ? RecordList : new ArrayList<SubItem>();
    }

    public void setRecordList(List<SubItem> recordList) {
        RecordList = recordList;
    }

    /**
     * Static, so records can be built and serialized without an outer instance. The name SubItem
     * recurs in ExpenseApplication and OvertimeApplication, so qualify it when more than one is in
     * scope.
     */
    public static class SubItem implements Serializable {
        private String Destination;
        private String StartTime;
        private String EndTime;
        private String Reason;
        private String Project;
        private String Product;

        /**
         * Each text getter below maps a null field to "".
         */
        public String getDestination() {
            return Destination != null ? Destination : "";
        }

        public void setDestination(String destination) {
            Destination = destination;
        }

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

        public String getReason() {
            return Reason != null ? Reason : "";
        }

        public void setReason(String reason) {
            Reason = reason;
        }

        public String getProject() {
            return Project != null ? Project : "";
        }

        public void setProject(String project) {
            Project = project;
        }

        public String getProduct() {
            return Product != null ? Product : "";
        }

        public void setProduct(String product) {
            Product = product;
        }
    }
}
