package cn.obsaren.energon.helper;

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
		net.a.a.a.b_2 format = new net.a.a.a.b_2();
		format.a(net.a.a.a.a_2.a);
		format.a(net.a.a.a.c_2.b);
		format.a(net.a.a.a.d_2.b);
		// Trimmed first; only characters U+4E00 to U+9FA5 are converted, using the first
		// candidate, everything else is copied.
		char[] input = inputString.trim().toCharArray();
		String output = "";
		// An exception keeps whatever was converted before it.
		try{
			for(int i = 0; i < input.length ; i++){
				if(java.lang.Character.toString(input[i]).matches(
						"[\\u4E00-\\u9FA5]+")){
					String[] temp = net.a.a.c_2.a(
							input[i], format);
					output += temp[0];
				}else{
					output += java.lang.Character.toString(input[i]);
				}
			}
		}catch(net.a.a.a.a.a_2 ex){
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
		net.a.a.a.b_2 format = new net.a.a.a.b_2();
		format.a(net.a.a.a.a_2.a);
		format.a(net.a.a.a.c_2.b);
		for(int i = 0; i < ch.length; i++){
			// Every character above 128 is looked up; null results are dropped.
			if(ch[i] > 128){
				try{
					String[] temp = net.a.a.c_2.a(
							ch[i], format);
					if(temp != null){
						buffer.append(temp[0].charAt(0));
					}
				}catch(net.a.a.a.a.a_2 ex){
					ex.printStackTrace();
				}
			} else{
				buffer.append(ch[i]);
			}
		}
		// \W removes anything outside letters, digits and underscore, so spaces and punctuation
		// vanish.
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
			// "#" when nothing is left, e.g. for input made only of punctuation.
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
		// Any failure, including a null input or a null lookup result at temp[0], yields "" for
		// the whole string.
		try{
			StringBuffer buffer = new StringBuffer();
			char[] ch = str.toCharArray();
			net.a.a.a.b_2 format = new net.a.a.a.b_2();
			format.a(net.a.a.a.a_2.a);
			format.a(net.a.a.a.c_2.b);
			for(int i = 0; i < ch.length; i++){
				if(ch[i] > 128){
					try{
						String[] temp = net.a.a.c_2.a(
								ch[i], format);
						buffer.append(temp[0]);
					}catch(net.a.a.a.a.a_2 ex){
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
