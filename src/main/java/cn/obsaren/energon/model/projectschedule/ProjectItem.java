/*
 * Holds one project group's summary: group id and name, owner, creation time, bound process id,
 * total and finished task counts, and a row number. Every member is a plain field with a getter
 * and setter, and no value is checked or derived here, so any completion ratio from the two counts
 * is left to the caller.
 */
package cn.obsaren.energon.model.projectschedule;

public class ProjectItem {
	/*
	 *项目组ID
	 */
	private String ChatGroupID;
	/*
	 *项目组名称 
	 */
	private String GroupName;
	/*
	 *创建者 
	 */
	private String GroupOwner;
	/*
	 *创建时间
	 */
	private String CreateTime;
	
	/*
	 * 绑定业务流程ID
	 */
	private String BindingBusinessProcessID;
	
	/*
	 *全部任务数
	 */
	private int TotalTasks;
	/*
	 * 已完成任务数
	 */
	private int AccomplishedTasks;
	
	/**
	 * Row position, stored as given; unlike the other fields, its name starts in lower case.
	 */
	private int rownum;
	
	public int getRownum() {
		return rownum;
	}

	public void setRownum(int rownum) {
		this.rownum = rownum;
	}

	public String getChatGroupID() {
		return ChatGroupID;
	}
	public void setChatGroupID(String chatGroupID) {
		ChatGroupID = chatGroupID;
	}
	public String getGroupName() {
		return GroupName;
	}
	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	public String getGroupOwner() {
		return GroupOwner;
	}
	public void setGroupOwner(String groupOwner) {
		GroupOwner = groupOwner;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getBindingBusinessProcessID() {
		return BindingBusinessProcessID;
	}
	public void setBindingBusinessProcessID(String bindingBusinessProcessID) {
		BindingBusinessProcessID = bindingBusinessProcessID;
	}
	public int getTotalTasks() {
		return TotalTasks;
	}
	public void setTotalTasks(int totalTasks) {
		TotalTasks = totalTasks;
	}
	public int getAccomplishedTasks() {
		return AccomplishedTasks;
	}
	public void setAccomplishedTasks(int accomplishedTasks) {
		AccomplishedTasks = accomplishedTasks;
	}
}
