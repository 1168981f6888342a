/*
 * Holds one sales chance as it arrives in JSON. Gson maps each capitalized key, such as ChanceId,
 * onto a lower-camel field through @SerializedName. The same object can also be stored by the
 * xUtils database layer, where chanceId is the identifier column. Plain getters and setters carry
 * the values. toDetailOpp copies them into a new DetailOpportinuty, so list-level data can fill a
 * detail object directly.
 */
package cn.obsaren.energon.model.crm;

import cn.obsaren.energon.model.DetailOpportinuty;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * Represents one chance detail
 */
public class CrmChance implements Serializable {
	@Id
	@SerializedName("ChanceId")
	private String chanceId;
	@SerializedName("ChanceName")
	private String chanceName;
	@SerializedName("SalesValue")
	private String salesValue;
	@SerializedName("CrmCustomerId")
	private String customerId;
	@SerializedName("CustomerName")
	private String customerName;
	/**
	 * This field is a primitive int, so a missing or null ChanceRate key leaves it at 0 instead of
	 * null.
	 */
	@SerializedName("ChanceRate")
	private int chanceRate;
	@SerializedName("ChanceOwnerName")
	private String ownerName;

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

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

	public int getChanceRate() {
		return chanceRate;
	}

	public void setChanceRate(int chanceRate) {
		this.chanceRate = chanceRate;
	}

	@Override
	public String toString() {
		return "CrmChance [chanceId=" + chanceId + ", chanceName=" + chanceName + ", salesValue=" + salesValue
				+ ", customerId=" + customerId + ", customerName=" + customerName + ", chanceRate=" + chanceRate + "]";
	}

	/**
	 * 将基本对象转换成详细对象
	 */
	public DetailOpportinuty toDetailOpp() {
		// Each call builds a fresh object from the current field values. Later changes to this
		// chance do not reach it, although the String values are shared references.
		DetailOpportinuty opportinuty = new DetailOpportinuty();
		opportinuty.setChanceId(chanceId);
		opportinuty.setCustomerId(customerId);
		opportinuty.setChanceName(chanceName);
		opportinuty.setCustomerName(customerName);
		opportinuty.setChanceRate(chanceRate);
		opportinuty.setSalesValue(salesValue);
		opportinuty.setOwnerName(ownerName);
		return opportinuty;
	}

}
