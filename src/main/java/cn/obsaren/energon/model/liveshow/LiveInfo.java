/*
 * Carries the data for one live room: group IDs, room name, supplier ID, like and view counts,
 * cover image and room number. Unlike the crm models, it does not implement Serializable, so
 * passing it through Java serialization throws NotSerializableException.
 */
package cn.obsaren.energon.model.liveshow;

public class LiveInfo {
	private String TxGroupId;// 直播房间组ID 
	private String RoomName;// 房间名称 
	private String VipId;// 供应商ID 
	private String ChatGroupID;// 房间对应群聊组ID 
	/**
	 * LikeNum and LookNum are ints here, while VideoInfo keeps the same counts as strings.
	 */
	private int LikeNum;// '喜欢量' 
	private int LookNum;// '浏览量'
	private String LiveIcon;// 直播封面图片的url
	private int WTxRoomId;//房间号

	public int getWTxRoomId() {
		return WTxRoomId;
	}

	public void setWTxRoomId(int wTxRoomId) {
		WTxRoomId = wTxRoomId;
	}

	public String getChatGroupID() {
		return ChatGroupID;
	}

	public void setChatGroupID(String chatGroupID) {
		ChatGroupID = chatGroupID;
	}

	public String getTxGroupId() {
		return TxGroupId;
	}

	public void setTxGroupId(String txGroupId) {
		TxGroupId = txGroupId;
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

	public int getLikeNum() {
		return LikeNum;
	}

	public void setLikeNum(int likeNum) {
		LikeNum = likeNum;
	}

	public String getLiveIcon() {
		return LiveIcon;
	}

	public void setLiveIcon(String liveIcon) {
		LiveIcon = liveIcon;
	}

	public int getLookNum() {
		return LookNum;
	}

	public void setLookNum(int lookNum) {
		LookNum = lookNum;
	}

}
