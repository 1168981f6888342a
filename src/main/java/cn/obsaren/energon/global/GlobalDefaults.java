/*
 * Holds shared mutable group IDs and a flag, starting empty or false, for other code to set and
 * read.
 */
package cn.obsaren.energon.global;

public class GlobalDefaults {

    public static String projectChatGroupId = "";

    public static String projectBindGroupId = "";

    public static boolean templatePickerOpen = false;
}
