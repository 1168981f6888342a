/*
 * Pulls KPI records changed since a per-user cursor and stores them locally. syncKpi queues an
 * intent, and onHandleIntent handles it on the IntentService worker thread. It reads the cursor,
 * calls synchronizeKpi and saves the KPIList from Data. It then moves the cursor to the device
 * time taken before the request and broadcasts a refresh.
 */
package cn.obsaren.energon.serv;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.obsaren.energon.api.KpiRequests;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.performance.Kpi;

import com.talvevo.lib.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步KPI数据.
 */
public class SyncKpiService extends IntentService {
    private static final String ACTION_SYNC_CRM_DATA = "com.obsaren.energon.syncKpi";

    private static final String EXTRA_USER_ID = "com.obsaren.energon.userid";
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public SyncKpiService() {
        super("Sync Kpi Service");
    }

    /**
     * 启动服务同步KPI数据.
     *
     * @param context the context
     * @param userId  the user id
     */
    public static void syncKpi(Context context, String userId) {
        Intent intent = new Intent(context, SyncKpiService.class);
        intent.setAction(ACTION_SYNC_CRM_DATA);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC_CRM_DATA.equals(action)) {
                final String userId = intent.getStringExtra(EXTRA_USER_ID);
                // The key is the cached user id plus a fixed suffix, so each account keeps its own
                // cursor.
                final String lastSyncDateTime = (String) PrefsUtil2.getValue(SyncKpiService.this, MyApplication.getInstance().getCachedUserId() + "lastSyncKpiTime", "1970-01-01 00:00:00");
                // Taken before the request, so a change made while the reply is on its way is
                // fetched again by the next sync.
                final String syncDateTime = sdf.format(new Date());
                String body = KpiRequests.getInstance().synchronizeKpi(userId,lastSyncDateTime);
                // Only null returns here; an empty reply goes on to the JSON parse, fails there
                // and is handled in the catch.
                if (body == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    boolean isSuccess = json.optBoolean("IsSuccess");
                    int resultCode = json.optInt("ResultCode");
                    // A missing IsSuccess reads as false, so the reply must state success and
                    // carry a ResultCode of 0.
                    if (isSuccess && resultCode == 0) {
                        JSONObject data = json.optJSONObject("Data");
                        if (data != null) {
                            String kpiList = data.optString("KPIList");
                            if (!TextUtils.isEmpty(kpiList)) {
                                List<Kpi> kpis = JsonUtil.parseList(kpiList, Kpi.class);
                                EnergonDao.getInstance().saveKpis(kpis);
                            }
                        }
                    } else {
                        // A reported failure returns before both the cursor update and the
                        // broadcast.
                        return;
                    }
                    // Reached for any success reply, with or without Data or KPIList, so the range
                    // it covered is not asked for again.
                    PrefsUtil2.putValue(SyncKpiService.this, MyApplication.getInstance().getCachedUserId() + "lastSyncKpiTime", syncDateTime);
                } catch (JSONException e) {
                    // A parse failure keeps the old cursor but still falls through to the
                    // broadcast below.
                    e.printStackTrace();
                }
                // Sent after a success or a parse failure, never after a null reply or a reported
                // failure.
                sendBroadcast(new Intent("com.talvevo.kpi.refresh"));
            }
        }
    }
}
