/*
 * Describes one member of a group chat, used both as a local database row and as a Gson target.
 * User fields come from keys such as "user_id".
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 本地化群聊用户表JavaBean
 */
public class GroupMember implements Serializable {

/**
 * An int primary key; it stays 0 until set.
 */
@Id
  private int id;
  @SerializedName("user_id")
  public String MemberId;//群聊用户ID
  public String ChatGroupID;//群ID
  @SerializedName("HighImageUrl")
  public String MemberAvatar;//群聊用户头像
  @SerializedName("user_gender")
  public String MemberGender;//群聊用户性别
  @SerializedName("user_name")
  public String MemberName;//群聊用户姓名
  @SerializedName("user_name_en")
  public String MemberNameEn;//群聊用户英文姓名
  
public int getId() {
	return id;
}
public void setId(int id) {
	this.id = id;
}
 
}
