package cn.obsaren.energon.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具器
 */
public class BitmapUtil {

    /**
     * 计算缩放选项
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,  int reqHeight) {
        // The local `width` holds the image height and `height` holds the image width, so
        // outHeight is compared with reqHeight and outWidth with reqWidth.
        final int width = options.outHeight;
        final int height = options.outWidth;
        int inSampleSize = 1;

        if (width > reqHeight || height > reqWidth) {
            int widthRatio = Math.round((float) width / reqHeight);
            int heightRadio = Math.round((float) height / reqWidth);
            // The smaller of the two rounded ratios is used. Example: outWidth 3000 and outHeight
            // 2000 with a 600x338 request give 2000/338 → 6 and 3000/600 → 5, so the factor is 5.
            inSampleSize = widthRatio >= heightRadio ? heightRadio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * 缩放图像
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight){

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are decoded and the call
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 保存位图
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) throws IOException {
        File file = new File(filePath);
        FileOutputStream outputStream = new FileOutputStream(file);
        // PNG is lossless, so the quality value 90 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
        outputStream.flush();
        outputStream.close();
    }

    /**
     * 保存缩略图
     */
    public static String saveThumbnail(String sourcePath){
        File imageDir = new File(AppDirectories.getInstance().getImageDir());
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(imageDir, fileName);
        Bitmap bitmap = decodeSampledBitmap(sourcePath, 600, 338);
        try {
            if (bitmap != null) {
                saveBitmap(bitmap, file.getAbsolutePath());
            }
        }catch(IOException ex){
            ex.printStackTrace();
        }
        // The path is returned even when decoding gave null or saving failed, so the file may not
        // exist.
        return file.getAbsolutePath();
    }
    
    /**
     * 解析图片路径：网络图片已缓存在本地时使用本地文件
     */
    public static String resolveImagePath(String filePath, String dirName){
    	String imageUrl = filePath;
        if (imageUrl.contains("https://") || imageUrl.contains("http://")) {
            String localDir = StorageDirs.getSubDir(dirName);
            // The file name is everything from the last '/' onward, slash included. A URL ending
            // in /a.png with dirName img is looked up as img/a.png under the storage directory. If
            // no local copy exists, the URL is returned unchanged.
            File localFile = new File(localDir + imageUrl.substring(imageUrl.lastIndexOf("/")));
            if (localFile.exists()) {
                imageUrl = "file://" + localFile.getAbsolutePath();
            }
        }else{
            imageUrl = "file://" + filePath;
        }
        return imageUrl;
    }
}
