/*
 * Holds one CRM customer as the server sends and receives it, with Gson mapping each field to the
 * key in its @SerializedName. Classification values (industry, class, phase, scale, type, owner)
 * each come as an id or index beside a display name, stored independently. Address data is split
 * into city, address, a location string, and longitude and latitude as text. Images travel along
 * as a list of ImageEntity.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A CRM customer in full (Data.CustomerTotalModel.CustomerDetailModel), also what
 * CrmRequests.saveCustomer sends.
 */
public class DetailCustomer implements Serializable {

    /**
     * Key shared with DetailCrmContact and DetailOpportinuty, so all three refer to a customer by
     * the same CrmCustomerId value.
     */
    @SerializedName("CrmCustomerId")
    private String customerId;
    @SerializedName("CustomerName")
    private String customerName;
    /**
     * Plain text as sent; nothing here loads or checks it.
     */
    @SerializedName("Icon")
    private String icon;
    /**
     * An int, so if the key is missing Gson leaves it at 0, the same as a sent 0; classIndex,
     * scaleIndex and typeIndex behave the same way.
     */
    @SerializedName("IndustryIndex")
    private int industryIndex;
    @SerializedName("IndustryName")
    private String industryName;
    /**
     * The Java name only echoes the CustomerClassName key and has nothing to do with
     * java.lang.Class.
     */
    @SerializedName("CustomerClassIndex")
    private int classIndex;
    @SerializedName("CustomerClassName")
    private String className;
    /**
     * Unlike the other indexes this one is a String, so callers compare it as text, e.g.
     * "2".equals(getPhaseIndex()), not with ==.
     */
    @SerializedName("CustomerPhaseIndex")
    private String phaseIndex;
    @SerializedName("CustomerPhaseName")
    private String phaseName;
    @SerializedName("ScaleIndex")
    private int scaleIndex;
    @SerializedName("ScaleName")
    private String scaleName;
    @SerializedName("CustomerTypeIndex")
    private int typeIndex;
    @SerializedName("CustomerTypeName")
    private String typeName;
    /**
     * Owner id and name are separate; changing the owner means setting both, since nothing here
     * keeps them in step.
     */
    @SerializedName("CustomerOwnerId")
    private String ownerId;
    @SerializedName("CustomerOwnerName")
    private String ownerName;
    @SerializedName("City")
    private String city;
    @SerializedName("Address")
    private String address;
    /**
     * Location, Longitude and Latitude are all text, so any arithmetic on coordinates needs
     * parsing first, and the caller must handle an empty or null value there.
     */
    @SerializedName("Location")
    private String location;
    @SerializedName("Longitude")
    private String longitude;
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("Description")
    private String description;
    /**
     * Two group ids are kept as independent strings; this class draws no link between them.
     */
    @SerializedName("ChatGroupId")
    private String chatGroupId;
    @SerializedName("BindGroupId")
    private String bindGroupId;
    /**
     * Null when the key is absent, since no constructor fills it.
     */
    @SerializedName("ImageList")
    private List<ImageEntity> imageList;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIndustryIndex() {
        return industryIndex;
    }

    public void setIndustryIndex(int industryIndex) {
        this.industryIndex = industryIndex;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public int getClassIndex() {
        return classIndex;
    }

    public void setClassIndex(int classIndex) {
        this.classIndex = classIndex;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPhaseIndex() {
        return phaseIndex;
    }

    public void setPhaseIndex(String phaseIndex) {
        this.phaseIndex = phaseIndex;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public int getScaleIndex() {
        return scaleIndex;
    }

    public void setScaleIndex(int scaleIndex) {
        this.scaleIndex = scaleIndex;
    }

    public String getScaleName() {
        return scaleName;
    }

    public void setScaleName(String scaleName) {
        this.scaleName = scaleName;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public String getBindGroupId() {
        return bindGroupId;
    }

    public void setBindGroupId(String bindGroupId) {
        this.bindGroupId = bindGroupId;
    }

    public List<ImageEntity> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageEntity> imageList) {
        this.imageList = imageList;
    }
}
