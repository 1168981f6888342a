/*
 * Wraps the attendance service at ApiConfig.attendanceUrl: creating and querying regular
 * attendance records, and creating and querying field ("out") attendance records. Regular records
 * are copied field by field into a map, while field records are passed as whole objects. The query
 * methods build flat maps of ids, dates and paging values and use GET. The create methods use
 * POST. One shared instance comes from getInstance.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.model.AttendanceBaseInfo;
import cn.obsaren.energon.model.attend.OutAttendanceBaseInfo;

import com.google.gson.Gson;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;

import java.util.HashMap;

/**
 * <p>考勤接口</p>
 *
 */
public class AttendanceApi extends BaseApiRequests {

    private AttendanceApi() {
    }

    private static AttendanceApi instance;

    public static AttendanceApi getInstance() {
        if (instance == null) {
            instance = new AttendanceApi();
        }
        return instance;
    }

    /**
     * 创建考勤记录
     * 
     */
    public String createAttendance(AttendanceBaseInfo attendanceBaseInfo) {
        // The AttendanceBaseInfo is copied into an explicit map instead of being sent as an
        // object. This controls which keys appear and lets optional fields be left out.
        HashMap<String, Object> attendanceBaseInfoMap = new HashMap<>();
        attendanceBaseInfoMap.put("CustomerId", attendanceBaseInfo.getCustomerId());
        attendanceBaseInfoMap.put("UserId", attendanceBaseInfo.getUserId());
        attendanceBaseInfoMap.put("RecordType", attendanceBaseInfo.getRecordType());
        attendanceBaseInfoMap.put("Latitude", attendanceBaseInfo.getLatitude());
        attendanceBaseInfoMap.put("Longitude", attendanceBaseInfo.getLongitude());
        attendanceBaseInfoMap.put("Address", attendanceBaseInfo.getAddress());
        // The four CRM fields are each added only when non-blank, so a record with no CRM link
        // carries none of these keys.
        if (!StringUtils.isBlank(attendanceBaseInfo.getCrmContactId())) {
            attendanceBaseInfoMap.put("CrmContactId", attendanceBaseInfo.getCrmContactId());
        }
        if (!StringUtils.isBlank(attendanceBaseInfo.getCrmContactName())) {
            attendanceBaseInfoMap.put("CrmContactName", attendanceBaseInfo.getCrmContactName());
        }
        if (!StringUtils.isBlank(attendanceBaseInfo.getCrmCustomerId())) {
            attendanceBaseInfoMap.put("CrmCustomerId", attendanceBaseInfo.getCrmCustomerId());
        }
        if (!StringUtils.isBlank(attendanceBaseInfo.getCrmCustomerName())) {
            attendanceBaseInfoMap.put("CrmCustomerName", attendanceBaseInfo.getCrmCustomerName());
        }
        // A null or empty image list is skipped. Otherwise the list is turned into a JSON array
        // string with Gson and stored as a string value inside the map, not as a nested list.
        if (!CollectionUtil.isEmpty(attendanceBaseInfo.getImageList())) {
            Gson gson = new Gson();
            String jsonArrayImageList = gson.toJson(attendanceBaseInfo.getImageList());
            attendanceBaseInfoMap.put("ImageList", jsonArrayImageList);
        }
        // The filled map is nested under the "AttendanceBaseInfo" key of the outer parameters.
        HashMap<String, Object> params = new HashMap<>();
        params.put("AttendanceBaseInfo", attendanceBaseInfoMap);

        return postRequest(ApiConfig.attendanceUrl, "CreateAttendance", params);
    }

    /**
     * 查询考勤记录
     * customerId userid year month
     */
    public String queryAttendance(String customerId, String userId,int year,int month) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("CustomerId",customerId);
        params.put("UserId", userId);
        params.put("Year", year);
        params.put("Month", month);

        return getRequest(ApiConfig.attendanceUrl, "QueryAttendance", params);
    }

    /**
     * 创建外勤记录
     *
     */
    public String createOutAttendance(OutAttendanceBaseInfo outAttendanceBaseInfo) {
        HashMap<String, Object> outAttendanceBaseInfoMap = new HashMap<>();
        // Unlike createAttendance, the field-attendance object is placed in the map whole, with no
        // field filtering or image conversion.
        outAttendanceBaseInfoMap.put("OutAttendanceBaseInfo", outAttendanceBaseInfo);
        return postRequest(ApiConfig.attendanceUrl, "CreateOutAttendance", outAttendanceBaseInfoMap);
    }

    /**
     * 查询外勤记录
     *
     */
    public String queryOutAttendanceByMonth(String userId, String year, String month) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("Year", year);
        params.put("Month", month);

        return getRequest(ApiConfig.attendanceUrl, "QueryOutAttendanceByMonth", params);
    }

    /**
     * 分页查询外勤记录
     *
     */
    public String queryOutAttendanceByPage(String userId, int pageIndex, int pageSize, String timeStamp) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("PageSize", pageSize);
        params.put("PageIndex",pageIndex);
        // timeStamp is forwarded as given. No blank default is applied, unlike the agenda paging
        // query.
        params.put("TimeStamp", timeStamp);

        return getRequest(ApiConfig.attendanceUrl, "QueryOutAttendanceByPage", params);
    }
}
