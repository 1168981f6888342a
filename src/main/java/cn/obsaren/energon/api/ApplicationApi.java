/*
 * Builds approval requests for seven kinds of application and sends them to
 * ApiConfig.appHandlerUrl through the inherited request helpers. The create methods share one
 * pattern: proposer and company id, then the type-specific fields, then a ReviewerList merged from
 * the auditor and notifier contacts, and an optional BindId. The follow-up actions (approve,
 * reject, revoke, add reviewer, comment, query) choose a server function name from an int type
 * code. Codes 1 to 6 map to Vacation, Trip, Expense, Loan, Overtime and Replace, and any other
 * value maps to Other.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.application.ApplicationReviewer;
import cn.obsaren.energon.model.application.BusinessApplication;
import cn.obsaren.energon.model.application.ExpenseApplication;
import cn.obsaren.energon.model.application.OvertimeApplication;

import com.talvevo.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 审批相关接口
 */
public class ApplicationApi extends BaseApiRequests {

    private ApplicationApi() {
    }
    
    private static ApplicationApi instance;

    /**
     * Lazily creates the shared instance without synchronization, the same pattern as the other
     * API classes.
     */
    public static ApplicationApi getInstance() {
        if (instance == null) {
            instance = new ApplicationApi();
        }
        return instance;
    }

    /**
     * lastUpdateTime is forwarded as given, with no blank default applied here.
     */
    public String commonSync(String userId, String lastUpdateTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("LastUpdateTime", lastUpdateTime);

        return getRequest(ApiConfig.appHandlerUrl, "CommonSync", params);
    }

    /**
     * auditorList and notifierList must be non-null because they are iterated directly. Empty
     * lists are allowed and produce an empty ReviewerList.
     */
    public String addVacation(String proposer, String beginTime, String endTime, 
        String reason, float totalHours, int vacationType, List<Contact> auditorList, List<Contact> notifierList, String bindId) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("Proposer", proposer);
        // CustomerId is never a parameter. It is always read from the application's cached company
        // id at call time.
        params.put("CustomerId", MyApplication.getInstance().getCompanyId());
        params.put("BeginTime", beginTime);
        params.put("EndTime", endTime);
        params.put("Reason", reason);
        params.put("TotalHours", totalHours);
        params.put("VacationType", vacationType);


        // Auditors are added first, with AuditorType 1, and notifiers after them, with AuditorType
        // 0, so the list order follows the two input lists. For example, two auditors and one
        // notifier give types [1, 1, 0].
        List<ApplicationReviewer> reviewerMemberList = new ArrayList<>();
        for (Contact contact : auditorList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(1);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        for (Contact contact : notifierList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(0);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        params.put("ReviewerList", reviewerMemberList);

        // BindId is left out of the map entirely when it is null or blank, rather than sent as an
        // empty value.
        if (!StringUtils.isBlank(bindId)) {
            params.put("BindId", bindId);
        }

        return postRequest(ApiConfig.appHandlerUrl, "AddVacation", params);
    }

    /**
     * recordList goes into the body unchanged as the "RecordList" value, with the same reviewer
     * and BindId handling as addVacation.
     */
    public String addTrip(String proposer, List<BusinessApplication.SubItem> recordList, List<Contact> auditorList, List<Contact> notifierList, String bindId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Proposer", proposer);
        params.put("CustomerId", MyApplication.getInstance().getCompanyId());
        params.put("RecordList", recordList);

        List<ApplicationReviewer> reviewerMemberList = new ArrayList<>();
        for (Contact contact : auditorList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(1);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        for (Contact contact : notifierList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(0);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        params.put("ReviewerList", reviewerMemberList);

        if (!StringUtils.isBlank(bindId)) {
            params.put("BindId", bindId);
        }


        return postRequest(ApiConfig.appHandlerUrl, "AddTrip", params);
    }

    /**
     * Expense items go under "ItemList" rather than "RecordList". Reviewer and BindId handling
     * match the other create methods.
     */
    public String addExpense(String proposer, List<ExpenseApplication.SubItem> itemList, List<Contact> auditorList, List<Contact> notifierList, String bindId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Proposer", proposer);
        params.put("CustomerId", MyApplication.getInstance().getCompanyId());
        params.put("ItemList", itemList);

        List<ApplicationReviewer> reviewerMemberList = new ArrayList<>();
        for (Contact contact : auditorList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(1);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        for (Contact contact : notifierList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(0);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        params.put("ReviewerList", reviewerMemberList);

        if (!StringUtils.isBlank(bindId)) {
            params.put("BindId", bindId);
        }

        return postRequest(ApiConfig.appHandlerUrl, "AddExpense", params);
    }

    /**
     * money is sent as a float. loanDay and repayDay are sent as the caller's strings with no
     * parsing or checking here.
     */
    public String addLoan(String proposer, float money, String loanDay, String repayDay, 
        String reason, List<Contact> auditorList, List<Contact> notifierList, String project, String product, String bindId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Proposer", proposer);
        params.put("CustomerId", MyApplication.getInstance().getCompanyId());
        params.put("Money", money);
        params.put("LoanDay", loanDay);
        params.put("RepayDay", repayDay);
        params.put("Reason", reason);

        List<ApplicationReviewer> reviewerMemberList = new ArrayList<>();
        for (Contact contact : auditorList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(1);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        for (Contact contact : notifierList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(0);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        params.put("ReviewerList", reviewerMemberList);

        // Project and Product are each included only when non-blank, just like BindId.
        if (!StringUtils.isBlank(project)) {
            params.put("Project", project);
        }
        if (!StringUtils.isBlank(product)) {
            params.put("Product", product);
        }
        if (!StringUtils.isBlank(bindId)) {
            params.put("BindId", bindId);
        }

        return postRequest(ApiConfig.appHandlerUrl, "AddLoan", params);
    }

    /**
     * Uses the same "RecordList" key as addTrip, but with overtime sub-items and the "AddOvertime"
     * function.
     */
    public String addOvertime(String proposer, List<OvertimeApplication.SubItem> recordList, List<Contact> auditorList, List<Contact> notifierList, String bindId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Proposer", proposer);
        params.put("CustomerId", MyApplication.getInstance().getCompanyId());
        params.put("RecordList", recordList);

        List<ApplicationReviewer> reviewerMemberList = new ArrayList<>();
        for (Contact contact : auditorList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(1);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        for (Contact contact : notifierList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(0);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        params.put("ReviewerList", reviewerMemberList);

        if (!StringUtils.isBlank(bindId)) {
            params.put("BindId", bindId);
        }

        return postRequest(ApiConfig.appHandlerUrl, "AddOvertime", params);
    }

    /**
     * attendanceType is passed through as an int without validation.
     */
    public String addReplace(String proposer, String attendanceTime, int attendanceType, String reason, List<Contact> auditorList, List<Contact> notifierList, String bindId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Proposer", proposer);
        params.put("CustomerId", MyApplication.getInstance().getCompanyId());
        params.put("AttendanceTime", attendanceTime);
        params.put("AttendanceType", attendanceType);
        params.put("Reason", reason);

        List<ApplicationReviewer> reviewerMemberList = new ArrayList<>();
        for (Contact contact : auditorList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(1);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        for (Contact contact : notifierList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(0);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        params.put("ReviewerList", reviewerMemberList);

        if (!StringUtils.isBlank(bindId)) {
            params.put("BindId", bindId);
        }

        return postRequest(ApiConfig.appHandlerUrl, "AddReplace", params);
    }

    /**
     * The minimal create call carries only a reason, plus the common proposer, company and
     * reviewer fields.
     */
    public String addOther(String proposer, String reason, List<Contact> auditorList, List<Contact> notifierList, String bindId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Proposer", proposer);
        params.put("CustomerId", MyApplication.getInstance().getCompanyId());
        params.put("Reason", reason);

        List<ApplicationReviewer> reviewerMemberList = new ArrayList<>();
        for (Contact contact : auditorList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(1);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        for (Contact contact : notifierList) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setAuditorType(0);
            reviewer.setUserId(contact.getUser_id());
            reviewerMemberList.add(reviewer);
        }
        params.put("ReviewerList", reviewerMemberList);

        if (!StringUtils.isBlank(bindId)) {
            params.put("BindId", bindId);
        }

        return postRequest(ApiConfig.appHandlerUrl, "AddOther", params);
    }

    /**
     * Approval and rejection share the same function names and differ only in the AuditResult
     * value: 1 here and 2 in reject.
     */
    public String approve(String ApplicationId, String auditMessage, String auditor, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ApplicationId", ApplicationId);
        params.put("AuditResult", 1);
        params.put("AuditMessage", auditMessage);
        params.put("Auditor", auditor);

        // The nested conditional maps the type code to a function name. For example, type 3 gives
        // "AuditForExpense", while type 0 or 9 falls through every test to "AuditForOther".
        String function = type == 1 ? "AuditForVacation" : (type == 2 ? "AuditForTrip" : (type == 3 ? "AuditForExpense" : (type == 4 ? "AuditForLoan" : (type == 5 ? "AuditForOvertime" : (type == 6 ? "AuditForReplace" : "AuditForOther")))));
        return postRequest(ApiConfig.appHandlerUrl, function, params);
    }

    public String reject(String ApplicationId, String auditMessage, String auditor, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ApplicationId", ApplicationId);
        // An AuditResult of 2 marks a rejection. Everything else matches approve.
        params.put("AuditResult", 2);
        params.put("AuditMessage", auditMessage);
        params.put("Auditor", auditor);
        
        String function = type == 1 ? "AuditForVacation" : (type == 2 ? "AuditForTrip" : (type == 3 ? "AuditForExpense" : (type == 4 ? "AuditForLoan" : (type == 5 ? "AuditForOvertime" : (type == 6 ? "AuditForReplace" : "AuditForOther")))));
        return postRequest(ApiConfig.appHandlerUrl, function, params);
    }

    public String revoke(String ApplicationId, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ApplicationId", ApplicationId);

        // Uses the same code-to-name mapping with the "RevokeFor" prefix. Only the application id
        // is sent.
        String function = type == 1 ? "RevokeForVacation" : (type == 2 ? "RevokeForTrip" : (type == 3 ? "RevokeForExpense" : (type == 4 ? "RevokeForLoan" : (type == 5 ? "RevokeForOvertime" : (type == 6 ? "RevokeForReplace" : "RevokeForOther")))));
        return postRequest(ApiConfig.appHandlerUrl, function, params);
    }

    public String addReviewer(String ApplicationId, String proposer, String userId, String createBy, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ApplicationId", ApplicationId);
        params.put("Proposer", proposer);
        // AuditorType is fixed at 1, so a reviewer added here always goes in as an auditor, never
        // as a notifier.
        params.put("AuditorType", 1);
        params.put("UserId", userId);
        params.put("CreateBy", createBy);

        String function = type == 1 ? "AddReviewerForVacation" : (type == 2 ? "AddReviewerForTrip" : (type == 3 ? "AddReviewerForExpense" : (type == 4 ? "AddReviewerForLoan" : (type == 5 ? "AddReviewerForOvertime" : (type == 6 ? "AddReviewerForReplace" : "AddReviewerForOther")))));
        return postRequest(ApiConfig.appHandlerUrl, function, params);
    }

    public String addComment(String ApplicationId, String content, String userId, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ApplicationId", ApplicationId);
        params.put("Content", content);
        params.put("UserId", userId);

        // Same type mapping with the "CommentFor" prefix. The comment body goes under "Content".
        String function = type == 1 ? "CommentForVacation" : (type == 2 ? "CommentForTrip" : (type == 3 ? "CommentForExpense" : (type == 4 ? "CommentForLoan" : (type == 5 ? "CommentForOvertime" : (type == 6 ? "CommentForReplace" : "CommentForOther")))));
        return postRequest(ApiConfig.appHandlerUrl, function, params);
    }

    public String queryApplication(String ApplicationId, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ApplicationId", ApplicationId);

        // This is the only follow-up action sent with getRequest. The others all POST.
        String function = type == 1 ? "QueryVacation" : (type == 2 ? "QueryTrip" : (type == 3 ? "QueryExpense" : (type == 4 ? "QueryLoan" : (type == 5 ? "QueryOvertime" : (type == 6 ? "QueryReplace" : "QueryOther")))));
        return getRequest(ApiConfig.appHandlerUrl, function, params);
    }
}
