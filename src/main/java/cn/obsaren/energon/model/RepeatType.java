package cn.obsaren.energon.model;

/**
 * 重复类型
 */
public class RepeatType {

    /**
     * 每周
     */
    public static final int WEEKDAY = 0;

    /**
     * 每月
     */
    public static final int MONTH = 1;

}
