/*
 * Collects share fields in one string-keyed map. show either opens the MyShareActivity page with
 * this object, or, once a "platform" entry exists, sends a plain-text share intent straight to one
 * app's package. The page reaches the same map through getShareParamsMap.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.HashMap;

/**
 * The share to send: its title, text, image and links, kept in one params map. show() opens the
 * platform page (MyShareActivity) until a "platform" is in the map, and then hands the share to
 * that platform's app.
 */
public class MyOnekeyShare {

    private HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
    private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;

    public void setTitle(String title) {
        shareParamsMap.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        shareParamsMap.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        shareParamsMap.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        shareParamsMap.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        shareParamsMap.put("url", url);
    }

    public void setTheme(OnekeyShareTheme theme) {
        this.theme = theme;
    }

    /** Authorize through the web page rather than the platform's app. */
    public void disableSSOWhenAuthorize() {
        shareParamsMap.put("disableSSO", true);
    }

    /**
     * Returns the live map, not a copy: entries put through it, such as "platform", change what
     * show does next.
     */
    public HashMap<String, Object> getShareParamsMap() {
        return shareParamsMap;
    }

    public void show(Context context) {
        String platform = (String) shareParamsMap.get("platform");
        if (platform == null) {
            MyShareActivity page = MyShareActivity.newInstance();
            page.setOnekeyShare(this);
            page.show(context, null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // "QQ" targets the first package; any other platform value targets the second.
        intent.setPackage("QQ".equals(platform) ? "com.tencent.mobileqq" : "com.tencent.mm");
        intent.putExtra(Intent.EXTRA_SUBJECT, (String) shareParamsMap.get("title"));
        String text = (String) shareParamsMap.get("text");
        String url = (String) shareParamsMap.get("url");
        // The link is appended after a space: text "Hi" and url "u" give "Hi u"; without a url,
        // the text is sent alone.
        intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
        intent.putExtra("platform", platform);
        if (!(context instanceof Activity)) {
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装客户端", Toast.LENGTH_SHORT).show();
        }
    }
}
