/*
 * Pulls changed approval applications for one user from the server and stores them locally as flat
 * ApplicationDao rows. Callers start it through syncApplication, which packs the user id and an
 * optional since-time into an intent. onHandleIntent runs on the IntentService worker thread. It
 * takes a missing since-time from the newest stored row, asks ApplicationApi for changes and
 * parses the seven per-type lists in the Data object. It saves all converted rows in one
 * saveApplications call. generateApplicationDao flattens each typed application into a row with
 * flags relative to the user, a type code and a short description, and a refresh broadcast follows
 * each attempt.
 */
package cn.obsaren.energon.serv;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import cn.obsaren.energon.api.ApplicationApi;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.application.Application;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.application.ApplicationReviewer;
import cn.obsaren.energon.model.application.BusinessApplication;
import cn.obsaren.energon.model.application.ExpenseApplication;
import cn.obsaren.energon.model.application.FillClockApplication;
import cn.obsaren.energon.model.application.LoanApplication;
import cn.obsaren.energon.model.application.OtherApplication;
import cn.obsaren.energon.model.application.OvertimeApplication;
import cn.obsaren.energon.model.application.VacationApplication;

import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步审核.
 */
public class SyncApplicationService extends IntentService {
    /**
     * Only intents with this action are processed; any other action goes straight to the final
     * refresh broadcast.
     */
    private static final String ACTION_SYNC_APPLICATION2 = "com.obsaren.energon.syncApplication";

    private static final String EXTRA_USER_ID = "com.obsaren.energon.userid";
    private static final String EXTRA_LAST_UPDATE_TIME = "com.obsaren.energon.lastUpdateTime";

    public SyncApplicationService() {
        super("Sync Application Service");
    }

    /**
     * 同步application.
     *
     * @param context the context
     * @param userId  the user id(current user).
     */
    public static void syncApplication(Context context, String userId) {
        // Passing null makes onHandleIntent derive the since-time from local data.
        syncApplication(context, userId, null);
    }

    /**
     * 同步application.
     *
     * @param context       the context
     * @param userId        the user id
     * @param lastSyncTime  the last update time(null if need check automatically).
     */
    public static void syncApplication(Context context, String userId, String lastSyncTime) {
        Intent intent = new Intent(context, SyncApplicationService.class);
        intent.setAction(ACTION_SYNC_APPLICATION2);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_LAST_UPDATE_TIME, lastSyncTime);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC_APPLICATION2.equals(action)) {
                final String userId = intent.getStringExtra(EXTRA_USER_ID);
                String lastUpdateTime = intent.getStringExtra(EXTRA_LAST_UPDATE_TIME);
                // 从本地获取更新时间
                if (lastUpdateTime == null) {
                    // Only an explicit null triggers the lookup; an empty string is sent to the
                    // server as given.
                    lastUpdateTime = getRecentApplicationSyncTime();
                }
                String body = ApplicationApi.getInstance().commonSync(userId, lastUpdateTime);
                // A null reply sends the refresh broadcast and returns without touching local
                // data.
                if (body == null) {
                    sendRefreshMessage();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    boolean isSuccess = json.optBoolean("IsSuccess");
                    int resultCode = json.optInt("ResultCode");
                    // Both conditions are required; through optBoolean and optInt a missing
                    // IsSuccess reads as false and a missing ResultCode as 0.
                    if (isSuccess && resultCode == 0) {
                        JSONObject data = json.optJSONObject("Data");
                        // A success reply without a Data object saves nothing but still reaches
                        // the final broadcast.
                        if (data != null) {
                            // optString yields an empty string for an absent key, so the isEmpty
                            // checks below skip any type the server left out.
                            String vacationList = data.optString("VacationList");
                            String tripList = data.optString("TripList");
                            String expenseList = data.optString("ExpenseList");
                            String loanList = data.optString("LoanList");
                            String overtimeList = data.optString("OvertimeList");
                            String replaceList = data.optString("ReplaceList");
                            String otherList = data.optString("OtherList");

                            // Rows of all seven types are gathered first so they are written in a
                            // single call, in the order of the checks below.
                            List<ApplicationDao> applicationDaoList = new ArrayList<>();
                            if(!vacationList.isEmpty()) {
                                List<VacationApplication> vacationApplicationList = JsonUtil.parseList(vacationList, VacationApplication.class);
                                for(VacationApplication application : vacationApplicationList) {
                                    applicationDaoList.add(generateApplicationDao(application, userId));
                                }
                            }
                            if(!tripList.isEmpty()) {
                                List<BusinessApplication> businessApplicationList = JsonUtil.parseList(tripList, BusinessApplication.class);
                                for(BusinessApplication application : businessApplicationList) {
                                    applicationDaoList.add(generateApplicationDao(application, userId));
                                }
                            }
                            if(!expenseList.isEmpty()) {
                                List<ExpenseApplication> expenseApplicationList = JsonUtil.parseList(expenseList, ExpenseApplication.class);
                                for(ExpenseApplication application : expenseApplicationList) {
                                    applicationDaoList.add(generateApplicationDao(application, userId));
                                }
                            }
                            if(!loanList.isEmpty()) {
                                List<LoanApplication> loanApplicationList = JsonUtil.parseList(loanList, LoanApplication.class);
                                for(LoanApplication application : loanApplicationList) {
                                    applicationDaoList.add(generateApplicationDao(application, userId));
                                }
                            }
                            if(!overtimeList.isEmpty()) {
                                List<OvertimeApplication> overtimeApplicationList = JsonUtil.parseList(overtimeList, OvertimeApplication.class);
                                for(OvertimeApplication application : overtimeApplicationList) {
                                    applicationDaoList.add(generateApplicationDao(application, userId));
                                }
                            }
                            if(!replaceList.isEmpty()) {
                                List<FillClockApplication> replaceApplicationList = JsonUtil.parseList(replaceList, FillClockApplication.class);
                                for(FillClockApplication application : replaceApplicationList) {
                                    applicationDaoList.add(generateApplicationDao(application, userId));
                                }
                            }
                            if(!otherList.isEmpty()) {
                                List<OtherApplication> otherApplicationList = JsonUtil.parseList(otherList, OtherApplication.class);
                                for(OtherApplication application : otherApplicationList) {
                                    applicationDaoList.add(generateApplicationDao(application, userId));
                                }
                            }

                            // An empty batch skips the database call.
                            if(!applicationDaoList.isEmpty()) {
                                EnergonDao.getInstance().saveApplications(applicationDaoList);
                            }
                        }
                    } else {
                        sendRefreshMessage();
                        return;
                    }
                } catch (JSONException e) {
                    sendRefreshMessage();
                    e.printStackTrace();
                }
            }
        }

        // Reached after a saved batch, after a success reply without Data, for a non-matching
        // action or for a null intent.
        sendRefreshMessage();
    }

    /**
     * 发送刷新消息.
     */
    private void sendRefreshMessage(){
        // The broadcast carries no extras; receivers learn only that a sync attempt ended.
        Intent intent2 = new Intent("com.talvevo.audit.refresh");
        sendBroadcast(intent2);
    }

    /**
     * Maps one typed application to a row for the given user. Reviewers with auditor type 1 are
     * submit reviewers and any other type counts as a copy recipient. The row is flagged
     * submit-to-me or copy-to-me when the user appears in that group, and my-submitting when the
     * user is the proposer. The whole object is kept as JSON, and the concrete class picks the
     * type code 1 to 7 and the source of the description.
     */
    private ApplicationDao generateApplicationDao(Application application, final String userId) {
        ApplicationDao applicationDao = new ApplicationDao();
        applicationDao.setId(application.getApplicationId());
        applicationDao.setProposer(application.getProposer());
        applicationDao.setProposeDate(application.getProposeDate());
        applicationDao.setState(application.getAuditResult());

        List<ApplicationReviewer> submitReviewerList = new ArrayList<>();
        List<ApplicationReviewer> copyReviewerList = new ArrayList<>();
        // Each reviewer lands in exactly one of the two lists.
        for(ApplicationReviewer applicationReviewer : application.getReviewerList()) {
            if(applicationReviewer.getAuditorType() == 1) {
                // 提交.
                submitReviewerList.add(applicationReviewer);
            } else {
                // 抄送.
                copyReviewerList.add(applicationReviewer);
            }
        }

        // 是否抄送给当前用户 & 是否需当前用户审批.
        for(ApplicationReviewer r : submitReviewerList) {
            // The loop stops at the first match; later entries for the same user change nothing.
            if(r.getUserId().equals(userId)) {
                applicationDao.setSubmitToMe(true);
                break;
            }
        }
        for(ApplicationReviewer r : copyReviewerList) {
            if(r.getUserId().equals(userId)) {
                applicationDao.setCopyToMe(true);
                break;
            }
        }
        // 是否是当前用户发起.
        if(application.getProposer().equals(userId)) {
            applicationDao.setMySubmitting(true);
        }

        // Only the value 1 marks the row deleted; 0 or any other value leaves it live.
        applicationDao.setDelete(application.getIsDelete() == 1);
        applicationDao.setLastUpdateTime(application.getLastUpdateTime());
        // The whole typed object is serialized so its type-specific fields survive in the flat
        // row.
        applicationDao.setBodyJson(JsonUtil.toJson(application));

        // The chain covers the seven classes parsed in onHandleIntent; an Application of any other
        // class would get no type or description.
        if(application instanceof VacationApplication) {
            // 请假.
            applicationDao.setType(1);
            applicationDao.setDescription(((VacationApplication) application).getReason());
        } else if(application instanceof BusinessApplication) {
            // 出差.
            applicationDao.setType(2);
            // The description comes from the first record only; an empty record list leaves it
            // unset.
            if (!((BusinessApplication) application).getRecordList().isEmpty()) {
                applicationDao.setDescription(((BusinessApplication.SubItem) ((BusinessApplication) application).getRecordList().get(0)).getReason());
            }
        } else if(application instanceof ExpenseApplication) {
            // 报销.
            applicationDao.setType(3);
            // Expense and overtime rows take the reason of their first item in the same way as
            // trip rows.
            if (!((ExpenseApplication) application).getItemList().isEmpty()) {
                applicationDao.setDescription(((ExpenseApplication.SubItem) ((ExpenseApplication) application).getItemList().get(0)).getReason());
            }
        } else if(application instanceof LoanApplication) {
            // 借款.
            applicationDao.setType(4);
            applicationDao.setDescription(((LoanApplication) application).getReason());
        } else if(application instanceof OvertimeApplication) {
            // 加班.
            applicationDao.setType(5);
            if (!((OvertimeApplication) application).getRecordList().isEmpty()) {
                applicationDao.setDescription(((OvertimeApplication.SubItem) ((OvertimeApplication) application).getRecordList().get(0)).getReason());
            }
        } else if(application instanceof FillClockApplication) {
            // 补签.
            applicationDao.setType(6);
            applicationDao.setDescription(((FillClockApplication) application).getReason());
        } else if(application instanceof OtherApplication) {
            // 其他申请.
            applicationDao.setType(7);
            applicationDao.setDescription(((OtherApplication) application).getReason());
        }

        return applicationDao;
    }

    /**
     * 获取最新的一条application的更新时间.
     *
     * @return 最新的更新时间, 格式为yyyy-MM-dd HH:mm:ss.
     */
    private String getRecentApplicationSyncTime() {
        try {
            ApplicationDao applicationDao = MyApplication.getInstance().getDbUtils().findFirst(
                    Selector.from(ApplicationDao.class).orderBy("lastUpdateTime", true));
            if (applicationDao != null) {
                if(StringUtils.isBlank(applicationDao.getLastUpdateTime())) {
                    return "1970-01-01 00:00:00";
                } else {
                    // Server times may use a T separator and carry fractional seconds. Replacing
                    // the T and keeping the first 19 characters gives the plain form: a value
                    // ending T08:15:30.123 becomes one ending 08:15:30.
                    String applicationSyncTime = applicationDao.getLastUpdateTime().replace("T", " ");
                    if (applicationSyncTime.length() > 19) {
                        applicationSyncTime = applicationSyncTime.substring(0, 19);
                    }
                    return applicationSyncTime;
                }
            }
        } catch (Exception ex) {
           ex.printStackTrace();
        }
        return "1970-01-01 00:00:00";
    }
}
