/*
 * Models the balance data returned for a group: a list of balances, each holding its kind, its
 * category list as a JSON string and its records. FeeActivity picks a balance from the list by its
 * Type, and FeeCategoryActivity parses CategoryInfo into CategoryInfoBean objects and returns it
 * as JSON after an update. Field names keep their capitalised form, matching the keys of the
 * requests built by BalanceApi.
 */
package cn.obsaren.energon.module.bean;

import java.io.Serializable;
import java.util.List;

public class BalanceEntity {

    /**
     * Null when the response carries no list; FeeActivity's findBalanceItem treats null and empty
     * the same way.
     */
    private List<BalanceListBean> BalanceList;


    public List<BalanceListBean> getBalanceList() {
        return BalanceList;
    }

    public void setBalanceList(List<BalanceListBean> balanceList) {
        BalanceList = balanceList;
    }

    /**
     * One balance of a group; the nested classes implement Serializable while BalanceEntity itself
     * does not.
     */
    public static class BalanceListBean implements Serializable {
        private String BindId;
        private String BalanceId;
        /**
         * Holds one of the BalanceType values; FeeActivity matches it to a tab: 0 income, 1 pay, 2
         * reward.
         */
        private int Type;
        /**
         * A JSON array of CategoryInfoBean kept as text; FeeActivity replaces it in place with the
         * string FeeCategoryActivity returns instead of reloading the whole response.
         */
        private String CategoryInfo;
        private String CustomerId;
        private String CreateBy;

        private List<RecordListBean> RecordList;

        public String getBindId() {
            return BindId;
        }

        public void setBindId(String bindId) {
            BindId = bindId;
        }

        public String getBalanceId() {
            return BalanceId;
        }

        public void setBalanceId(String balanceId) {
            BalanceId = balanceId;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public String getCategoryInfo() {
            return CategoryInfo;
        }

        public void setCategoryInfo(String categoryInfo) {
            CategoryInfo = categoryInfo;
        }

        public String getCustomerId() {
            return CustomerId;
        }

        public void setCustomerId(String customerId) {
            CustomerId = customerId;
        }

        public String getCreateBy() {
            return CreateBy;
        }

        public void setCreateBy(String createBy) {
            CreateBy = createBy;
        }

        public List<RecordListBean> getRecordList() {
            return RecordList;
        }

        public void setRecordList(List<RecordListBean> recordList) {
            RecordList = recordList;
        }

        /**
         * One entry of a balance; RecordId is what BalanceApi.deleteRecord takes, and the other
         * fields except CreateTime match the keys of addRecord.
         */
        public static class RecordListBean implements Serializable {

            private String RecordId;
            private int Category;
            private String CreateBy;
            private float Money;
            private String Name;
            private int Type;
            private String Memo;
            /**
             * Kept as text; nothing in these classes parses the time.
             */
            private String CreateTime;
            /**
             * Image URLs, in the same form addRecord accepts as imageUrlList.
             */
            private List<String> ImageList;

            public String getMemo() {
                return Memo;
            }

            public void setMemo(String memo) {
                Memo = memo;
            }

            public String getCreateTime() {
                return CreateTime;
            }

            public void setCreateTime(String createTime) {
                CreateTime = createTime;
            }

            public String getRecordId() {
                return RecordId;
            }

            public void setRecordId(String recordId) {
                RecordId = recordId;
            }

            public int getCategory() {
                return Category;
            }

            public void setCategory(int category) {
                Category = category;
            }

            public String getCreateBy() {
                return CreateBy;
            }

            public void setCreateBy(String createBy) {
                CreateBy = createBy;
            }

            public float getMoney() {
                return Money;
            }

            public void setMoney(float money) {
                Money = money;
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

            public List<String> getImageList() {
                return ImageList;
            }

            public void setImageList(List<String> imageList) {
                ImageList = imageList;
            }


        }
    }

}
