/*
 * Mutable holder for a posted bulletin: poster, time, place, text, a voice clip and images. Every
 * value, including coordinates, distance and voice length, is a String, so numeric use needs
 * parsing first.
 */
package cn.obsaren.energon.model;

import java.util.List;

public class Bulletin {
	private String Id;
	private String Poster;
	private String PostTime;
	private String Location;
	private String Text;
	private String VoiceUrl;
	/**
	 * Voice length is text, so it must be parsed before lengths are compared or added.
	 */
	private String VoiceLength;
	private String Distance;
	/**
	 * Longitude and latitude are strings here, unlike the double coordinates in the attendance
	 * classes.
	 */
	private String Longitude;
	private String Latitude;
    private List<ImageInfo> ImageList;
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getPoster() {
		return Poster;
	}
	public void setPoster(String poster) {
		Poster = poster;
	}
	public String getPostTime() {
		return PostTime;
	}
	public void setPostTime(String postTime) {
		PostTime = postTime;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	public String getVoiceUrl() {
		return VoiceUrl;
	}
	public void setVoiceUrl(String voiceUrl) {
		VoiceUrl = voiceUrl;
	}
	public String getVoiceLength() {
		return VoiceLength;
	}
	public void setVoiceLength(String voiceLength) {
		VoiceLength = voiceLength;
	}
	public List<ImageInfo> getImageList() {
		return ImageList;
	}
	/**
	 * Keeps the caller's list reference; null until set.
	 */
	public void setImageList(List<ImageInfo> imageList) {
		ImageList = imageList;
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

}
