/*
 * Extends the basic chance with the full record: solution, expected trading day, type, memo, owner
 * ID, group IDs, images, delete flag and creation time. The inherited fields keep their annotated
 * mapping. These fields carry no @SerializedName, so Gson reads each one from the key that matches
 * its exact capitalized name, and renaming a field changes the key it reads.
 */
package cn.obsaren.energon.model.crm;

import java.io.Serializable;

/**
 * Represents one chance detail
 */
public class CrmChanceRecord extends CrmChance implements Serializable {
	private String CrmSolutionId;//	方案ID	string
	private String CrmSolutionName;//	方案名称	string
	/**
	 * Dates and times are kept as raw strings. Any parsing is left to callers.
	 */
	private String ExpectTradingDay;//	预计成交日期	string
	private int ChanceType;//	商机类别	int
	private String Memo;//	备注	string
	/**
	 * ChanceOwner holds the owner ID, next to the inherited ownerName display value. Setting one
	 * does not update the other.
	 */
	private String ChanceOwner;//	商务负责人ID	string
	private String ChartGroupId;//	群聊组ID	string
	private String BindGroupId;//	绑定客户列表	string
	private String ImageList;//	图片列表	string
	/**
	 * IsDelete and ChanceType are ints, so absent keys read as 0.
	 */
	private int IsDelete;//	是否删除	int
	private String CreateTime;

	public String getCrmSolutionId() {
		return CrmSolutionId;
	}

	public void setCrmSolutionId(String crmSolutionId) {
		CrmSolutionId = crmSolutionId;
	}

	public String getCrmSolutionName() {
		return CrmSolutionName;
	}

	public void setCrmSolutionName(String crmSolutionName) {
		CrmSolutionName = crmSolutionName;
	}

	public String getExpectTradingDay() {
		return ExpectTradingDay;
	}

	public void setExpectTradingDay(String expectTradingDay) {
		ExpectTradingDay = expectTradingDay;
	}

	public int getChanceType() {
		return ChanceType;
	}

	public void setChanceType(int chanceType) {
		ChanceType = chanceType;
	}

	public String getMemo() {
		return Memo;
	}

	public void setMemo(String memo) {
		Memo = memo;
	}

	public String getChanceOwner() {
		return ChanceOwner;
	}

	public void setChanceOwner(String chanceOwner) {
		ChanceOwner = chanceOwner;
	}

	public String getChartGroupId() {
		return ChartGroupId;
	}

	public void setChartGroupId(String chartGroupId) {
		ChartGroupId = chartGroupId;
	}

	public String getBindGroupId() {
		return BindGroupId;
	}

	public void setBindGroupId(String bindGroupId) {
		BindGroupId = bindGroupId;
	}

	public String getImageList() {
		return ImageList;
	}

	public void setImageList(String imageList) {
		ImageList = imageList;
	}

	public int getIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(int isDelete) {
		IsDelete = isDelete;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
