/*
 * Builds the request envelope used by the API calls. Common client fields (OS, channel, version,
 * platform, locale, installed build, and the logged-in user and customer IDs) are merged with
 * call-specific parameters, serialized to JSON with Gson and wrapped under the single key req.
 */
package cn.obsaren.core.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.obsaren.core.CoreApp;
import cn.obsaren.core.CoreConst;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ParameterUtil {

    public static Map<String, Object> getCommonParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("OsInfo", CoreConst.OS_INFO);
        parameters.put("Channel", CoreConst.CHANNEL);
        parameters.put("Version", CoreConst.VERSION);
        parameters.put("Plat", "android");
        parameters.put("Locale", CoreConst.LOCALE);
        parameters.put("Build", getVersionCode(CoreApp.getInstance()));
        // Read on every call, so each request carries the login state current at that moment.
        parameters.put("UserID", CoreApp.getInstance().getLoginUserID());
        parameters.put("CustomerID", CoreApp.getInstance().getLoginCustomerID());
        return parameters;
    }

    public static HashMap<String, Object> packageParameters(Map<String, Object> parameters) {
        final Gson gson = new Gson();
        Map<String, Object> data = getCommonParameters();
        // A null or empty map adds no Parameters key, which leaves only the common fields in the
        // JSON.
        if (parameters != null && parameters.size() > 0) {
            data.put("Parameters", parameters);
        }
        String data_str = gson.toJson(data);

        HashMap<String, Object> params = new HashMap<>();
        params.put("req", data_str);
        return params;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Stays 0 if the package lookup throws NameNotFoundException, so Build is then sent as 0.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
