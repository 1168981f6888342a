/*
 * Returns folders under external storage, creating them when missing: a fixed "qixin" base folder,
 * and named subfolders inside it.
 */
package cn.obsaren.energon.helper;

import android.os.Environment;

import java.io.File;

/**
 * 统一存储目录
 */
public class StorageDirs {
	
    /**
     * 获取SD卡存储目录
     */
    public static String getStorageDir(){
        String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(externalDir + File.separator + "qixin");
        if(!file.exists()){
            // mkdir's result is not checked, so the path is returned even if creation failed.
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取扩展目录
     */
    public static String getSubDir(String dirName){
    	String subDir = getStorageDir() + File.separator + dirName;
        File dir = new File(subDir);
        if(!dir.exists()){
            // mkdir creates one level only, so for a nested name such as "a/b" the folder "a" must
            // already exist.
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }
    
}
