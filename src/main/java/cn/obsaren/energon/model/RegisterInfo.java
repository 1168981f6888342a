/*
 * Carries one user registration application. That covers the applicant's name, gender, mobile and
 * email, the chosen superior, unit and job function, the audit outcome, and who sent the
 * invitation. It is Serializable so it can be passed in Intent extras, and the Gson annotation on
 * one field lets the JSON key CreateBy arrive in the Invite field.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户注册信息
 */
public class RegisterInfo implements Serializable {

	/**
	 * A public no-argument constructor lets Gson and other reflective code create an instance and
	 * then fill the fields one by one.
	 */
	public RegisterInfo() {

	}

	/**
	 * Without an annotation, Gson with its default naming matches each JSON key to the field name
	 * exactly, so ApplicationId must appear in the JSON spelled with the same capitals.
	 */
	private String ApplicationId; //注册申请Id	string
	private String Name; // 姓名	string
	private String Gender;//性别	string
	private String Mobile; // 手机号码	string
	private String Email; // 电子邮箱	string
	/**
	 * Ids and display names come in pairs (Superior and SuperiorName, UnitID and UnitName,
	 * JobFunctionID and JobFunctionName); nothing here keeps a pair consistent, so both halves
	 * must be set together.
	 */
	private String Superior; // 上级	string
	private String SuperiorName;//上级姓名	string
	private String UnitID;//	单位Id	string
	private String UnitName;//	单位名称	string
	private String JobFunctionID;//	职位Id	string
	private String JobFunctionName;//	职位名字	string
	private String Auditor;//	审核人Id	string
	private String AuditDate;//	审核日期	string
	/**
	 * The result is a string, so checks compare text such as "3".equals(getAuditResult()), and a
	 * missing value is null rather than 0.
	 */
	private String AuditResult;//	审核结果，2：审核拒绝，3：审核通过	string
	private String AuditMessage;//	审核结果信息	string
	/**
	 * Because of this annotation, Gson reads and writes this value under the key CreateBy;
	 * renaming the annotation would leave Invite null on parsing.
	 */
	@SerializedName("CreateBy") //原接口邀请的人用户ID的字段为CreateBy,实体映射成Invite，保证问题的兼容性
	private String Invite;//	邀请我的用户	string
	private String InviteName;//	邀请我的用户名字	string;

	public String getApplicationId() {
		return ApplicationId;
	}

	public void setApplicationId(String applicationId) {
		ApplicationId = applicationId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getSuperior() {
		return Superior;
	}

	public void setSuperior(String superior) {
		Superior = superior;
	}

	public String getSuperiorName() {
		return SuperiorName;
	}

	public void setSuperiorName(String superiorName) {
		SuperiorName = superiorName;
	}

	public String getUnitID() {
		return UnitID;
	}

	public void setUnitID(String unitID) {
		UnitID = unitID;
	}

	public String getUnitName() {
		return UnitName;
	}

	public void setUnitName(String unitName) {
		UnitName = unitName;
	}

	public String getJobFunctionID() {
		return JobFunctionID;
	}

	public void setJobFunctionID(String jobFunctionID) {
		JobFunctionID = jobFunctionID;
	}

	public String getJobFunctionName() {
		return JobFunctionName;
	}

	public void setJobFunctionName(String jobFunctionName) {
		JobFunctionName = jobFunctionName;
	}

	public String getAuditor() {
		return Auditor;
	}

	public void setAuditor(String auditor) {
		Auditor = auditor;
	}

	public String getAuditDate() {
		return AuditDate;
	}

	public void setAuditDate(String auditDate) {
		AuditDate = auditDate;
	}

	public String getAuditResult() {
		return AuditResult;
	}

	public void setAuditResult(String auditResult) {
		AuditResult = auditResult;
	}

	public String getAuditMessage() {
		return AuditMessage;
	}

	public void setAuditMessage(String auditMessage) {
		AuditMessage = auditMessage;
	}

	/**
	 * The Java names stay getInvite and setInvite even though the JSON key is CreateBy, so code
	 * calls these getters while the payload uses the other name.
	 */
	public String getInvite() {
		return Invite;
	}

	public void setInvite(String invite) {
		Invite = invite;
	}

	public String getInviteName() {
		return InviteName;
	}

	public void setInviteName(String inviteName) {
		InviteName = inviteName;
	}

}
