/*
 * Handles chat-SDK command messages that arrive as a parcelable extra: a bulletin refresh command
 * becomes a broadcast, and a system notification is sorted by its ActionType attribute. Depending
 * on the type, it updates the local database, records an unread marker and broadcasts to screens.
 * It then saves the notification text as a chat message, with the current user's name replaced,
 * and broadcasts a chat refresh.
 */
package cn.obsaren.energon.serv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.NotificationType;
import cn.obsaren.energon.model.unreadnotification.UnreadMessage;
import cn.obsaren.energon.widget.easemobichat.ChatMessageSaver;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.talvevo.lib.util.StringUtils;

public class SysNotificationService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null && !StringUtils.isBlank(intent.getAction())) {
			if (intent.getAction().equals("cn.obsaren.energon.sys_notification")) {
				try {
					// Any failure in handling, such as a body that is not a command body or a
					// missing ActionType, is caught here and only printed.
					EMMessage message = intent.getParcelableExtra("message");
					handleAction(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void handleAction(EMMessage message) {

		String action = ((CmdMessageBody) (message.getBody())).action;
		// Actions other than these two are ignored.
		switch (action) {
			case "SystemNotification":
				handleSysNotification(message);
				break;
			case "refereshBulletin":
				sendBroadcastRefreshBulletin();
				break;
		}

	}

	private void handleSysNotification(EMMessage message) {

		UnreadMessage unreadMessage = null;
		// Every attribute defaults to null when absent; a null type fails at the first comparison
		// below.
		String type = message.getStringAttribute("ActionType", null);
		final String id = message.getStringAttribute("ActionObject", null);
		String text = message.getStringAttribute("Content", null);
		String customerId = message.getStringAttribute("CurrentCustomerID", null);
		String notificationSource = message.getStringAttribute("NotificationSource", null);

		if (type.equals(NotificationType.POST_LOG.toString()) || type.equals(NotificationType.REVIEW_LOG.toString())) {

			// Updates the worklog remind time and sends the refresh broadcasts on a background
			// thread because it works on the database, while the unread record is built here.
			new Thread(new Runnable() {
				@Override
				public void run() {
					EnergonDao.getInstance().touchWorklogRemindTime(id);
					sendNewWorkllogNotification();
				}
			}).start();

			unreadMessage = new UnreadMessage();
			// Unread category codes used here: 1 for worklogs, 0 for applications, 2 for agendas.
			unreadMessage.setType(1);
		} else if (type.equals(NotificationType.NEW_USER_REGISTERED.toString())) {
			// New registrations and agenda removals save no unread record.
			sendNewRegisterNotification();
		} else if (type.equals(NotificationType.SUBMIT_APPLICATION.toString()) || type.equals(NotificationType.APPROVE_APPLICATION.toString())
				|| type.equals(NotificationType.REJECT_APPLICATION.toString()) || type.equals(NotificationType.REPLY_APPLICATION.toString())
				|| type.equals(NotificationType.TURN_TRIAL_APPLICATION.toString())) {
			sendNewApplicationNotification();
			unreadMessage = new UnreadMessage();
			unreadMessage.setType(0);
		} else if (type.equals(NotificationType.CREATE_AGENDA.toString()) || type.equals(NotificationType.UPDATE_AGENDA.toString()) || type.equals(NotificationType.REVIEW_AGENDA.toString())) {
			sendNewAgendaNotification();
			unreadMessage = new UnreadMessage();
			unreadMessage.setType(2);
		} else if (type.equals(NotificationType.REMOVE_AGENDA.toString())) {
			// Removing an agenda deletes both the stored agenda and its unread marker by the same
			// object id.
			EnergonDao.getInstance().deleteAgenda(id);
			EnergonDao.getInstance().deleteUnreadMessage(id);
		}

		if (unreadMessage != null) {
			unreadMessage.setId(id);
			unreadMessage.setCustomerId(customerId);
			EnergonDao.getInstance().saveUnreadMessage(unreadMessage);
		}

		try {
			// Occurrences of the current user's name become 您 ("you"); if the user info or name is
			// missing or the text is null, the exception is swallowed and the text stays as
			// received.
			String name = MyApplication.getInstance().getUserInfo().getUserName();
			if (text.contains(name)) {
				text = text.replace(name, "您");
			}
		} catch (Exception e) {
			// 取不到当前用户名时保存原内容
		} finally {
			// Runs even when the name replacement fails, so the notification is always recorded in
			// the chat history.
			ChatMessageSaver.saveMessage(type, notificationSource, message.getMsgTime(), text, message.getChatType(), false);
			sendBroadcast(new Intent("com.talvevo.chat.msg.refresh"));
		}

	}

	private void sendBroadcastRefreshBulletin() {
		Intent intent = new Intent("refereshBulletin");
		sendBroadcast(intent);
	}

	private void sendNewWorkllogNotification() {
		Intent intent = new Intent("com.talvevo.new_worklog");
		sendBroadcast(intent);

		// Uses the same action as the sync service's new-data broadcast, so worklog lists refresh
		// as well.
		Intent intent1 = new Intent("cn.obsaren.energon.worklog_new_sync_data");
		sendBroadcast(intent1);
	}

	private void sendNewApplicationNotification() {
		Intent intent = new Intent("com.talvevo.new_application");
		sendBroadcast(intent);
	}

	private void sendNewAgendaNotification() {
		Intent intent = new Intent("com.talvevo.remind_agenda");
		sendBroadcast(intent);
	}

	private void sendNewRegisterNotification() {
		Intent intent = new Intent("com.talvevo.new_user_registered");
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
