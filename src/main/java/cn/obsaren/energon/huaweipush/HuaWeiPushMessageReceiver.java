/*
 * Handles push SDK callbacks. onToken keeps the device token on CommApp. onPushMsg decodes and
 * logs pass-through payloads. onEvent dismisses a notification the user opened, logs tag or
 * location report results, and always passes the event on to the base class.
 */
package cn.obsaren.energon.huaweipush;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import cn.obsaren.core.util.Logger;
import cn.obsaren.energon.reslib.global.CommApp;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

/**
 * 【处理推送收到的消息】
 * 
 * 推送接收器，接收透传消息、通知事件，并通过onToken接口获取token值。
 */
public class HuaWeiPushMessageReceiver extends PushEventReceiver {

	/**
	 * 获取到token后，保存该token
	 * @param context Context
	 * @param token String
	 * @param extras Bundle
	 */
	@Override
	public void onToken(Context context, String token, Bundle extras) {
		String belongId = extras.getString("belongId");
		// Only the token is saved on the shared CommApp instance; belongId is read just for the
		// log line.
		CommApp.getInstance().setHWToken(token);
		String content = "获取token和belongId成功，token = " + token + ","
				+ "belongId = " + belongId;
		Logger.e("HuaWei.PushEventReceiver", String.format("content:%s", content));
	}


	/**
	 * 收到透传消息后记录消息内容
	 * 
	 * @param context Context
	 * @param msg byte[]
	 * @param bundle Bundle
	 * @return boolean 
	 */
	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			// The bytes are decoded as UTF-8. The charset-name constructor declares
			// UnsupportedEncodingException, and the catch below prints it.
			String content = "收到一条Push消息： " + new String(msg, "UTF-8");
			Logger.e("HuaWei.PushEventReceiver", String.format("content:%s", content));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 处理通知点击和标签/位置上报结果事件
	 * 
	 * @param context Context
	 * @param event Event
	 * @param extras Bundle
	 */
	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
			// 0 is the default when the key is absent, so nothing is cancelled then; otherwise the
			// notification with that id is removed.
			int notifyId = extras.getInt("pushNotifyId", 0);
			if (notifyId != 0) {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(notifyId);
			}
			String content = "收到通知附加消息： " + extras.getString("pushMsg");
			Logger.e("HuaWei.PushEventReceiver", String.format("content:%s", content));
		}
		else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
			int report_type = extras.getInt("reportType", -1);
			boolean report_result = extras.getBoolean("isReportSuccess", false);
			String content = "";
			// reportType 1 gets the LBS prefix and 2 the TAG prefix; any other value, including
			// the -1 default, leaves it empty. For example, type 2 with success logs "TAG report
			// result :true".
			if (1 == report_type) {
				content += "LBS report result :";
			} else if (2 == report_type) {
				content += "TAG report result :";
			}

			Logger.e("HuaWei.PushEventReceiver", String.format("content:%s", content + report_result));
		}

		// Called for every event, handled above or not, so the base class still receives it.
		super.onEvent(context, event, extras);
	}
}
