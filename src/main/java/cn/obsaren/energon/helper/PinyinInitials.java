package cn.obsaren.energon.helper;

public class PinyinInitials {

	private static PinyinInitials mPinyinInitials;
	
	// 拼音输出格式
	private net.a.a.a.b_2 pingyinFormat = null;
	private String[] pinyinTokens = null;

	// 私有构造方法，保证对外提供单例
	private PinyinInitials() {
		pingyinFormat = new net.a.a.a.b_2();
		pingyinFormat.a(net.a.a.a.c_2.b);
		pinyinTokens = null;
	}

	public static PinyinInitials getInstance() {
		if (mPinyinInitials == null)
			mPinyinInitials = new PinyinInitials();
		return mPinyinInitials;
	}

	public String toInitials(String mStr) {
		String result = "";
		// A character whose lookup returns a result adds the uppercased first letter of its first
		// entry; others are kept uppercased, e.g. "ab1" gives "AB1". A null string throws.
		for (int i = 0; i < mStr.length(); i++) {
			char charStr = mStr.charAt(i);
			String[] pinyin = net.a.a.c_2.a(charStr);
			if (pinyin != null) {
				result = result+ String.valueOf(pinyin[0].charAt(0)).toUpperCase();
			} else {
				result = result+ String.valueOf(charStr).toUpperCase();
			}
		}
		return result;
	}
}
