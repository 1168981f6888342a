/*
 * Extends CrmContact with profile and bookkeeping fields: gender, age, birthday, Qq, memo, images,
 * delete flag and creation time. Each field keeps the capitalized form used as its key. The
 * getters and setters only copy values and make no checks.
 */
package cn.obsaren.energon.model.crm;

import java.io.Serializable;

/**
 * CRM联系人
 */
public class CrmContactRecord extends CrmContact implements Serializable {
	/**
	 * Gender, Age and IsDelete are ints, so they stay 0 when never set. Birthday remains a raw
	 * string.
	 */
	private int Gender;//	性别	CrmContact-Userinfo-Gender
	private int Age;//		年龄	CrmContact-Userinfo-Age
	private String Birthday;//		生日	CrmContact-Userinfo-Birthday
	private String Qq;//		QQ号	CrmContact-Userinfo-Qq
	private String Memo;//		备注	string
	private String ImageList;//		附加图片url	string
	private int IsDelete;//		是否删除	int
	private String CreateTime;//	创建时间	string

	public int getGender() {
		return Gender;
	}

	public void setGender(int gender) {
		Gender = gender;
	}

	public int getAge() {
		return Age;
	}

	public void setAge(int age) {
		Age = age;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getQq() {
		return Qq;
	}

	public void setQq(String qq) {
		Qq = qq;
	}

	public String getMemo() {
		return Memo;
	}

	public void setMemo(String memo) {
		Memo = memo;
	}

	public String getImageList() {
		return ImageList;
	}

	public void setImageList(String imageList) {
		ImageList = imageList;
	}

	public int getIsDelete() {
		return IsDelete;
	}

	public void setIsDelete(int isDelete) {
		IsDelete = isDelete;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

}
