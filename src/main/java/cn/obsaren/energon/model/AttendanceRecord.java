/*
 * Mutable holder for a stored attendance record: its id and time, plus the same location,
 * customer, user, CRM and image fields as AttendanceBaseInfo, along with validity and audit
 * outcome. It repeats those fields instead of extending AttendanceBaseInfo, so a field added to
 * one class is not present in the other. It has no voice or text-note fields.
 */
package cn.obsaren.energon.model;

import cn.obsaren.energon.model.worklog.ImageItemBase;

import java.util.List;

public class AttendanceRecord {
	
	private String RecordId;

	private String RecordTime;

	private int RecordType;

	/**
	 * Doubles that start at 0.0, so an unset position reads as 0, 0.
	 */
	private double Latitude;
 
	private double Longitude;
 
	private String Address;
 
	private String CustomerId;
 
	private String UserId;

	/**
	 * IsValid and AuditResult are ints starting at 0. Nothing checks their range or ties
	 * AuditResultMessage to AuditResult.
	 */
	private int IsValid;

	private int AuditResult;

	private String AuditResultMessage;

	private String CrmContactId;

	private String CrmContactName;

	private String CrmCustomerId;

	private String CrmCustomerName;

	private List<ImageItemBase> ImageList;

	public String getRecordId() {
		return RecordId;
	}

	/**
	 * RecordId and RecordTime are strings; no format is checked for the time.
	 */
	public void setRecordId(String recordId) {
		RecordId = recordId;
	}

	public String getRecordTime() {
		return RecordTime;
	}

	public void setRecordTime(String recordTime) {
		RecordTime = recordTime;
	}

	public int getRecordType() {
		return RecordType;
	}

	public void setRecordType(int recordType) {
		RecordType = recordType;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public int getIsValid() {
		return IsValid;
	}

	public void setIsValid(int isValid) {
		IsValid = isValid;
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

	public String getCrmContactId() {
		return CrmContactId;
	}

	public void setCrmContactId(String crmContactId) {
		CrmContactId = crmContactId;
	}

	public String getCrmContactName() {
		return CrmContactName;
	}

	public void setCrmContactName(String crmContactName) {
		CrmContactName = crmContactName;
	}

	public String getCrmCustomerId() {
		return CrmCustomerId;
	}

	public void setCrmCustomerId(String crmCustomerId) {
		CrmCustomerId = crmCustomerId;
	}

	public String getCrmCustomerName() {
		return CrmCustomerName;
	}

	public void setCrmCustomerName(String crmCustomerName) {
		CrmCustomerName = crmCustomerName;
	}

	public List<ImageItemBase> getImageList() {
		return ImageList;
	}

	/**
	 * Keeps the caller's list reference, not a copy; null until set.
	 */
	public void setImageList(List<ImageItemBase> imageList) {
		ImageList = imageList;
	}
	
	

}
