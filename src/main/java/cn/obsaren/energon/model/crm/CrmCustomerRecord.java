/*
 * Extends CrmCustomer with the full customer record: classification indexes, ownership, location,
 * grouping, images and timestamps. The fields follow the capitalized key names and carry no
 * annotations, so a name-based mapper such as Gson pairs them by exact spelling. The accessors are
 * plain copies with no validation and no derived values. Keeping related fields consistent is up
 * to whatever code fills the object.
 */
package cn.obsaren.energon.model.crm;

import java.io.Serializable;

/**
 * CRM客户
 */
public class CrmCustomerRecord extends CrmCustomer implements Serializable {
	/**
	 * The Index fields are ints and read as 0 when unset, so here 0 cannot be told apart from a
	 * missing value.
	 */
	private int IndustryIndex;//		所处行业ID
	private int CustomerClassIndex;//		客户类别
	private int CustomerPhaseIndex;//		客户阶段
	private String Description;//		客户来源描述	string
	private String CustomerOwnerId;//		所有者ID
	/**
	 * ScaleIndex and ScaleName are stored separately. Changing the index does not refresh the
	 * display name, so both have to be set together.
	 */
	private int ScaleIndex;//		公司规模
	private String ScaleName;//		公司规模字符串显示
	private String ChartGroupId;//		群聊组ID
	private String City;//		城市
	private String Address;//		地址
	private String Source;//		客户来源	string
	/**
	 * CustomerTypeIndex and CustomerTypeName are also independent fields, paired the same way as
	 * the scale fields.
	 */
	private int CustomerTypeIndex;//		客户类型
	private String CustomerTypeName;//		CRM-Customer-CustomerType	string
	private String BindGroupList;//		绑定客户列表	string
	private String ImageList;//		附加图片url	string
	private String Location;//		当前位置	string
	/**
	 * Longitude and Latitude are strings. Any numeric use needs parsing, and the caller has to
	 * handle an empty or null value.
	 */
	private String Longitude;//		经度	string
	private String Latitude;//		纬度	string
	private int IsDelete;//		是否删除	int
	/**
	 * Both timestamps are raw strings. No ordering is enforced between CreateTime and
	 * LastUpdateTime.
	 */
	private String CreateTime;//		创建时间	string
	private String LastUpdateTime;//		最后更新时间	string

	public int getIndustryIndex() {
		return IndustryIndex;
	}

	public void setIndustryIndex(int industryIndex) {
		IndustryIndex = industryIndex;
	}

	public int getCustomerClassIndex() {
		return CustomerClassIndex;
	}

	public void setCustomerClassIndex(int customerClassIndex) {
		CustomerClassIndex = customerClassIndex;
	}

	public int getCustomerPhaseIndex() {
		return CustomerPhaseIndex;
	}

	public void setCustomerPhaseIndex(int customerPhaseIndex) {
		CustomerPhaseIndex = customerPhaseIndex;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getCustomerOwnerId() {
		return CustomerOwnerId;
	}

	public void setCustomerOwnerId(String customerOwnerId) {
		CustomerOwnerId = customerOwnerId;
	}

	public int getScaleIndex() {
		return ScaleIndex;
	}

	public void setScaleIndex(int scaleIndex) {
		ScaleIndex = scaleIndex;
	}

	public String getScaleName() {
		return ScaleName;
	}

	public void setScaleName(String scaleName) {
		ScaleName = scaleName;
	}

	public String getChartGroupId() {
		return ChartGroupId;
	}

	public void setChartGroupId(String chartGroupId) {
		ChartGroupId = chartGroupId;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getSource() {
		return Source;
	}

	public void setSource(String source) {
		Source = source;
	}

	public int getCustomerTypeIndex() {
		return CustomerTypeIndex;
	}

	public void setCustomerTypeIndex(int customerTypeIndex) {
		CustomerTypeIndex = customerTypeIndex;
	}

	public String getCustomerTypeName() {
		return CustomerTypeName;
	}

	public void setCustomerTypeName(String customerTypeName) {
		CustomerTypeName = customerTypeName;
	}

	public String getBindGroupList() {
		return BindGroupList;
	}

	public void setBindGroupList(String bindGroupList) {
		BindGroupList = bindGroupList;
	}

	public String getImageList() {
		return ImageList;
	}

	public void setImageList(String imageList) {
		ImageList = imageList;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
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

	public String getLastUpdateTime() {
		return LastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}
}
