/*
 * Holds one unread notification for the xUtils database: the id marked @Id is its key, customerId
 * ties it to a customer, and type is stored as a plain int code.
 */
package cn.obsaren.energon.model.unreadnotification;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A notification not read yet, stored by DbUtils; type is its NotificationType.
 */
public class UnreadMessage {

    @Id
    private String id;
    private String customerId;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
