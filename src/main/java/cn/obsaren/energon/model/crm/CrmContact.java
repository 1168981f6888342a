/*
 * Holds one contact, filled by Gson from JSON keys such as VipId and VipName through
 * @SerializedName, and keyed in the xUtils database by id through @Id. Besides plain getters and
 * setters, toDetailContact copies every field into a new DetailCrmContact, so the detailed object
 * starts with the same values but is a separate object.
 */
package cn.obsaren.energon.model.crm;

import cn.obsaren.energon.model.DetailCrmContact;
import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * Represents one CRM contact; CrmContactRecord adds the rest of the synced row.
 */
public class CrmContact implements Serializable {

    /**
     * The same value serves as the JSON VipId and as the database key, so a contact parsed from
     * JSON can be stored without mapping ids.
     */
    @Id
    @SerializedName("VipId")
    private String id;
    @SerializedName("VipName")
    private String name;
    @SerializedName("Position")
    private String position;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("Email")
    private String email;
    /**
     * Read from CrmCustomerId, the same key CrmCustomer uses for its own id, which is how a
     * contact is tied to its customer.
     */
    @SerializedName("CrmCustomerId")
    private String customerId;
    @SerializedName("CustomerName")
    private String customerName;
    @SerializedName("DecisionRoleName")
    private String decisionRoleName;
    @SerializedName("TendencyName")
    private String tendencyName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDecisionRoleName() {
        return decisionRoleName;
    }

    public void setDecisionRoleName(String decisionRoleName) {
        this.decisionRoleName = decisionRoleName;
    }

    public String getTendencyName() {
        return tendencyName;
    }

    public void setTendencyName(String tendencyName) {
        this.tendencyName = tendencyName;
    }

    /**
     * 将基本对象转换成详细对象
     */
    public DetailCrmContact toDetailContact() {
        // Copies field by field: a field added to this class must be copied here too, or the
        // detailed object leaves it at its default.
        DetailCrmContact contact = new DetailCrmContact();
        contact.setId(id);
        contact.setName(name);
        contact.setPosition(position);
        contact.setPhone(phone);
        contact.setEmail(email);
        contact.setCustomerId(customerId);
        contact.setCustomerName(customerName);
        contact.setDecisionRoleName(decisionRoleName);
        contact.setTendencyName(tendencyName);
        return contact;
    }
}
