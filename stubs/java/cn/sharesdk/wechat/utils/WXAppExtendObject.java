/*
 * Only extInfo is kept here; the WeChat SDK's object also carries a file path and file data.
 */
package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the WeChat SDK's WXAppExtendObject: app-defined information carried by a
 * WXMediaMessage.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
