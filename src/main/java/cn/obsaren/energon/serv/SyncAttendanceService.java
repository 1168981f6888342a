/*
 * Downloads the user's out-of-office attendance records changed since a cursor kept in
 * preferences, in pages of 30, on a background thread that each start command spawns. The first
 * page is fetched in run. Its total record count sets the page count, and its server time becomes
 * the next cursor. syncAttendanceMore then fetches the remaining pages one after another on the
 * same thread. The stored cursor is written only once the last page has been saved, so an
 * interrupted run repeats from the old cursor.
 */
package cn.obsaren.energon.serv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obsaren.energon.api.AttendanceApi;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.model.attend.OutAttendanceRecordList;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.QixinLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncAttendanceService extends Service {

    private static final String TAG = SyncAttendanceService.class.getName();
    /**
     * userId and lastSyncTime are overwritten by each start command and read later by the thread
     * and by syncAttendanceMore.
     */
    String userId = null;
    int syncPageIndex = 0;
    int syncPageTotal = 0;

    String lastSyncTime = null;
    String firstSyncResTime = null;

    @Override
    public void onCreate() {
        QixinLog.error(TAG, "====onCreate===");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            QixinLog.error(TAG, "====onStartCommand===");
            userId = intent.getStringExtra("userid");
            syncAttendance();
        } catch (Exception ex) {

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        QixinLog.error(TAG, "====onDestroy===");
        super.onDestroy();
    }

    private void syncAttendance() {
        lastSyncTime = (String) PrefsUtil2.getValue(SyncAttendanceService.this, "lastSyncOutAttendanceTime", "1970-01-01 00:00:00");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = AttendanceApi.getInstance().queryOutAttendanceByPage(userId, syncPageIndex, 30, lastSyncTime);
                try {
                    JSONObject j = new JSONObject(res);
                    String recordStr = j.getJSONObject("Data").getJSONObject("OutAttendanceRecordList").toString();
                    OutAttendanceRecordList recordList = JsonUtil.parseObject(recordStr, OutAttendanceRecordList.class);
                    if (recordList != null && !CollectionUtil.isEmpty(recordList.getOutRecordList())) {
                        EnergonDao.getInstance().saveOutAttendanceRecords(recordList.getOutRecordList());
                        // Rounds the page count up: 65 records give ceil(2.17) = 3 pages, so pages
                        // 1 and 2 are fetched below.
                        syncPageTotal = (int) Math.ceil(recordList.getTotalRecord() / 30.0);
                        if (syncPageIndex == 0) {
                            // Only page 0's server time is kept, reduced to yyyy-MM-dd HH:mm:ss by
                            // replacing the T and keeping 19 characters; a shorter value throws
                            // and ends the run without a cursor update.
                            firstSyncResTime = recordList.getServerTime().replace("T", " ").substring(0, 19);
                        }
                        if (syncPageTotal > 1) {
                            for (int i = 1; i < syncPageTotal; i++) {
                                syncAttendanceMore(i);
                            }
                        } else {
                            PrefsUtil2.putValue(SyncAttendanceService.this, "lastSyncOutAttendanceTime", firstSyncResTime);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches and stores one later page. A parse failure is rethrown unchecked and lands in the
     * caller's catch, which ends the loop, so later pages and the cursor write are skipped.
     */
    private void syncAttendanceMore(int syncPageIndex) {
        try {
            String res = AttendanceApi.getInstance().queryOutAttendanceByPage(userId, syncPageIndex, 30, lastSyncTime);
            JSONObject j = new JSONObject(res);
            String recordStr = j.getJSONObject("Data").getJSONObject("OutAttendanceRecordList").toString();
            OutAttendanceRecordList recordList = JsonUtil.parseObject(recordStr, OutAttendanceRecordList.class);
            if (recordList != null && !CollectionUtil.isEmpty(recordList.getOutRecordList())) {
                EnergonDao.getInstance().saveOutAttendanceRecords(recordList.getOutRecordList());
                // 最后一页同步完成后才记录同步时间
                if (syncPageTotal == syncPageIndex + 1) {
                    PrefsUtil2.putValue(SyncAttendanceService.this, "lastSyncOutAttendanceTime", firstSyncResTime);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
}
