/*
 * Only the media object is kept here; the WeChat SDK's message also has a title, a description and
 * a thumbnail.
 */
package cn.sharesdk.wechat.utils;

import java.io.Serializable;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage as ShareSDK ships it: a message from WeChat with
 * its media object.
 */
public class WXMediaMessage implements Serializable {

    public IMediaObject mediaObject;

    public interface IMediaObject extends Serializable {
    }
}
