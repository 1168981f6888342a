/*
 * Carries a user's profile and account details, with each field bound by Gson's SerializedName to
 * a capitalized JSON key that can differ from the Java name, such as Dept to division and JobFunc
 * to job. Accessors read and write fields directly, except getVoipAccount, which falls back to the
 * user ID when the stored account is blank. Users sort by name ignoring case with blank names
 * first, so a sorted list gathers unnamed users at its head.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;
import com.talvevo.lib.util.StringUtils;

import java.io.Serializable;

public class UserInfo implements Serializable, Comparable<UserInfo> {
	/**
	 * Prints only some fields: the superior, cellphone, provider, push, password-change and
	 * group-right fields are left out. It reads the raw voipAccount field, not getVoipAccount, so
	 * a blank account prints as is rather than as the user ID.
	 */
	@Override
	public String toString() {
		return "UserInfo [highImageUrl=" + highImageUrl + ", subAccountSid="
				+ subAccountSid + ", subToken=" + subToken + ", userID="
				+ userID + ", userName=" + userName + ", voipAccount="
				+ voipAccount + ", voipPwd=" + voipPwd + ", division="
				+ division + ", job=" + job + ", roleName=" + roleName
				+ ", user_telephone=" + user_telephone + ", user_birthday="
				+ user_birthday + ", user_email=" + user_email + ", user_gender=" + user_gender + "]";
	}

	/**
	 * A fixed serial version keeps serialized instances readable after compatible edits to this
	 * class; changing the number makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -7359405033529003125L;
	/**
	 * Each SerializedName sets the JSON key Gson matches, so renaming a Java field leaves the wire
	 * format unchanged, while editing the annotation string changes which key is read and written.
	 */
	@SerializedName("SubAccountSid")
	private String subAccountSid; // 子账户sid
	@SerializedName("SubToken")
	private String subToken; // 子账户token
	@SerializedName("UserID")
	private String userID;
	@SerializedName("HighImageUrl")
	private String highImageUrl; // 用户头像链接
	@SerializedName("UserName")
	private String userName; // 用户名
	@SerializedName("VoipAccount")
	private String voipAccount; // 云之讯账户
	@SerializedName("VoipPwd")
	private String voipPwd; // 云之讯密码
	@SerializedName("EaseMobPwd")
	private String easeMobPwd; // 环信密码
	@SerializedName("CreateGroupRight")
	private boolean createGroupRight; //创建群组权限
	/**
	 * Bound to the key Dept, not Division.
	 */
	@SerializedName("Dept")
	private String division; // 分部
    @SerializedName("SuperiorID")
    private String superiorId;  // 上级id
    @SerializedName("SuperiorName")
    private String superiorName;    //上级名称
    /**
     * Bound to the key JobFunc.
     */
    @SerializedName("JobFunc")
	private String job; // 职务
	@SerializedName("RoleName")
	private String roleName;
	@SerializedName("UserTelephone")
	private String user_telephone; // 用户电话
	@SerializedName("UserBirthday")
	private String user_birthday; // 用户生日
	/**
	 * An int rather than a boolean; since the class has only the implicit no-argument constructor,
	 * a key missing from the JSON leaves it at 0.
	 */
	@SerializedName("UserShouldChangePassword")
	private int userShouldChangePassword; //修改密码
    @SerializedName("MultiAccountPush")
    private int multiAccountPush;   //多账户推送
	@SerializedName("UserEmail")
	private String user_email; // 用户邮箱
	@SerializedName("UserGender")
	private String user_gender; // 用户性别
	@SerializedName("UserCellphone")
	private String userCellphone; //用户电话号码
	/**
	 * Provider codes are plain ints with no mapping or check here; a missing key leaves 0.
	 */
	@SerializedName("IMServiceProvider")
	private int iMServiceProvider;
	@SerializedName("VoipServiceProvider")
	private int voipServiceProvider;
	
	public int getiMServiceProvider() {
		return iMServiceProvider;
	}

	public void setiMServiceProvider(int iMServiceProvider) {
		this.iMServiceProvider = iMServiceProvider;
	}

	public int getVoipServiceProvider() {
		return voipServiceProvider;
	}

	public void setVoipServiceProvider(int voipServiceProvider) {
		this.voipServiceProvider = voipServiceProvider;
	}

	public String getUserCellphone() {
		return userCellphone;
	}

	public void setUserCellphone(String userCellphone) {
		this.userCellphone = userCellphone;
	}

	public String getSuperiorName() {
		return superiorName;
	}

	public void setSuperiorName(String superiorName) {
		this.superiorName = superiorName;
	}

	public String getSuperiorId() {
		return superiorId;
	}

	public void setSuperiorId(String superiorId) {
		this.superiorId = superiorId;
	}

	public boolean isCreateGroupRight() {
		return createGroupRight;
	}

	public void setCreateGroupRight(boolean createGroupRight) {
		this.createGroupRight = createGroupRight;
	}

	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getUser_telephone() {
		return user_telephone;
	}

	public void setUser_telephone(String user_telephone) {
		this.user_telephone = user_telephone;
	}

	public String getUser_birthday() {
		return user_birthday;
	}

	public void setUser_birthday(String user_birthday) {
		this.user_birthday = user_birthday;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public String getUser_gender() {
		return user_gender;
	}

	public void setUser_gender(String user_gender) {
		this.user_gender = user_gender;
	}

	public String getHighImageUrl() {
		return highImageUrl;
	}

	public void setHighImageUrl(String highImageUrl) {
		this.highImageUrl = highImageUrl;
	}

	public String getSubAccountSid() {
		return subAccountSid;
	}

	public void setSubAccountSid(String subAccountSid) {
		this.subAccountSid = subAccountSid;
	}

	public String getSubToken() {
		return subToken;
	}

	public void setSubToken(String subToken) {
		this.subToken = subToken;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns userID whenever StringUtils.isBlank judges voipAccount blank; for example, a blank
	 * account with userID "u1" yields "u1". The field itself is never changed by this fallback.
	 */
	public String getVoipAccount() {
		return StringUtils.isBlank(voipAccount)
							? userID
							: voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public String getVoipPwd() {
		return voipPwd;
	}

	public void setVoipPwd(String voipPwd) {
		this.voipPwd = voipPwd;
	}

	public String getEaseMobPwd() {
		return easeMobPwd;
	}

	public void setEaseMobPwd(String easeMobPwd) {
		this.easeMobPwd = easeMobPwd;
	}

	public int getUserShouldChangePassword() {
		return userShouldChangePassword;
	}

	public void setUserShouldChangePassword(int userShouldChangePassword) {
		this.userShouldChangePassword = userShouldChangePassword;
	}

	public int getMultiAccountPush() {
		return multiAccountPush;
	}

	public void setMultiAccountPush(int multiAccountPush) {
		this.multiAccountPush = multiAccountPush;
	}

	@Override
	public int compareTo(UserInfo another) {
		// Returns -1 whenever the argument is null. Blank names sort before non-blank ones, and
		// two blank-named users compare as equal.
		if (another == null) {
			return -1;
		}
		boolean blank = StringUtils.isBlank(userName);
		boolean anotherBlank = StringUtils.isBlank(another.userName);
		if (blank || anotherBlank) {
			// Trace: a blank own name against a non-blank other gives blank true and anotherBlank
			// false, so -1; the reverse gives 1.
			return blank == anotherBlank ? 0 : (blank ? -1 : 1);
		}
		// For two non-blank names the order ignores case: "alice" against "Bob" is negative, so
		// alice sorts first, and "Ann" against "ann" is 0.
		return userName.compareToIgnoreCase(another.getUserName());

	}

}
