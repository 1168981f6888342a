/*
 * Classifies the device's system by reading two vendor build properties in a fixed order and
 * returning one of three string constants. Each property is read by reflection on a hidden
 * platform class, and any failure there counts as an empty value, so the check does not throw and
 * falls through to SYS_OTHER.
 */
package cn.obsaren.core.util;

import java.lang.reflect.Method;

/**
 * Tells the phone's system by its build properties: "sys_miui" (Xiaomi), "sys_emui" (Huawei),
 * otherwise "sys_other".
 */
public class SysUtil {
    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_EMUI = "sys_emui";
    public static final String SYS_OTHER = "sys_other";

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    public static String getSystem() {
        // This key is checked first, so a device that sets both properties reports SYS_MIUI.
        if (getProperty(KEY_MIUI_VERSION_NAME).length() > 0) {
            return SYS_MIUI;
        }
        if (getProperty(KEY_EMUI_VERSION).length() > 0) {
            return SYS_EMUI;
        }
        return SYS_OTHER;
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties; "" when it is unset
     * or cannot be read.
     */
    private static String getProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
