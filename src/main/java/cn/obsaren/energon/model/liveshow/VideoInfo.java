/*
 * Describes one recorded video of a live room and builds its playback address. The no-argument
 * getVideoPlayUrl wraps the stored VideoUrl with a fixed base address and a file suffix. The
 * one-argument form does the same for any given value without reading the object's fields.
 */
package cn.obsaren.energon.model.liveshow;

public class VideoInfo {
	private String VipId; // 供应商ID
	private String ChatGroupID; // 房间对应群聊组ID
	private String RoomName; // 房间名称
	private String LiveIcon; // 直播封面图片的url
	private String LikeNum; // 喜欢量
	private String LookNum; // 浏览量
	private String VideoUrl; // 视频Url地址
	private int RoomId;// 房间号
	private String WTxVideoRecordId;// 录制id

	/**
	 * This field is static, so all instances share it and it is not part of any serialized form of
	 * the object.
	 */
	private static final String videoBaseUrl = "http://YOUR_APP_ID.vod.myqcloud.com/";

	public String getWTxVideoRecordId() {
		return WTxVideoRecordId;
	}

	public void setWTxVideoRecordId(String wTxVideoRecordId) {
		WTxVideoRecordId = wTxVideoRecordId;
	}

	public int getRoomId() {
		return RoomId;
	}

	public void setRoomId(int roomId) {
		RoomId = roomId;
	}

	public String getChatGroupID() {
		return ChatGroupID;
	}

	public void setChatGroupID(String chatGroupID) {
		ChatGroupID = chatGroupID;
	}

	public String getVideoUrl() {
		return VideoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		VideoUrl = videoUrl;
	}

	public String getRoomName() {
		return RoomName;
	}

	public void setRoomName(String roomName) {
		RoomName = roomName;
	}

	public String getVipId() {
		return VipId;
	}

	public void setVipId(String vipId) {
		VipId = vipId;
	}

	public String getLikeNum() {
		return LikeNum;
	}

	public void setLikeNum(String likeNum) {
		LikeNum = likeNum;
	}

	public String getLiveIcon() {
		return LiveIcon;
	}

	public void setLiveIcon(String liveIcon) {
		LiveIcon = liveIcon;
	}

	public String getLookNum() {
		return LookNum;
	}

	public void setLookNum(String lookNum) {
		LookNum = lookNum;
	}

	public String getVideoPlayUrl() {
		return getVideoPlayUrl(VideoUrl);
	}

	/**
	 * The parameter shadows the field. For VideoUrl "abc", the result is the base address followed
	 * by "abc.f0.mp4". A null argument gives "null.f0.mp4" through string concatenation.
	 */
	public String getVideoPlayUrl(String VideoUrl) {
		return videoBaseUrl + VideoUrl + ".f0.mp4";
	}
}
