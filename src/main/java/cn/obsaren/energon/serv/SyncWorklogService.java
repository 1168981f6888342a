/*
 * Pulls worklogs and agendas from the server into the local database when started with one of two
 * actions, each sync on its own background thread. Worklogs are fetched in pages of 30 changed
 * since a per-user stored time, and once the final page is stored, the server time of the first
 * response becomes the next start time. Agendas are fetched in one large request since the newest
 * locally stored update time. After new data is saved, broadcasts tell listeners to refresh, and
 * for agendas the alarm service is started again.
 */
package cn.obsaren.energon.serv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obsaren.energon.api.AgendaApi;
import cn.obsaren.energon.api.WorklogRequest;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.model.worklog.QueryWorklogRecord;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.LogUtil;
import com.talvevo.lib.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncWorklogService extends Service {

	private static final String TAG = SyncWorklogService.class.getName();

	/**
	 * User id taken from the last worklog start intent; the worker thread reads it for every page
	 * request.
	 */
	private String userId = null;

	private int syncPageIndex = 0;

	/**
	 * Number of 30-entry pages reported by the first response, used to recognise the final page.
	 */
	private int syncPageTotal = 0;

	private String lastSyncTime = null;

	/**
	 * Server time of the first page response, cut to the 19-character date-time form; it is saved
	 * as the next start time, so changes made while the later pages load still fall inside the
	 * next run's range.
	 */
	private String firstSyncResTime = null;

	private String lastAgendaSyncTime = null;

	@Override
	public void onCreate() {
		LogUtil.error(TAG, "====onCreate===");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			LogUtil.error(TAG, "====onStartCommand===");

			// Intents without an action, including the null intent a restarted service can
			// receive, are ignored.
			if (intent == null || StringUtils.isBlank(intent.getAction())) {
				return super.onStartCommand(intent, flags, startId);
			}

			// Unknown actions match no case, and any exception here is only printed, so the
			// service keeps running.
			switch (intent.getAction()) {

				case "cn.obsaren.energon.syncWorklog":// 同步Worklogs
					userId = intent.getStringExtra("userid");
					if (!StringUtils.isBlank(userId)) {
						syncWorklog();
					}
					break;

				case "cn.obsaren.energon.syncAgenda":// 同步Agenda
					String uid = intent.getStringExtra("userid");
					if (!StringUtils.isBlank(uid)) {
						syncAgenda(uid);
					}
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * 同步Worklog
	 */
	private void syncWorklog() {

		// The start time is stored under the cached user id plus a fixed suffix, so each signed-in
		// user keeps their own; the epoch-start default applies on a first sync.
		lastSyncTime = (String) PrefsUtil2.getValue(this, MyApplication.getInstance().getCachedUserId() + "lastSyncWorklogTime", "1970-01-01 00:00:00");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// First page request, made off the main thread because it is a network call; the
				// page size 30 must match the divisor used for the page count.
				String json = WorklogRequest.getInstance().loadWorklogs(lastSyncTime, userId, syncPageIndex, 30);
				try {
					JSONObject obj = new JSONObject(json);
					QueryWorklogRecord record = JsonUtil.parseObject(obj.getJSONObject("Data").getJSONObject("pQueryWorkLogRecord").toString(), QueryWorklogRecord.class);
					if (record != null) {
						if (!CollectionUtil.isEmpty(record.getWorklogList())) {
							EnergonDao.getInstance().syncWorklogs(record.getWorklogList());
							Intent intent = new Intent("cn.obsaren.energon.worklog_new_sync_data");
							SyncWorklogService.this.sendBroadcast(intent);
						}

						// Pages are rounded up: a total of 65 gives ceil(65 / 30.0) = 3, so pages
						// 1 and 2 are fetched next; a total of 0 gives 0 pages and the else branch
						// saves the time.
						syncPageTotal = (int) Math.ceil(record.getTotalWorklog() / 30.0);

						// 保存第一次同步Worklog的Response时间
						if (syncPageIndex == 0) {
							// Replaces T with a space and keeps the first 19 characters, matching
							// the space-separated form of the stored default; a shorter value
							// throws and is caught below.
							firstSyncResTime = record.getTimeStamp().replace("T", " ").substring(0, 19);
						}

						if (syncPageTotal > 1) {
							// 同步更多的Worklogs
							for (int i = 1; i < syncPageTotal; i++) {
								// Remaining pages are fetched one after another on this same
								// worker thread.
								syncWorklogMore(i);
							}
						} else {
							// 如果只有一页数据，更新最后一次同步时间
							PrefsUtil2.putValue(SyncWorklogService.this, MyApplication.getInstance().getCachedUserId() + "lastSyncWorklogTime", firstSyncResTime);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches and stores one further page on the caller's thread; a JSON error is printed and the
	 * caller's loop goes on with the next page.
	 */
	private void syncWorklogMore(int pageIndex) {
		try {
			String json = WorklogRequest.getInstance().loadWorklogs(lastSyncTime, userId, pageIndex, 30);
			JSONObject obj = new JSONObject(json);
			QueryWorklogRecord record = JsonUtil.parseObject(obj.getJSONObject("Data").getJSONObject("pQueryWorkLogRecord").toString(), QueryWorklogRecord.class);
			if (record != null) {
				if (!CollectionUtil.isEmpty(record.getWorklogList())) {
					EnergonDao.getInstance().syncWorklogs(record.getWorklogList());

					// 当最后一次同步Worklog时，更新最后一次同步时间
					if (syncPageTotal == pageIndex + 1) {
						// With 3 pages, only pageIndex 2 satisfies 3 == 2 + 1, and the time is
						// saved only if that page also returned entries.
						PrefsUtil2.putValue(SyncWorklogService.this, MyApplication.getInstance().getCachedUserId() + "lastSyncWorklogTime", firstSyncResTime);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parse target for the server's AgendaList object, holding the entries and their count.
	 */
	class AgendaListInfo {

		private List<AgendaInfo> AgendaList; // 任务列表
		private int TotalAgenda; // 任务个数

		public List<AgendaInfo> getAgendaList() {
			return AgendaList;
		}

		public void setAgendaList(List<AgendaInfo> agendaList) {
			AgendaList = agendaList;
		}

		public int getTotalAgenda() {
			return TotalAgenda;
		}

		public void setTotalAgenda(int totalAgenda) {
			TotalAgenda = totalAgenda;
		}

	}

	private void syncAgenda(final String uid) {
		// Starts from the newest agenda update time already stored, so only later changes are
		// requested; a blank result falls back to the epoch start.
		lastAgendaSyncTime = EnergonDao.getInstance().findLastAgendaUpdateTime();
		if (StringUtils.isBlank(lastAgendaSyncTime)) {
			lastAgendaSyncTime = "1970-01-01 00:00:00";
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Page 0 with size 9999 fetches the changes in a single request; no further pages
				// are requested.
				String response = AgendaApi.getInstance().queryAgendaByPage(lastAgendaSyncTime, uid, 0, 9999);
				try {
					JSONObject resultObj = new JSONObject(response);
					AgendaListInfo info = JsonUtil.parseObject(resultObj.getJSONObject("Data").getJSONObject("AgendaList").toString(), AgendaListInfo.class);
					if (info != null) {
						if (!CollectionUtil.isEmpty(info.getAgendaList())) {
							// Saving is followed by a refresh broadcast and a restart of the alarm
							// service; setPackage keeps that service intent explicit to this app,
							// as Android requires for starting services.
							EnergonDao.getInstance().saveAgendas(info.getAgendaList());
							Intent intent = new Intent("com.talvevo.agenda_new_sync_data");
							SyncWorklogService.this.sendBroadcast(intent);

							//重新设置提醒闹钟
							SyncWorklogService.this.startService(new Intent("cn.obsaren.energon.alarmService").setPackage(getPackageName()));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		LogUtil.error(TAG, "====onDestroy===");
		super.onDestroy();
	}
}
