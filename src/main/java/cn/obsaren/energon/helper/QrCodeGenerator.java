package cn.obsaren.energon.helper;

import android.graphics.Bitmap;

import java.util.Hashtable;

/**
 * 二维码工具
 */
public class QrCodeGenerator {
	private static int qrWidth = 400, qrHeight = 400;

	/**
	 * 生成二维码，内容为空或生成失败时返回 null
	 */
	public static Bitmap createQrCode(String content, int width, int height){
		Bitmap bmp = null;
		try{
			if(width == 0){
				qrWidth = 400;
			}
			if(height == 0){
				qrWidth = 400;
			}
			// Null or empty content returns null before anything is encoded.
			if((content == null) || "".equals(content) || content.length() < 1){
				return null;
			}
			Hashtable<com.google.b.b_2, String> hst = new Hashtable<com.google.b.b_2, String>();
			// The UTF-8 hint lets non-ASCII content be encoded.
			hst.put(com.google.b.b_2.CHARACTER_SET, "utf-8");
			com.google.b.a.b_2 matrix = new com.google.b.b.a_2().a(content, com.google.b.a_2.QR_CODE, qrWidth, qrHeight, hst);
			int[] pixes = new int[qrWidth * qrHeight];
			for (int y = 0; y < qrHeight; y++){
				for (int x = 0; x < qrWidth; x++){
					if (matrix.a(x, y)){
						// Row-major index: with width 400, (x=3, y=2) lands at 803. Set cells
						// become opaque black, the rest opaque white.
						pixes[qrWidth * y + x] = 0xff000000;
					}else{
						pixes[qrWidth * y + x] = 0xffffffff;
					}
				}
			}
			bmp = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
			bmp.setPixels(pixes, 0, qrWidth, 0, 0, qrWidth, qrHeight);
		}catch(com.google.b.c_2 ex){
			ex.printStackTrace();
		}
		// Stays null when encoding throws.
		return bmp;
	}
}
