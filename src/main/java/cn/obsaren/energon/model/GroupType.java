/*
 * Integer codes for group kinds. Code 5 is not defined, and ALL uses -1 to mean no filter on type.
 */
package cn.obsaren.energon.model;

/**
 * 群的类型枚举
 */
public class GroupType {
    public static final int NORMAL = 0;
    public static final int CUSTOMER = 1;
    public static final int LEARN = 2;
    public static final int PRODUCT = 3;
    public static final int SYSTEM = 4;
    public static final int BPFOLLOWUP = 6;// 客户查看群
    public static final int ALL = -1;
}
