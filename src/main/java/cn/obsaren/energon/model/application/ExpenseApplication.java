/*
 * Expense request: the shared Application fields plus a list of expense lines. Each line has an
 * index, type code, amount, date, reason, receipt list, product and project. Text and list getters
 * replace null with "" or a new empty list. Numeric fields read 0 when unset.
 */
package cn.obsaren.energon.model.application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpenseApplication extends Application implements Serializable {
    private List<SubItem> ItemList;

    public List<SubItem> getItemList() {
        // The fallback list is new on each call and not stored, so attach lines with setItemList.
        return ItemList != null ? ItemList : new ArrayList<SubItem>();
    }

    public void setItemList(List<SubItem> itemList) {
        ItemList = itemList;
    }

    /**
     * Separate from the SubItem classes in BusinessApplication and OvertimeApplication despite the
     * shared name.
     */
    public static class SubItem implements Serializable {
        /**
         * Set by whoever builds the list; nothing here keeps it equal to the line's position in
         * ItemList.
         */
        private int Index;
        private int ExpenseType;
        private float Money;
        private String OccurrenceDate;
        private String Reason;
        /**
         * Receipt entries as strings; getReceiptList returns a new, unstored list while this is
         * null.
         */
        private List<String> ReceiptList;
        private String Product;
        private String Project;

        public int getExpenseType() {
            return ExpenseType;
        }

        public void setExpenseType(int expenseType) {
            ExpenseType = expenseType;
        }

        public int getIndex() {
            return Index;
        }

        public void setIndex(int index) {
            Index = index;
        }

        public float getMoney() {
            return Money;
        }

        public void setMoney(float money) {
            Money = money;
        }

        public String getOccurrenceDate() {
            return OccurrenceDate != null ? OccurrenceDate : "";
        }

        public void setOccurrenceDate(String occurrenceDate) {
            OccurrenceDate = occurrenceDate;
        }

        public String getReason() {
            return Reason != null ? Reason : "";
        }

        public void setReason(String reason) {
            Reason = reason;
        }

        public List<String> getReceiptList() {
            return ReceiptList != null ? ReceiptList : new ArrayList<String>();
        }

        public void setReceiptList(List<String> receiptList) {
            ReceiptList = receiptList;
        }

        public String getProduct() {
            return Product != null ? Product : "";
        }

        public void setProduct(String product) {
            Product = product;
        }

        public String getProject() {
            return Project != null ? Project : "";
        }

        public void setProject(String project) {
            Project = project;
        }
    }
}
