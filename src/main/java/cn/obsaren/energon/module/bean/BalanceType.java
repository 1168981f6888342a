/*
 * Defines the three balance kinds as ints and maps each to its display label.
 */
package cn.obsaren.energon.module.bean;

public class BalanceType {
    /**
     * 收入
     */
    public static final int INCOME = 0;
    /**
     * 支出
     */
    public static final int PAY = 1;
    public static final int REWARD = 2;


    /**
     * Any value other than 0, 1 or 2 keeps the initial income label.
     */
    public static String getText(int type) {
        String typeText = "收入";
        switch (type) {
            case BalanceType.INCOME:
                typeText = "收入";
                break;
            case BalanceType.PAY:
                typeText = "支出";
                break;
            case BalanceType.REWARD:
                typeText = "奖励";
                break;
        }
        return typeText;

    }
}
