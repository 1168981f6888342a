/*
 * A plain holder for a sub-account's id, token, creation time and VoIP account and password, with
 * a toString that prints every field.
 */
package cn.obsaren.energon.ui.chat.model;

public class SubAccount {

	private static final long serialVersionUID = -481029195452988452L;
	public String subAccountSid;// 子账号Id
	public String subToken;
	public String dateCreated;// 时间
	public String voipAccount;
	public String voipPwd;

	@Override
	public String toString() {
		return "SubAccount [subAccountSid=" + subAccountSid + ", subToken=" + subToken
				+ ", dateCreated=" + dateCreated + ", voipAccount=" + voipAccount + ", voipPwd="
				+ voipPwd + "]";
	}
}
