/*
 * Course attachment whose room getter and setter use its own field, not CourseAttach's private
 * one.
 */
package cn.obsaren.energon.model;

/**
 * 培训课程下评论附件信息实体类
 */
public class CourseMaterial extends CourseAttach {

	/**
	 * 聊天室信息
	 */
	private WTxRoomInfo roomInfo;

	@Override
	public WTxRoomInfo getRoomInfo() {
		return roomInfo;
	}

	@Override
	public void setRoomInfo(WTxRoomInfo roomInfo){
		this.roomInfo = roomInfo;
	}
}
