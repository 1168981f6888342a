/*
 * Converts between JSON and objects with one shared Gson. Lists are read as ArrayList with the
 * element class set at run time. fromJson picks list or object by whether the text starts with
 * '['.
 */
package com.talvevo.lib.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class JsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T parseObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * Parses a JSON array into a list of clazz. A blank or "null" string gives an empty list that
     * can be added to.
     */
    public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
        // getParameterized builds ArrayList<clazz> at run time, so elements come out as clazz
        // objects rather than generic maps.
        ArrayList<T> list = gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
        return list == null ? new ArrayList<T>() : list;
    }

    public static <T> ArrayList<T> parseArray(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> ArrayList<T> fromJsonArray(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    /**
     * A JSON array gives a list of clazz, anything else one clazz object; the result takes the
     * type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<?> clazz) {
        // Leading spaces are trimmed before the check, so "  [1]" still counts as an array; null
        // goes to the single-object path.
        if (json != null && json.trim().startsWith("[")) {
            return (T) parseList(json, clazz);
        }
        return (T) gson.fromJson(json, clazz);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
