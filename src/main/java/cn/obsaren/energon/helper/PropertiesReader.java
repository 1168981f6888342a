/*
 * Reads one key from a properties file stored as a raw resource, opening and parsing the file
 * again on every call.
 */
package cn.obsaren.energon.helper;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置文件读取器
 */
public class PropertiesReader {

    /**
     * 读取 raw 下配置文件属性，失败时返回 null
     */
    public static String readRawProperty(Context ctx, String pName, int rawFile){
        String result = null;
        Properties prop = new Properties();
        try {
            InputStream inputStream = new BufferedInputStream(ctx.getResources().openRawResource(rawFile));
            // Properties.load with a byte stream decodes the file as ISO-8859-1.
            prop.load(inputStream);
            inputStream.close();
            result = prop.getProperty(pName);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Null means either that the key is absent or that the resource could not be opened or
        // parsed.
        return result;
    }
}
