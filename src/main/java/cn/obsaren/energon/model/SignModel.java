/*
 * Models one attendance check-in record. The record is stored locally under SignId and also
 * carries the server's id and time, the date and time, the position, the type, the state, a sync
 * flag, the audit result and the owning user. All access goes through getter and setter pairs, and
 * the class has no behaviour of its own.
 */
package cn.obsaren.energon.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 销售管理记录实体
 *@formatter:off
 */
public class SignModel {

	@Id
	private String SignId;

	/**
	 * The server id and server time are filled only after the server replies, so a record saved
	 * offline has them null.
	 */
	private String SignServerId; // 服务器端返回的ID
	private String SignDate; // 日期，格式yyyy-MM-dd
	private String SignTime; // 时间，格式hh:mm
	/**
	 * SignServerTime is kept apart from the local SignDate and SignTime, so the device time and
	 * the server time can differ without overwriting each other.
	 */
	private String SignServerTime;
	private double Lat;
	private double Lng;
	/**
	 * Unlike the other fields, loc starts with a lower-case letter, so its setter needs this.loc
	 * to tell the field from the parameter.
	 */
	private String loc;
	/**
	 * The values 0, 1 and 2 listed here match SignType.SIGN, SIGN_OUT and OUTSIDE_ATTEND, so those
	 * constants can be used instead of bare numbers.
	 */
	private int SignType; // 签到类型 0：上班签到 1：下班签到  2：外勤
	private int SignState; // 打卡转态 1：正常 2：异常 
	/**
	 * As an int, IsSync defaults to 0, so a freshly built record counts as unsynced until it is
	 * set to 1.
	 */
	private int IsSync; //是否同步到服务器，为1时不需要同步

    /**
     * AuditResult is an int here, while RegisterInfo stores its audit result as a string, so the
     * two cannot be compared directly.
     */
    private int AuditResult; //审核结果
	private String AuditResultMessage;
	private String CurrentUser;

	public String getSignId() {
		return SignId;
	}

	public void setSignId(String signId) {
		SignId = signId;
	}

	public String getSignServerId() {
		return SignServerId;
	}

	public void setSignServerId(String signServerId) {
		SignServerId = signServerId;
	}

	public String getSignDate() {
		return SignDate;
	}

	public void setSignDate(String signDate) {
		SignDate = signDate;

	}

	public String getSignTime() {
		return SignTime;
	}

	public void setSignTime(String signTime) {
		SignTime = signTime;
	}

	public String getSignServerTime() {
		return SignServerTime;
	}

	public void setSignServerTime(String signServerTime) {
		SignServerTime = signServerTime;
	}

	public double getLat() {
		return Lat;
	}

	public void setLat(double lat) {
		Lat = lat;
	}

	public double getLng() {
		return Lng;
	}

	public void setLng(double lng) {
		Lng = lng;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public int getSignType() {
		return SignType;
	}

	public void setSignType(int signType) {
		SignType = signType;
	}

	public int getSignState() {
		return SignState;
	}

	public void setSignState(int signState) {
		SignState = signState;
	}

	public int getIsSync() {
		return IsSync;
	}

	public void setIsSync(int isSync) {
		IsSync = isSync;
	}

	public int getAuditResult() {
		return AuditResult;
	}

	public void setAuditResult(int auditResult) {
		AuditResult = auditResult;
	}

	public String getAuditResultMessage() {
		return AuditResultMessage;
	}

	public void setAuditResultMessage(String auditResultMessage) {
		AuditResultMessage = auditResultMessage;
	}


	public String getCurrentUser() {
		return CurrentUser;
	}

	public void setCurrentUser(String currentUser) {
		CurrentUser = currentUser;
	}
}
