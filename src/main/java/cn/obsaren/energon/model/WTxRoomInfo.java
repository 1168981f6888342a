package cn.obsaren.energon.model;

/**
 * Fields are public and accessed directly. The int fields read 0 until assigned.
 */
public class WTxRoomInfo
{
	public String TxGroupId;
	public int LikeNum;
	public int WTxRoomId;
	public String RoomName;
	public String VipId;
}
