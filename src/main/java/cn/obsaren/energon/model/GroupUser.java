/*
 * Holds a user in a chat group as read from JSON by Gson, mostly through snake_case or capitalized
 * keys. It can turn itself into two other shapes: toContact for contact handling and toGroupMember
 * for the local member table. Each conversion copies only a subset of the fields, so data outside
 * that subset is lost in the result.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupUser implements Serializable {

	private static final long serialVersionUID = -6302791196065722774L;

@SerializedName("UserID")
  private String userID;
  @SerializedName("IMGroupID")
  private String groupID;
  private String highImageUrl;
  @SerializedName("user_code")
  private String userCode;
  @SerializedName("user_name")
  private String userName;
  @SerializedName("user_email")
  private String userEmail;
  @SerializedName("VoipAccount")
  private String voipAccount;
  
  

  public String getVoipAccount() {
	return voipAccount;
}

public void setVoipAccount(String voipAccount) {
	this.voipAccount = voipAccount;
}

public String getHighImageUrl() {
	return highImageUrl;
}

public void setHighImageUrl(String highImageUrl) {
	this.highImageUrl = highImageUrl;
}

public String getUserCode() {
	return userCode;
}

public void setUserCode(String userCode) {
	this.userCode = userCode;
}

public String getUserName() {
	return userName;
}

public void setUserName(String userName) {
	this.userName = userName;
}

public String getUserEmail() {
	return userEmail;
}

public void setUserEmail(String userEmail) {
	this.userEmail = userEmail;
}

public String getUserID() {
	return userID;
}

public void setUserID(String userID) {
	this.userID = userID;
}

public String getGroupID() {
	return groupID;
}

public void setGroupID(String groupID) {
	this.groupID = groupID;
}

/**
 * Copies name, email, id, image URL and VoIP account into a new Contact through its setters;
 * userCode and groupID are not passed on.
 */
public Contact toContact() {
	Contact contact = new Contact();
	contact.setUser_name(userName);
	contact.setUser_email(userEmail);
	contact.setUser_id(userID);
	contact.setHighImageUrl(highImageUrl);
	contact.setVoipAccount(voipAccount);
	return contact;
  }
  
  /**
   * Sets only name, avatar and id; ChatGroupID, gender and English name stay null and the database
   * id stays 0, so callers must fill those before storing the member.
   */
  public GroupMember toGroupMember() {
	GroupMember member = new GroupMember();
	member.MemberName = userName;
	member.MemberAvatar = highImageUrl;
	member.MemberId = userID;
	return member;
  }

@Override
public String toString() {
	// Dumps every field for logging.
	return "GroupUser [highImageUrl=" + highImageUrl + ", userCode="
			+ userCode + ", userName=" + userName + ", userEmail=" + userEmail
			+ ", userID=" + userID + ", groupID=" + groupID + ", voipAccount="
			+ voipAccount + "]";
}
  
  
 
}
