/*
 * Integer codes for expense categories, with getText turning a code into its Chinese display
 * label.
 */
package cn.obsaren.energon.model;

public class ExpeType {
    public static final int OTHER = 0;
    public static final int TRIP = 1;
    public static final int TRAFFIC = 2;
    public static final int STAY = 3;
    public static final int COMMUNICATION = 4;
    public static final int SERVICE = 5;

    /**
     * Maps each known code to its label; for example getText(2) returns the traffic label.
     */
    public static String getText(int type) {
        // The default for unknown codes is the trip label, so getText(7) returns the same text as
        // getText(TRIP).
        String result = "差旅费";
        switch (type) {
            case OTHER:
                result = "其他";
                break;
            case TRIP:
                result = "差旅费";
                break;
            case TRAFFIC:
                result = "交通费";
                break;
            case STAY:
                result = "住宿费";
                break;
            case COMMUNICATION:
                result = "通讯费";
                break;
            case SERVICE:
                result = "服务费";
                break;

        }
        return result;
    }
}
