/*
 * Picks a properties resource based on a stored preference, copies its values into ApiConfig's
 * static fields, and recomputes some URLs that depend on them. It must be called before code reads
 * those fields, and calling it again re-applies the file. Any exception is printed, and ApiConfig
 * keeps whatever was assigned before the failure.
 */
package cn.obsaren.energon.global;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取config的工具类
 */
public class ConfigLoader {

    private static Properties properties;

    private static Map<String, String> cache = new HashMap<String, String>();

    public static final void loadConfig(Context ctx) {
        try {

            InputStream in = null;

            // A stored value of 2 selects the dev file. 1, a missing preference, or any other
            // value falls back to the public file.
            int platTag = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("switch_plat_tag", 1);

            switch (platTag) {
                case 1:
                    in = ConfigLoader.class.getClassLoader().getResourceAsStream("public_config.properties");
                    break;
                case 2:
                    in = ConfigLoader.class.getClassLoader().getResourceAsStream("dev_config.properties");
                    break;
                default:
                    in = ConfigLoader.class.getClassLoader().getResourceAsStream("public_config.properties");
                    break;
            }

            // A missing resource yields null here, and in that case ApiConfig is left untouched.
            if (in != null) {
                properties = new Properties();
                properties.load(in);

                // getProperty returns null for an absent key, and the field then holds null, so
                // URLs built from it begin with the text "null".
                ApiConfig.hostBaseUrl = properties.getProperty("host_url");
                ApiConfig.newHostUrl = properties.getProperty("new_host_url");
                ApiConfig.customerId = properties.getProperty("customer_id");
                ApiConfig.appName = properties.getProperty("app_name");
                ApiConfig.marketActivityUrl = properties.getProperty("chart_url");

                ApiConfig.userUrl = ApiConfig.hostBaseUrl + "User/UserHandler.ashx";
                ApiConfig.groupUrl = ApiConfig.hostBaseUrl + "Group/GroupHandler.ashx";
                // ambApiUrl is not set by this method, so qixinUrl uses its value from class
                // initialisation or from the last setHost call.
                ApiConfig.qixinUrl = ApiConfig.ambApiUrl + "QixinHandler.ashx";
                ApiConfig.mobileLibraryUrl = ApiConfig.newHostUrl + "Product/MobileLibrary/MobileLibraryHandler.ashx";
                ApiConfig.surveyTestUrl = ApiConfig.newHostUrl + "Product/MobileSurveyTest/MobileSurveyTestHandler.ashx";
                ApiConfig.mobileCrmUrl = ApiConfig.newHostUrl+"Product/MobileCrm/MobileCrmHandler.ashx";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
