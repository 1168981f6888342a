package cn.obsaren.energon.model;

/**
 * 打卡类型
 */
public class SignType {

    /**
     * 上班打卡
     */
    public static final int SIGN = 0;

    /**
     * 下班打卡
     */
    public static final int SIGN_OUT = 1;


    /**
     * 外勤打卡
     */
    public static final int OUTSIDE_ATTEND = 2;



}
