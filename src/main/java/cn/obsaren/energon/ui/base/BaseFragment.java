/*
 * Gives fragments the app's shared base behaviour: empty lifecycle hooks, login expiry shown
 * through the application's error dialog, and notifyNewMessage, which turns an incoming chat
 * message into a system notification. That method goes on only while the app process runs in the
 * foreground. It builds the ticker from the sender's contact name, or the raw sender id when no
 * contact is found, plus the message text. It attaches an intent that opens TabMainActivity in a
 * new task.
 */
package cn.obsaren.energon.ui.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.widget.easemobichat.utils.ChatMessageUtil;

import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;

public abstract class BaseFragment extends com.talvevo.lib.base.BaseFragment {
	@Override
	protected boolean isNotCheckNetwork() {
		return false;
	}

	@Override
	protected void loginExpired(String responseInfo) {
		MyApplication.getInstance().showErrorDialog(mActivity, "通知", getString(R.string.login_expired));
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void afterViewInit() {
	}

	/**
	 * Used both as the PendingIntent request code and as the notification id, so each new message
	 * reuses one slot instead of stacking notifications.
	 */
	private final static int notifiId = 11;
	/**
	 * Stays null until notifyNewMessage gets past its foreground check.
	 */
	protected NotificationManager notificationManager;

	protected void notifyNewMessage(EMMessage message) {
		// 判断app进程是否在前台
		if (!EasyUtils.isAppRunningForeground(getActivity())) {
			return;
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
		// 设置small icon
		mBuilder.setSmallIcon(getActivity().getApplicationInfo().icon);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setAutoCancel(true);
		String ticker = ChatMessageUtil.getMessageText(message, getActivity());
		String st4 = getResources().getString(R.string.expression);
		// 判断内容是否只有表情 如果只有显示为表情 而不是text
		if (message.getType() == EMMessage.Type.TXT) {
			// Each bracketed token of two or three characters is replaced by the expression
			// string: "hi [ab]" becomes "hi " followed by that string, while "[abcd]" is left as
			// it is.
			ticker = ticker.replaceAll("\\[.{2,3}\\]", st4);
		}

		Contact contact = MyApplication.getInstance().findContact(message.getFrom());
		// 用户信息不存在的情况
		
		String userName = message.getFrom();
		if (contact != null) {
			userName = contact.getUser_name();
		}
		mBuilder.setTicker(userName + ": " + ticker);

		// 创建运行到TabMainActivity的Intent实例
		Intent resultIntent = new Intent(getActivity(), TabMainActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once.
		PendingIntent pIntent = PendingIntent.getActivity(getActivity(), notifiId, resultIntent, PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(pIntent);
		Notification notification = mBuilder.build();

		notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(notifiId, notification);
		notificationManager.cancel(notifiId);
	}

}
