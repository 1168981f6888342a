/*
 * Receives callbacks from the Baidu push SDK: bind and unbind results, pass-through messages,
 * notification arrival and clicks, and tag operations. Most callbacks log a summary and append it,
 * with a time prefix, to the static text held in PushMetaUtil.logText. A successful bind also
 * stores the app id, user id and channel id in CoreApp so they can be used later. A notification
 * click clears every notification the app is showing.
 */
package cn.obsaren.energon.baidupush;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.obsaren.core.CoreApp;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver
 */
public class BaiduPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;
		Log.e(TAG, responseString);
		if (errorCode == 0) {
			Log.d(TAG, "绑定成功");
			// The channel is stored only when errorCode is 0. Failed binds are logged but leave
			// CoreApp unchanged.
			CoreApp.getInstance().setBaiduUserChannel(appid, userId, channelId);
		}
		// Appends to the log whether the bind succeeded or failed.
		appendLog(context, responseString);
	}

	@Override
	public void onMessage(Context context, String title, String customContentString) {
		String messageString = "透传消息 onMessage=\"" + title + "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);

        // 读取透传消息自定义内容中的 mykey 字段
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            // Malformed custom content throws JSONException, which is caught and printed, so the
            // message is still appended to the log below.
            try {
            	customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		appendLog(context, messageString);
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContent) {
		String notifyString = "通知到达 onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContent;
		Log.d(TAG, notifyString);

        // 读取通知自定义内容中的 mykey 字段
        if (!TextUtils.isEmpty(customContent)) {
            JSONObject customJson = null;
            // Handled the same way as in onMessage: a parse failure is caught and does not stop
            // the log append.
            try {
            	customJson = new JSONObject(customContent);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		appendLog(context, notifyString);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContent) {
		if (CoreApp.getInstance() != null) {
		}
		// cancelAll removes all of this app's notifications, not only the one that was clicked.
		// Clicks are not appended to the log.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
		Log.d(TAG, responseString);
		appendLog(context, responseString);
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
		Log.d(TAG, responseString);
		appendLog(context, responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		Log.d(TAG, responseString);
		appendLog(context, responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		Log.d(TAG, responseString);
		if (errorCode == 0) {
			Log.d(TAG, "解绑成功");
		}

		appendLog(context, responseString);
	}

	/**
	 * 将带时间的一条日志追加到 PushMetaUtil.logText
	 */
	private void appendLog(Context context, String text) {
		String logText = "";
		Log.d(TAG, "updateContent");
		String oldText = logText + PushMetaUtil.logText;
		if (!oldText.equals("")) {
			oldText += "\n";
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
		String newText = oldText + sDateFormat.format(new Date()) + ": ";
		newText += text;
		PushMetaUtil.logText = newText;
	}

}
