/*
 * Wraps one SharedPreferences file, "global_setting", behind static methods for reading and
 * writing typed values, string sets and keys. Every method first calls initPrefs, which opens the
 * file once; after that, the Context passed to later calls is ignored. Every write goes through
 * ApplyCompat, which calls Editor.apply when it is found and falls back to commit otherwise.
 */
package cn.obsaren.energon.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

/**
 * 设置参数操作类
 * 
 * 对 SharedPreferences 的存取进行封装
 */
public class PrefsUtil2 {
	/**
	 * Shared by all methods and opened lazily by initPrefs.
	 */
	private static SharedPreferences prefs;

    /**
     * 初始化参数
     * @param context
     */
    private static void initPrefs(Context context) {
        if (prefs == null) {
            synchronized (PrefsUtil2.class) {
                if (prefs == null) {
                    // The file is opened only once, with the Context from the first call that
                    // reaches this line.
                    prefs = context.getSharedPreferences("global_setting", Context.MODE_PRIVATE);
                }
            }
        }
    }

    /**
     * 写入键值对
     * @param context
     * @param key
     * @param value
     */
    public static void putValue(Context context, String key, Object value){
    	initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types are stored as their toString() text. A null value is not an instance of
            // any type above, so toString() throws NullPointerException.
            editor.putString(key, value.toString());
        }
        ApplyCompat.applyEditor(editor);
    }

    /**
     * 获取键值对
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
    	initPrefs(context);
        Object result = defaultValue;
        // The type of defaultValue decides which getter is used; getValue(ctx, "k", 0) reads an
        // int. Reading a key stored under another type makes SharedPreferences throw
        // ClassCastException. A null or other-typed default is returned without reading the file.
        if (defaultValue instanceof String) {
            result = prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            result = prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            result = prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            result = prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            result = prefs.getLong(key, (Long) defaultValue);
        }
        return result;
    }

    /**
     * 写入键值对
     * @param context
     * @param key
     * @param values
     */
    public static void putStringSet(Context context, String key, Set<String> values){
        initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, values);
        ApplyCompat.applyEditor(editor);
    }

    /**
     * 获取键值对
     * @param context
     * @param key
     * @return
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValues){
        initPrefs(context);
        // SharedPreferences requires that the returned set is not modified.
        return prefs.getStringSet(key, defaultValues);
    }

    /**
     * 移除键值对
     * @param context
     * @param key
     */
    public static void removeValue(Context context, String key){
    	initPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        ApplyCompat.applyEditor(editor);
    }

    /**
     * 判断是否存在键值对
     * @param context
     * @return
     */
    public static boolean containsKey(Context context, String key){
    	initPrefs(context);
    	return prefs.contains(key);
    }
    
    /**
     * 获取应用参数集合
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context){
    	initPrefs(context);
    	return prefs.getAll();
    }

    /**
     * 兼容旧版本提交方法
     */
    private static class ApplyCompat {

        /**
         * Looked up once, when ApplyCompat is first used; null if Editor has no apply method.
         */
        private static final Method APPLY_METHOD = lookupApplyMethod();

        private static Method lookupApplyMethod() {
            Method applyMethod = null;
            try {
                applyMethod = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return applyMethod;
        }

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (APPLY_METHOD != null) {
                    // apply writes to disk asynchronously and returns at once.
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            }
            // Reached when apply is missing or calling it failed; commit writes synchronously.
            editor.commit();
        }

    }
}
