/*
 * Converts Chinese text to lowercase, tone-free pinyin in three forms: full syllables, first
 * letters only, and a single index letter. toPinyin converts only CJK characters in the range
 * U+4E00–U+9FA5. toPinyinAbbr and toPinyinPlain try every character above 128. getIndexLetter
 * builds on toPinyinAbbr, and for characters with several readings every method takes the first.
 */
package cn.obsaren.energon.helper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 将中文文本转为拼音
 */
public class PinyinUtil {

	/**
	 * 转为拼音
	 * @param inputString
	 * @return
	 */
	public static String toPinyin(String inputString){
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as "v", e.g. "lv" rather than "lü".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		char[] input = inputString.trim().toCharArray();
		String output = "";
		try{
			for(int i = 0; i < input.length ; i++){
				if(java.lang.Character.toString(input[i]).matches(
						"[\\u4E00-\\u9FA5]+")){
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							input[i], format);
					// If an exception is thrown, the loop stops and the text converted so far is
					// returned.
					output += temp[0];
				}else{
					output += java.lang.Character.toString(input[i]);
				}
			}
		}catch(BadHanyuPinyinOutputFormatCombination ex){
			ex.printStackTrace();
		}
		return output;
	}

	/**
	 * 返回中文的首字母
	 * @param str
	 * @return
	 */
	public static String toPinyinAbbr(String str) {
		StringBuffer buffer = new StringBuffer();
		char[] ch = str.toCharArray();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for(int i = 0; i < ch.length; i++){
			if(ch[i] > 128){
				try{
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							ch[i], format);
					// A character above 128 with no pinyin, such as full-width punctuation, is
					// dropped.
					if(temp != null){
						buffer.append(temp[0].charAt(0));
					}
				}catch(BadHanyuPinyinOutputFormatCombination ex){
					ex.printStackTrace();
				}
			} else{
				buffer.append(ch[i]);
			}
		}
		// \W removes every character outside [A-Za-z0-9_], including spaces and ASCII punctuation,
		// so a two-character Chinese name with a space and "!" gives just its two letters.
		return buffer.toString().replaceAll("\\W", "").trim();
	}

	/**
	 * 获取索引字母
	 * @param str
	 * @return
	 */
	public static String getIndexLetter(String str){
		String pinyin = toPinyinAbbr(str);
		if(pinyin == null || pinyin.length() == 0){
			// Returns "#" when nothing is left, for example for "" or "!!!"; otherwise the first
			// letter of the result is used, or a leading digit such as the "3" in "3a".
			return "#";
		}
		return pinyin.substring(0, 1).toUpperCase(Locale.CHINA);
	}
	
	/**
	 * 返回中文的拼音
	 * @param str
	 * @return
	 */
	public static String toPinyinPlain(String str){
		String result = "";
		// Any failure, including a null input, yields "" for the whole string.
		try{
			StringBuffer buffer = new StringBuffer();
			char[] ch = str.toCharArray();
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			for(int i = 0; i < ch.length; i++){
				// Unlike toPinyin, this method does not trim and does not set a ü style.
				// Characters without pinyin are kept as they are, and a character whose conversion
				// throws is skipped.
				if(ch[i] > 128){
					try{
						String[] temp = PinyinHelper.toHanyuPinyinStringArray(
								ch[i], format);
						if(temp != null){
							buffer.append(temp[0]);
						}else{
							buffer.append(ch[i]);
						}
					}catch(BadHanyuPinyinOutputFormatCombination ex){
						ex.printStackTrace();
					}
				}else{
					buffer.append(ch[i]);
				}
			}
			result = buffer.toString();
		}catch(Exception ex){}
		return result;
	}
	
}
