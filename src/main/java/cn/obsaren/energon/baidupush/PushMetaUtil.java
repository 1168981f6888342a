/*
 * Keeps the shared push log string that the receiver appends to, and reads a string entry from the
 * application's manifest meta-data by key.
 */
package cn.obsaren.energon.baidupush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class PushMetaUtil {

	static public String logText = "";

	/**
	 * Returns null in four cases: the context or key is null, the package lookup fails (which is
	 * logged), the application has no meta-data bundle, or the key is absent from it.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        	Log.e("PushDemoActivity", "error " + e.getMessage());
        }
        return apiKey;
	}
	
}
