/*
 * One group member; the JSON keys user_id and user_name fill MemberId and MemberName through the
 * Gson annotations.
 */
package cn.obsaren.energon.module.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description: 群成员
 */
public class GroupMemberEntity implements Serializable {

    @SerializedName(value = "user_id")
    public String MemberId;
    @SerializedName(value = "user_name")
    public String MemberName;

}
