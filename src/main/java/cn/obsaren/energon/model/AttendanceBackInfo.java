/*
 * Holder for a record id and a record time, both strings, with plain getters and setters.
 */
package cn.obsaren.energon.model;

public class AttendanceBackInfo {

	private String RecordId;

	private String RecordTime;

	public String getRecordId() {
		return RecordId;
	}

	public void setRecordId(String recordId) {
		RecordId = recordId;
	}

	public String getRecordTime() {
		return RecordTime;
	}

	public void setRecordTime(String recordTime) {
		RecordTime = recordTime;
	}
	

}
