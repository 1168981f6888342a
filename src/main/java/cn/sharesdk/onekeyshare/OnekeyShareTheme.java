/*
 * Share page looks; CLASSIC, the only one, is MyOnekeyShare's default.
 */
package cn.sharesdk.onekeyshare;

/**
 * Looks of the one-key share page.
 */
public enum OnekeyShareTheme {
    CLASSIC
}
