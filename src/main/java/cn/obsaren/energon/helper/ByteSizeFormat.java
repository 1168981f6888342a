/*
 * Turns a byte count, given as an int or a numeric string, into a whole-number B, K or M label
 * using steps of 1024; parseSize wraps formatSize.
 */
package cn.obsaren.energon.helper;

/**
 * 字节数格式化
 */
public class ByteSizeFormat {

	/**
	 * 将原始的字节数格式化，无法解析时返回空串
	 */
	public static String parseSize(String paramString){
		String str = "";
		try{
			// Null, non-numeric or out-of-int-range input throws here, so the empty string is
			// returned.
			int i = Integer.parseInt(paramString);
			str = formatSize(i);
		}catch(Exception ex){
			
		}
		return str;
	}
	
	/**
	 * 将字节数格式化
	 */
    public static String formatSize(int size){ 
    	String suffix;
        if (size < 1024)
            suffix = size + "B";
        else if (size < 1024 * 1024)
        {
	       int val = size / 1024;
	           suffix = val + "K";
        }
        else
        {
	        // Integer division truncates: 5000000 gives 4882 K and then "4M".
	        int bSize = size / 1024;
	        int mSize = bSize / 1024;
		    suffix = mSize + "M";
        }
        return suffix;
    }
}
