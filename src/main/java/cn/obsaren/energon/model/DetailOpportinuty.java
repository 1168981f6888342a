/*
 * Holds one CRM chance for reading from and sending to the server, with Gson mapping each field to
 * its @SerializedName key. It ties together a customer and a solution, each by id plus display
 * name, and an owner the same way, and it carries the sales value, rate, expected trading day,
 * memo, two group ids and images.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A CRM chance in full (ChanceDetailModel), also what CrmRequests.saveOpportunity sends.
 */
public class DetailOpportinuty implements Serializable {

    @SerializedName("ChanceId")
    private String chanceId;
    @SerializedName("ChanceName")
    private String chanceName;
    /**
     * Text, so amounts pass through unchanged; summing or comparing them needs parsing.
     */
    @SerializedName("SalesValue")
    private String salesValue;
    /**
     * An int; an absent key leaves it 0 under Gson, the same as a sent 0.
     */
    @SerializedName("ChanceRate")
    private int chanceRate;
    /**
     * Uses the CrmCustomerId key like DetailCustomer and DetailCrmContact, so a chance is matched
     * to its customer by equal ids.
     */
    @SerializedName("CrmCustomerId")
    private String customerId;
    @SerializedName("CustomerName")
    private String customerName;
    /**
     * Solution id and name sit side by side; a caller switching the solution sets both, since
     * nothing keeps them in step.
     */
    @SerializedName("CrmSolutionId")
    private String solutionId;
    @SerializedName("CrmSolutionName")
    private String solutionName;
    /**
     * Stays as text in the server's format; no date parsing happens here.
     */
    @SerializedName("ExpectTradingDay")
    private String expectTradingDay;
    /**
     * chanceOwner holds the owner's id under ChanceOwner, while ownerName maps to ChanceOwnerName;
     * the Java names do not mirror the keys, so go by the annotations.
     */
    @SerializedName("ChanceOwner")
    private String chanceOwner;
    @SerializedName("ChanceOwnerName")
    private String ownerName;
    @SerializedName("Memo")
    private String memo;
    @SerializedName("ChatGroupId")
    private String chatGroupId;
    @SerializedName("BindGroupId")
    private String bindGroupId;
    @SerializedName("ImageList")
    private List<ImageEntity> imageList;

    public String getChanceId() {
        return chanceId;
    }

    public void setChanceId(String chanceId) {
        this.chanceId = chanceId;
    }

    public String getChanceName() {
        return chanceName;
    }

    public void setChanceName(String chanceName) {
        this.chanceName = chanceName;
    }

    public String getSalesValue() {
        return salesValue;
    }

    public void setSalesValue(String salesValue) {
        this.salesValue = salesValue;
    }

    public int getChanceRate() {
        return chanceRate;
    }

    public void setChanceRate(int chanceRate) {
        this.chanceRate = chanceRate;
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

    public String getSolutionId() {
        return solutionId;
    }

    public void setSolutionId(String solutionId) {
        this.solutionId = solutionId;
    }

    public String getSolutionName() {
        return solutionName;
    }

    public void setSolutionName(String solutionName) {
        this.solutionName = solutionName;
    }

    public String getExpectTradingDay() {
        return expectTradingDay;
    }

    public void setExpectTradingDay(String expectTradingDay) {
        this.expectTradingDay = expectTradingDay;
    }

    public String getChanceOwner() {
        return chanceOwner;
    }

    public void setChanceOwner(String chanceOwner) {
        this.chanceOwner = chanceOwner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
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
