/*
 * Pulls CRM customers, opportunities and contacts changed since a per-user cursor and stores them
 * locally. syncCrmData queues an intent, and onHandleIntent handles it on the IntentService worker
 * thread. It reads the cursor, calls loadCrmData, saves each list present in the Data object and
 * broadcasts a refresh for that category only. The cursor moves forward only after a reply that
 * parses and reports success.
 */
package cn.obsaren.energon.serv;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.crm.CrmChanceRecord;
import cn.obsaren.energon.model.crm.CrmContactRecord;
import cn.obsaren.energon.model.crm.CrmCustomerRecord;

import com.talvevo.lib.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步CRM客户数据.
 */
public class SyncCrmDataService extends IntentService {

    private static final String ACTION_SYNC_CRM_DATA = "com.obsaren.energon.syncCrmData";

    private static final String EXTRA_USER_ID = "com.obsaren.energon.userid";
    /**
     * Static, so every instance of this service shares it; it formats in the device's default time
     * zone.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public SyncCrmDataService() {
        super("Sync Crm Data Service");
    }

    /**
     * 同步crm数据.
     *
     * @param context the context
     * @param userId  the user id
     */
    public static void syncCrmData(Context context, String userId) {
        Intent intent = new Intent(context, SyncCrmDataService.class);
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
                // The preference key is the cached user id followed by a fixed suffix, so each
                // account keeps its own cursor.
                final String lastSyncDateTime = (String) PrefsUtil2.getValue(SyncCrmDataService.this, MyApplication.getInstance().getCachedUserId() + "lastSyncCrmDataTime", "1970-01-01 00:00:00");
                // Taken before the request, so a change made while the reply is on its way is
                // fetched again by the next sync.
                final String syncDateTime = sdf.format(new Date());
                String body = CrmRequests.getInstance().loadCrmData(userId,lastSyncDateTime);
                // A null or empty reply returns at once and leaves the cursor as it was, so the
                // next sync asks for the same range.
                if (TextUtils.isEmpty(body)) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(body);
                    boolean isSuccess = json.optBoolean("IsSuccess");
                    int resultCode = json.optInt("ResultCode");
                    // IsSuccess must be true and ResultCode 0; optInt reads a missing ResultCode
                    // as 0.
                    if (isSuccess && resultCode == 0) {
                        JSONObject data = json.optJSONObject("Data");
                        // A success reply without Data still reaches the cursor update below, so
                        // its range is not asked for again.
                        if (data != null) {
                            String crmCustomerList = data.optString("CrmCustomerViewList");
                            String crmChanceList = data.optString("CrmChanceViewList");
                            String crmVipList = data.optString("CrmVipViewList");
                            // TextUtils.isEmpty skips the empty string optString returns for an
                            // absent key, so a category missing from the reply is neither saved
                            // nor broadcast.
                            if (!TextUtils.isEmpty(crmCustomerList)) {
                                List<CrmCustomerRecord> crmCustomers = JsonUtil.parseList(crmCustomerList, CrmCustomerRecord.class);
                                EnergonDao.getInstance().saveCrmCustomers(crmCustomers);
                                // Sent right after this category is saved, so a receiver may
                                // reload before the remaining lists are written.
                                sendBroadcast(new Intent("com.talvevo.customer.refresh"));
                            }
                            if (!TextUtils.isEmpty(crmChanceList)) {
                                List<CrmChanceRecord> crmChances = JsonUtil.parseList(crmChanceList, CrmChanceRecord.class);
                                EnergonDao.getInstance().saveCrmChances(crmChances);
                                sendBroadcast(new Intent("com.talvevo.opportinuty.refresh"));
                            }
                            if (!TextUtils.isEmpty(crmVipList)) {
                                List<CrmContactRecord> crmContacts = JsonUtil.parseList(crmVipList, CrmContactRecord.class);
                                EnergonDao.getInstance().saveCrmContacts(crmContacts);
                                sendBroadcast(new Intent("com.talvevo.contact.refresh"));
                            }
                        }
                    } else {
                        // A reported failure also keeps the old cursor.
                        return;
                    }
                } catch (JSONException e) {
                    // An unreadable reply leaves the cursor unchanged, like a server failure.
                    e.printStackTrace();
                    return;
                }
                // The cursor is device local time when the request was made, not a time reported
                // by the server.
                PrefsUtil2.putValue(SyncCrmDataService.this, MyApplication.getInstance().getCachedUserId() + "lastSyncCrmDataTime", syncDateTime);
            }
        }
    }
}
