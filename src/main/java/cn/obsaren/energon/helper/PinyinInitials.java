/*
 * Builds an uppercase initials string from text: each Chinese character becomes the first letter
 * of its first pinyin reading, and every other character is uppercased as it is. A single shared
 * instance is created on the first call to getInstance.
 */
package cn.obsaren.energon.helper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinInitials {

	private static PinyinInitials mPinyinInitials;
	
	// 拼音输出格式
	private HanyuPinyinOutputFormat pingyinFormat = null;
	private String[] pinyinTokens = null;

	// 私有构造方法，保证对外提供单例
	private PinyinInitials() {
		pingyinFormat = new HanyuPinyinOutputFormat();
		pingyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		pinyinTokens = null;
	}

	public static PinyinInitials getInstance() {
		if (mPinyinInitials == null)
			mPinyinInitials = new PinyinInitials();
		return mPinyinInitials;
	}

	public String toInitials(String mStr) {
		String result = "";
		for (int i = 0; i < mStr.length(); i++) {
			char charStr = mStr.charAt(i);
			// Returns null for characters with no pinyin, which sends them to the else branch.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(charStr);
			if (pinyin != null) {
				// For characters with several readings, only the first is used. Example: a Chinese
				// name followed by "3a" gives its initials followed by "3A".
				result = result+ String.valueOf(pinyin[0].charAt(0)).toUpperCase();
			} else {
				result = result+ String.valueOf(charStr).toUpperCase();
			}
		}
		return result;
	}
}
