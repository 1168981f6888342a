/*
 * Base for HTTP calls that wraps the caller's parameters together with a fixed set of common
 * fields (customer, user, brand, channel, version, locale, platform, build). The whole set is sent
 * as one JSON string in the form field "req". The target URL carries type=Product and the action
 * as query parameters. The current methods nest the caller's map as a JSON object, while the
 * deprecated ones nest it as an already-serialised JSON string. ConvertObjToMap lets subclasses
 * turn a plain object into such a parameter map.
 */
package com.talvevo.lib.base;

import cn.obsaren.core.CoreApp;

import com.google.gson.Gson;
import com.talvevo.lib.config.AppConfig;
import com.talvevo.lib.util.AppInfo;
import com.talvevo.lib.util.HttpUtils;
import com.talvevo.lib.util.StringUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class BaseHttpService {

	private Map<String, Object> getCommonParameters() {
		HashMap<String, Object> commonPSMap = new HashMap<String, Object>();
		String brand = AppConfig.osInfo;
		if (StringUtils.isBlank(brand)) {
			// When osInfo is blank, it is filled once from the brand mode enum constant's name in
			// lower case and cached in AppConfig, so later calls skip the lookup.
			brand = CoreApp.getInstance().getBrandMode().name().toLowerCase();
			AppConfig.osInfo = brand;
		}
		commonPSMap.put("CustomerID", BaseApplication.getInstance().getCustomerID());
		commonPSMap.put("OsInfo", brand);
		commonPSMap.put("Channel", AppConfig.channel);
		commonPSMap.put("Version", AppConfig.version);
		commonPSMap.put("Plat", "android");
		commonPSMap.put("Locale", AppConfig.locale);
		commonPSMap.put("UserID", BaseApplication.getInstance().getUserID());
		// Appending "" sends the integer version code as a string.
		commonPSMap.put("Build", AppInfo.getVersionCode(BaseApplication.getInstance()) + "");
		return commonPSMap;
	}

	private HashMap<String, String> packageParameters(HashMap<String, Object> parameters) {
		Gson gson = new Gson();
		Map<String, Object> commonPSMap = getCommonParameters();
		// Null or empty parameters leave out the "Parameters" key entirely instead of sending an
		// empty object.
		if (parameters != null && parameters.size() > 0) {
			commonPSMap.put("Parameters", parameters);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Gson serialises the nested map as a JSON object, giving for example
		// {"Plat":"android",...,"Parameters":{"k":"v"}}.
		params.put("req", gson.toJson(commonPSMap));
        return params;
	}

    /**
     * 通用post请求
     *
     * @return the response
     */
    protected String postRequest(String host, String action, HashMap<String, Object> parameters) {
        HashMap<String, String> requestPs = packageParameters(parameters);
        // The action travels in the URL query, while the body carries only the "req" field.
        String url = packageURL(host, action);

        return HttpUtils.httpPost(url, requestPs, HttpUtils.EncodeMode.RAW);
    }

    /**
     * 通用get请求
     *
     * @return the response
     */
    protected String getRequest(String host, String action, HashMap<String, Object> parameters) {
        HashMap<String, String> requestPs = packageParameters(parameters);
        String url = packageURL(host, action);

        // The GET sends the same single "req" field as the POST, through HttpUtils' encoded GET.
        return HttpUtils.httpGetEncoded(url, requestPs);
    }

    @Deprecated
    private HashMap<String, String> simplePackageReqParameters(HashMap<String, String> parameters) {
        Gson gson = new Gson();
        Map<String, Object> commonPSMap = getCommonParameters();
        if (parameters != null && parameters.size() > 0) {
            // The parameters are serialised here first, so inside "req" they appear as a JSON
            // string, for example "Parameters":"{\"k\":\"v\"}".
            commonPSMap.put("Parameters", gson.toJson(parameters));
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("req", gson.toJson(commonPSMap));
        return params;
    }

    @Deprecated
    protected HashMap<String, String> simplePackageParameters(String action, HashMap<String, String> parameters) {
        Gson gson = new Gson();
        Map<String, Object> commonPSMap = getCommonParameters();
        if (parameters != null && parameters.size() > 0) {
            commonPSMap.put("Parameters", gson.toJson(parameters));
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // Type and action are form fields here because getSimpleRequest sends them to the bare
        // host instead of to packageURL.
        params.put("type", "Product");
        params.put("action", action);
        params.put("req", gson.toJson(commonPSMap));
        return params;
    }

    @Deprecated
    protected String postSimpleRequest(String host, String action, HashMap<String, String> parameters) {
        String url = packageURL(host, action);
        return HttpUtils.postForm(url, simplePackageReqParameters(parameters));
    }

    @Deprecated
    protected String getSimpleRequest(String host, String action, HashMap<String, String> parameters) {
        return HttpUtils.httpGet(host, simplePackageParameters(action, parameters));
    }

    protected String packageURL(String host, String action) {
        // For example, host H and action List give H?type=Product&action=List; the action is
        // appended as given.
        return host + "?type=Product&action=" + action;
    }

    /**
     * 以向java对象的属性名为KEY，以属性值为VALUE
     *
     * @param obj
     *            要转换的对象
     * @return 存放对象的属性名和属性值的HashMap对象
     */
    protected static HashMap<String, Object> ConvertObjToMap(Object obj) {
        HashMap<String, Object> reMap = new HashMap<String, Object>();
        // A null object yields null rather than an empty map.
        if (obj == null)
            return null;

        // getDeclaredFields returns only the class's own fields, private and static included, and
        // none from superclasses.
        Field[] fields = obj.getClass().getDeclaredFields();
        try {
            for (int i = 0; i < fields.length; i++) {
                try {
                    // Any reflection failure on one field is printed and that field is skipped,
                    // while the loop goes on with the rest.
                    Field f = obj.getClass().getDeclaredField(fields[i].getName());
                    f.setAccessible(true);
                    Object o = f.get(obj);
                    reMap.put(fields[i].getName(), o);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Keys are field names and values are the raw field values, with primitives boxed and
        // nulls kept.
        return reMap;
    }

}
