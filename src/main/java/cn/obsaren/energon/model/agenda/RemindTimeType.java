/*
 * Defines seven reminder-time codes, 0 to 6, maps each to a display label, and builds Option
 * objects tagged OPT_REMIND_TIME from that table. ConvertOptions and getValue both treat the map's
 * size as the upper bound of the keys. They therefore rely on the codes running without gaps from
 * 0.
 */
package cn.obsaren.energon.model.agenda;

import cn.obsaren.energon.model.Option;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提醒时间
 */
public class RemindTimeType {
    public static final int OCCUR = 0;
    public static final int MIN_AGO_10 = 1;
    public static final int MIN_AGO_30 = 2;
    public static final int HOUR_AGO_1 = 3;
    public static final int HOUR_AGO_2 = 4;
    public static final int DAY_AGO_09 = 5;
    public static final int DAY_AGO_13 = 6;

    /**
     * Public and mutable; its keys must stay consecutive from 0 for the loop and the bounds check
     * below to line up with its contents.
     */
    public static HashMap<Integer, String> map = new HashMap<>();


    static {
        // Replaces the map built at the declaration; the static block runs after that initializer,
        // so this instance is the one used.
        map = new HashMap<>();
        map.put(OCCUR, "发生时");
        map.put(MIN_AGO_10, "10分钟前");
        map.put(MIN_AGO_30, "30分钟前");
        map.put(HOUR_AGO_1, "1小时前");
        map.put(HOUR_AGO_2, "2小时前");
        map.put(DAY_AGO_09, "1天前(上午09:00)");
        map.put(DAY_AGO_13, "1天前(上午13:00)");
    }

    public static ArrayList<Option> ConvertOptions() {
        ArrayList<Option> list = new ArrayList<>();
        int size = map.size();
        // Walks keys 0 to size-1, so the seven entries give Options with ids 0 through 6 in code
        // order, each named by its map label.
        for (int i = 0; i < size; i++) {
            Option mOption = new Option();
            mOption.setId(i);
            mOption.setName(map.get(i));
            mOption.setOptionName("OPT_REMIND_TIME");
            list.add(mOption);
        }
        return list;
    }

    public static String getValue(int key) {
        // Bounds check against the map size: key 6 returns its label, while 7 or -1 returns 未知
        // rather than null.
        return key >= 0 && key < map.size() ? map.get(key) : "未知";
    }
}
