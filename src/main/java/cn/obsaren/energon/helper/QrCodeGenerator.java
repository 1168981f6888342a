/*
 * Encodes text as a UTF-8 QR code and paints it into an ARGB bitmap, with black for set modules
 * and white for the rest.
 */
package cn.obsaren.energon.helper;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码工具
 */
public class QrCodeGenerator {
	/**
	 * Static and shared across calls; every call overwrites both values before using them.
	 */
	private static int qrWidth = 400, qrHeight = 400;

	/**
	 * 生成二维码，内容为空或生成失败时返回 null
	 */
	public static Bitmap createQrCode(String content, int width, int height){
		Bitmap bmp = null;
		try{
			// A size of 0 means the 400-pixel default.
			if(width == 0){
				qrWidth = 400;
			}else{
				qrWidth = width;
			}
			if(height == 0){
				qrHeight = 400;
			}else{
				qrHeight = height;
			}
			// The size fields are updated even when empty content returns null here.
			if((content == null) || "".equals(content) || content.length() < 1){
				return null;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
			// Pixels are stored row by row at index width*y + x, so a 400x400 code needs 160000
			// ints.
			int[] pixes = new int[qrWidth * qrHeight];
			for (int y = 0; y < qrHeight; y++){
				for (int x = 0; x < qrWidth; x++){
					if (matrix.get(x, y)){
						pixes[qrWidth * y + x] = 0xff000000;
					}else{
						pixes[qrWidth * y + x] = 0xffffffff;
					}
				}
			}
			bmp = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
			bmp.setPixels(pixes, 0, qrWidth, 0, 0, qrWidth, qrHeight);
		}catch(WriterException ex){
			ex.printStackTrace();
		}
		return bmp;
	}
}
