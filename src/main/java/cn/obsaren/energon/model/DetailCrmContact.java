/*
 * Carries every field of one CRM contact between the app and the server. Gson reads and writes it
 * through the @SerializedName keys, so a Java name can differ from its wire key, such as id for
 * VipId. Several values come as an index plus a display name; the two are stored side by side and
 * nothing here keeps them in step. Images travel along as a list of ImageEntity.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A CRM contact in full, also what CrmRequests.saveContact sends.
 */
public class DetailCrmContact implements Serializable {

    /**
     * The contact's own id travels under the key VipId; renaming the Java field is harmless, but
     * changing the annotation breaks matching with the server's JSON.
     */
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
     * Links the contact to its customer; CrmCustomerId is the same key DetailCustomer and
     * DetailOpportinuty use, so equal values mean the same customer.
     */
    @SerializedName("CrmCustomerId")
    private String customerId;
    @SerializedName("CustomerName")
    private String customerName;
    /**
     * Decision role index and name are separate fields; setting one does not update the other, so
     * a caller changing the role sets both.
     */
    @SerializedName("DecisionRoleIndex")
    private int decisionRoleIndex;
    @SerializedName("DecisionRoleName")
    private String decisionRoleName;
    /**
     * Tendency follows the same index-plus-name pattern as the decision role.
     */
    @SerializedName("TendencyIndex")
    private int tendencyIndex;
    @SerializedName("TendencyName")
    private String tendencyName;
    /**
     * gender and age are int, so when their keys are absent Gson leaves them at the Java default
     * of 0, which looks the same as a sent 0.
     */
    @SerializedName("Gender")
    private int gender;
    @SerializedName("Age")
    private int age;
    /**
     * Kept as text in whatever format the server sends; no date parsing happens here.
     */
    @SerializedName("Birthday")
    private String birthday;
    @SerializedName("Qq")
    private String qq;
    @SerializedName("Memo")
    private String memo;
    @SerializedName("ImageList")
    private List<ImageEntity> imageList;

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

    public int getDecisionRoleIndex() {
        return decisionRoleIndex;
    }

    public void setDecisionRoleIndex(int decisionRoleIndex) {
        this.decisionRoleIndex = decisionRoleIndex;
    }

    public String getDecisionRoleName() {
        return decisionRoleName;
    }

    public void setDecisionRoleName(String decisionRoleName) {
        this.decisionRoleName = decisionRoleName;
    }

    public int getTendencyIndex() {
        return tendencyIndex;
    }

    public void setTendencyIndex(int tendencyIndex) {
        this.tendencyIndex = tendencyIndex;
    }

    public String getTendencyName() {
        return tendencyName;
    }

    public void setTendencyName(String tendencyName) {
        this.tendencyName = tendencyName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public List<ImageEntity> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageEntity> imageList) {
        this.imageList = imageList;
    }
}
