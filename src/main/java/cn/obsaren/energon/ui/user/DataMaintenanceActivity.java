/*
 * Lets the user rebuild locally cached data on demand and export the chat table to a text file.
 * Most sync buttons show a progress dialog, clear a per-user last-sync key in preferences (the
 * cached user id plus a suffix) and start a background service. Contacts and attendance instead go
 * through startThread: run makes the network call off the main thread, and handleAction parses the
 * JSON reply and hands the list to a worker thread that saves it. syncReceiver, registered in
 * afterViewInit and unregistered in onDestroy, closes the dialog and shows a toast for each
 * refresh broadcast it receives.
 */
package cn.obsaren.energon.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Message;
import android.view.View;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.AppUpdateRequest;
import cn.obsaren.energon.api.AttendanceApi;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.database.ChatDatabaseHelper;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.AttendanceRecord;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.serv.SyncApplicationService;
import cn.obsaren.energon.serv.SyncCrmDataService;
import cn.obsaren.energon.serv.SyncKpiService;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.task.ThreadCallback;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据维护：手动重新同步各类本地数据，并可导出聊天记录
 */
public class DataMaintenanceActivity extends BaseActivity implements
		View.OnClickListener, ThreadCallback {
	/**
	 * Request codes passed to startThread; the same code picks the request in run and the parser
	 * in handleAction through msg.what.
	 */
	private static final int WHAT_SYNC_CONTACT = 0;
	private static final int WHAT_SYNC_ATTENDANCE = 1;

	@Override
	protected boolean isNotCheckNetwork() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_datamaintenance;
	}

	@Override
	protected void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_synchronizeContact).setOnClickListener(this);
		findViewById(R.id.tv_synchronizeChatGroup).setOnClickListener(this);
		findViewById(R.id.tv_synchronizeApplication).setOnClickListener(this);
		findViewById(R.id.tv_synchronizeAttendance).setOnClickListener(this);
		findViewById(R.id.tv_synchronizeWorkLog).setOnClickListener(this);
		findViewById(R.id.tv_synchronizeAgenda).setOnClickListener(this);
		findViewById(R.id.tv_synchronizeCrmData).setOnClickListener(this);
		findViewById(R.id.tv_synchronizeKpi).setOnClickListener(this);
		findViewById(R.id.tv_chat_log).setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		// One action for each service-driven data kind; CRM data has three separate actions
		// (customer, opportunity, contact), so each gets its own toast.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talvevo.audit.refresh");
		filter.addAction("cn.obsaren.energon.worklog_new_sync_data");
		filter.addAction("com.talvevo.agenda_new_sync_data");
		filter.addAction("com.talvevo.customer.refresh");
		filter.addAction("com.talvevo.opportinuty.refresh");
		filter.addAction("com.talvevo.contact.refresh");
		filter.addAction("com.talvevo.kpi.refresh");

		// Registration here must stay paired with unregisterReceiver in onDestroy, or the activity
		// leaks the receiver.
		registerReceiver(syncReceiver, filter);
	}

	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.isBlank(action)) {
				// Whichever sync opened the progress dialog, any matching broadcast closes it
				// before the toast.
				UiHelper.dismissDialog();
				// The filter admits only the seven actions listed in afterViewInit, so every
				// delivered broadcast matches one case and tip is set.
				String tip = null;
				switch (action) {
				case "com.talvevo.audit.refresh":
					tip = "审批数据已同步";
					break;
				case "cn.obsaren.energon.worklog_new_sync_data":
					tip = "工作日志已同步";
					break;
				case "com.talvevo.agenda_new_sync_data":
					tip = "日程记录已同步";
					break;
				case "com.talvevo.customer.refresh":
					tip = "CRM客户数据已同步";
					break;
				case "com.talvevo.opportinuty.refresh":
					tip = "CRM机会数据已同步";
					break;
				case "com.talvevo.contact.refresh":
					tip = "CRM联系人数据已同步";
					break;
				case "com.talvevo.kpi.refresh":
					tip = "KPI数据已同步";
					break;
				}
				UiHelper.showShortToast(context, tip);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Read once per click and used to build per-user preference keys, e.g. user id "42" gives
		// the key "42lastSyncKpiTime".
		String uid = MyApplication.getInstance().getCachedUserId();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_synchronizeContact:
			startThread(this, WHAT_SYNC_CONTACT);
			break;
		case R.id.tv_synchronizeChatGroup:
			// Nothing is fetched here; only the stored group update time is removed, which is why
			// the toast tells the user to pull down the group list to refresh it.
			PrefsUtil2.removeValue(this, uid
					+ "lastUpdateTime");
			UiHelper.showShortToast(this, "同步完成，下拉群组列表即可刷新");
			break;
		case R.id.tv_synchronizeApplication:
			UiHelper.showCancelableDialog(this, "", "正在同步审批信息");
			// Passing the Unix epoch start as the since-time makes every approval record newer
			// than the cutoff.
			SyncApplicationService.syncApplication(this, uid,
					"1970-01-01 00:00:00");
			break;
		case R.id.tv_synchronizeAttendance:
			startThread(this, WHAT_SYNC_ATTENDANCE);
			break;
		case R.id.tv_synchronizeWorkLog:
			UiHelper.showCancelableDialog(this, "", "正在同步工作日志");
			// The marker is removed before startService so it is already gone when the service
			// runs.
			PrefsUtil2.removeValue(this, uid
					+ "lastSyncWorklogTime");
			// setPackage makes the action-based intent explicit to this app, which startService
			// requires on Android 5.0 and later.
			Intent syncIntent = new Intent("cn.obsaren.energon.syncWorklog").setPackage(getPackageName());
			syncIntent.putExtra("userid", uid);
			startService(syncIntent);
			break;
		case R.id.tv_synchronizeAgenda:
			UiHelper.showCancelableDialog(this, "", "正在同步日程记录");
			try {
				// Local agenda rows are deleted before the service refetches them; a DbException
				// is only printed, and the service is still started.
				MyApplication.getInstance().getDbUtils().deleteAll(AgendaInfo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			Intent syncIntent2 = new Intent(
					"cn.obsaren.energon.syncAgenda").setPackage(getPackageName());
			syncIntent2.putExtra("userid", uid);
			startService(syncIntent2);
			break;
		case R.id.tv_synchronizeCrmData:
			UiHelper.showCancelableDialog(this, "", "正在同步CRM数据");
			PrefsUtil2.removeValue(mActivity, uid
					+ "lastSyncCrmDataTime");
			SyncCrmDataService.syncCrmData(this, uid);
			break;
		case R.id.tv_synchronizeKpi:
			UiHelper.showCancelableDialog(this, "", "正在同步KPI数据");
			PrefsUtil2.removeValue(mActivity, uid
					+ "lastSyncKpiTime");
			SyncKpiService.syncKpi(this, uid);
			break;
		case R.id.tv_chat_log:
			exportChatLog();
			break;
		}
	}

	@Override
	public String run(int what) {
		String result = null;
		switch (what) {
		case WHAT_SYNC_CONTACT:
			// Runs on the worker thread started by startThread; the returned JSON string reaches
			// handleAction as msg.obj.
			result = ImGroupRequests.getInstance().getUserList(0, 5000, "0");
			break;
		case WHAT_SYNC_ATTENDANCE:
			// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, e.g. March gives 2 + 1 = 3;
			// only the current month is queried.
			result = AttendanceApi.getInstance().queryAttendance(
					CoreApp.getInstance().getLoginCustomerID(),
					MyApplication.getInstance().getCachedUserId(),
					Calendar.getInstance().get(Calendar.YEAR),
					Calendar.getInstance().get(Calendar.MONTH) + 1);
			break;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleAction(Message msg) {
		String json = (String) msg.obj;
		// A null or blank reply is ignored without any message.
		if (!StringUtils.isBlank(json)) {
			try {
				JSONObject jobj = new JSONObject(json);
				boolean isSuccess = jobj.optBoolean("IsSuccess");
				int resultCode = jobj.optInt("ResultCode");
				String errMsg = jobj.optString("Message");
				// Both conditions must hold. optBoolean defaults to false, so a reply without
				// IsSuccess counts as a failure and shows Message, which is empty when absent.
				if (isSuccess && resultCode == 0) {
					JSONObject data = jobj.optJSONObject("Data");
					if (data != null) {
						switch (msg.what) {
						case WHAT_SYNC_CONTACT:
							// optLong returns 0 when TimeStamp is missing, so "0" would be stored.
							String timeStamp = String.valueOf(data
									.optLong("TimeStamp"));
							PrefsUtil2.putValue(this, MyApplication.getInstance()
									.getUserId() + "lastTimeStamp",
									timeStamp);

							String userInfo = data.optString("UserInfo");
							List<Contact> contacts = new ContactDao()
									.parseContacts(userInfo);
							// An empty or unparsable list skips the save, so no second dialog
							// appears.
							if (!CollectionUtil.isEmpty(contacts)) {
								updateContacts(contacts);
							}
							break;
						case WHAT_SYNC_ATTENDANCE:
							String attendanceList = data
									.optString("AttendanceRecordList");
							List<AttendanceRecord> records = (List<AttendanceRecord>) JsonUtil
									.parseList(attendanceList, AttendanceRecord.class);
							if (!CollectionUtil.isEmpty(records)) {
								updateAttendance(records);
							}
							break;
						}
					}
				} else {
					UiHelper.showToast(this, errMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The save runs on its own thread. The dialog closes and the toast shows on the main thread
	 * after saveContacts returns.
	 */
	private void updateContacts(final List<Contact> contacts) {
		UiHelper.showCancelableDialog(this, "", "正在更新通讯录");
		new Thread() {
			public void run() {
				super.run();
				ContactDao dao = new ContactDao();
				dao.saveContacts(DataMaintenanceActivity.this, contacts);

				// Dialog and toast calls touch views, so they are posted back to the main thread
				// after the save finishes.
				runOnUiThread(new Runnable() {
					public void run() {
						UiHelper.dismissDialog();
						UiHelper.showShortToast(DataMaintenanceActivity.this, "联系人数据已更新");
					}
				});
			}
		}.start();
	}

	/**
	 * Works like updateContacts: the dialog opens on the main thread, syncAttendanceRecords saves
	 * the records for the cached user on a new thread, then the dialog closes and a toast shows on
	 * the main thread.
	 */
	private void updateAttendance(final List<AttendanceRecord> records) {
		UiHelper.showCancelableDialog(this, "", "正在更新考勤记录");
		new Thread() {
			public void run() {
				super.run();
				EnergonDao.getInstance().syncAttendanceRecords(records, MyApplication.getInstance().getCachedUserId());
				runOnUiThread(new Runnable() {
					public void run() {
						UiHelper.dismissDialog();
						UiHelper.showShortToast(DataMaintenanceActivity.this, "考勤记录已更新");
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
		// so this relies on afterViewInit having run.
		unregisterReceiver(syncReceiver);
	}

	/**
	 * 获取存储文件夹
	 */
	private File getChatLogDir(Context context) {
		// 应用私有的 files 文件夹，随着程序卸载消失
		File dir = context.getFilesDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Reads every row of the current user's chat table into a buffer and writes it to a text file
	 * in the app's files directory. The file starts with a separator line, and each row becomes a
	 * line of name:value pairs separated by commas, ending with groupname and no trailing comma.
	 * The file is then uploaded on a new thread.
	 */
	void exportChatLog() {
		try {
			StringBuffer exportBuffer = new StringBuffer();
			String outputPath = getChatLogDir(this)
					.getAbsolutePath() + File.separator;

			// The pattern yields twelve digits plus ".txt", so two exports in the same minute use
			// the same name and the second overwrites the first.
			outputPath += DateUtil.formatCurrentTime("yyyyMMddHHmm")
					+ ".txt";

			exportBuffer
					.append("===========================================")
					.append("\n");

			ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(
					mActivity, MyApplication.getInstance().getCachedUserId());
			SQLiteDatabase db = chatDatabaseHelper.getReadableDatabase();
			// The cursor walks every stored message; each column is looked up by name, so the
			// field order in the file follows the append calls, not the table layout.
			Cursor cursor = db.rawQuery("SELECT * FROM chat ", null);
			while (cursor.moveToNext()) {
				String msgid = cursor.getString(cursor
						.getColumnIndex("msgid"));
				exportBuffer.append("msgid" + ":" + msgid + ",");
				String msgtime = cursor.getString(cursor
						.getColumnIndex("msgtime"));
				exportBuffer.append("msgtime" + ":" + msgtime + ",");
				String msgdir = cursor.getString(cursor
						.getColumnIndex("msgdir"));
				exportBuffer.append("msgdir" + ":" + msgdir + ",");
				String isacked = cursor.getString(cursor
						.getColumnIndex("isacked"));
				exportBuffer.append("isacked" + ":" + isacked + ",");
				String isdelivered = cursor.getString(cursor
						.getColumnIndex("isdelivered"));
				exportBuffer.append("isdelivered" + ":" + isdelivered + ",");
				exportBuffer.append("isacked" + ":" + cursor.getString(cursor
						.getColumnIndex("isacked")) + ",");
				String status = cursor.getString(cursor
						.getColumnIndex("status"));
				exportBuffer.append("status" + ":" + status + ",");
				String participant = cursor.getString(cursor
						.getColumnIndex("participant"));
				exportBuffer.append("participant" + ":" + participant
						+ ",");
				String msgbody = cursor.getString(cursor
						.getColumnIndex("msgbody"));
				exportBuffer.append("msgbody" + ":" + msgbody + ",");
				String msgtype = cursor.getString(cursor
						.getColumnIndex("msgtype"));
				exportBuffer.append("msgtype" + ":" + msgtype + ",");
				String groupname = cursor.getString(cursor
						.getColumnIndex("groupname"));
				exportBuffer.append("groupname" + ":" + groupname);
				exportBuffer.append("\n");
			}
			cursor.close();

			// The anonymous Runnable below can only capture an effectively final variable, and
			// outputPath is reassigned above, so a final copy is taken.
			final String outputPath2 = outputPath;
			FileOutputStream out = null;
			try {
				// A write failure is only printed; the upload thread below is started either way.
				out = new FileOutputStream(outputPath2);
				out.write(exportBuffer.toString().getBytes());
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The upload runs off the main thread because Android forbids network I/O on
					// it.
					AppUpdateRequest.getInstance().uploadAppLog(new File(outputPath2));
				}
			}).start();

		} catch (Exception e) {
		}
	}
}
