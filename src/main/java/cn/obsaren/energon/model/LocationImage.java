/*
 * Database row keyed by a message id that stores an image's path and a latitude and longitude
 * pair.
 */
package cn.obsaren.energon.model;

import com.lidroid.xutils.db.annotation.Id;

public class LocationImage {
	/**
	 * A string primary key; each message id can have only one stored image location.
	 */
	@Id
	private String MsgId;
	private String imagePath;
	private double Lat;
	private double lng;
	public String getMsgId() {
		return MsgId;
	}
	public void setMsgId(String msgId) {
		MsgId = msgId;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public double getLat() {
		return Lat;
	}
	public void setLat(double lat) {
		Lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	
	
	

}
