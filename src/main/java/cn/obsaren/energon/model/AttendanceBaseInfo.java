/*
 * Mutable holder for one attendance submission: location, customer and user ids, record type,
 * linked CRM contact and customer, images, a voice file with its length, and a text note. Every
 * setter assigns directly with no checks, so missing or out-of-range values pass through
 * unchanged.
 */
package cn.obsaren.energon.model;

import cn.obsaren.energon.model.worklog.ImageItemBase;

import java.util.List;

public class AttendanceBaseInfo {
	
	/**
	 * Coordinates are doubles starting at 0.0, so an unset position reads as 0, 0 rather than
	 * null.
	 */
	private double Latitude;
	 
	private double Longitude;
	 
	private String Address;
	 
	private String CustomerId;
	 
	private String UserId;
	 
	/**
	 * An int that is 0 when never set; nothing here limits its range.
	 */
	private int RecordType;

	private String CrmContactId;

	private String CrmContactName;

	private String CrmCustomerId;

	private String CrmCustomerName;

	private List<ImageItemBase> ImageList;

	private String VoiceFileId;

	private int VoiceLength;

	private String AttendContent;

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

	public int getRecordType() {
		return RecordType;
	}

	public void setRecordType(int recordType) {
		RecordType = recordType;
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
	 * Stores the caller's list itself, not a copy, so later changes to that list show here; null
	 * until set.
	 */
	public void setImageList(List<ImageItemBase> imageList) {
		ImageList = imageList;
	}

	public String getVoiceFileId() {
		return VoiceFileId;
	}

	public void setVoiceFileId(String voiceFileId) {
		VoiceFileId = voiceFileId;
	}

	/**
	 * An int starting at 0. Nothing ties it to VoiceFileId, so keeping the two consistent is up to
	 * the caller.
	 */
	public int getVoiceLength() {
		return VoiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		VoiceLength = voiceLength;
	}

	public String getAttendContent() {
		return AttendContent;
	}

	public void setAttendContent(String attendContent) {
		AttendContent = attendContent;
	}
	
	

}
