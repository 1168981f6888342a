/*
 * Keeps a global table of service endpoints as mutable public static strings, all built by joining
 * path suffixes onto one host. Static initialisers run in declaration order, so each URL field
 * reads the base fields above it as they stand at class load. setHost later rebuilds the bases and
 * their dependants from a new host, and ConfigLoader overwrites a subset of them from a properties
 * file. Any code that copied a URL string earlier keeps the old value after either of these runs.
 */
package cn.obsaren.energon.global;

import com.talvevo.lib.config.AppConfig;
import com.tencent.qcloud.suixinbo.presenters.OKhttpHelper;

public class ApiConfig extends AppConfig {

    public static String liveHost = "https://api.company.example/";

    public static String devHost = "https://devapi.company.example/";

    // 修改环境时，修改
    public static String currentHost = liveHost;

    /**
     * These three bases must be declared before the URL fields that use them, because those fields
     * read them while the class is being initialised.
     */
    public static String hostBaseUrl = currentHost + "/RateLetterInterface/";

    public static String newHostUrl = currentHost + "/ApplicationInterface/";

    public static String ambApiUrl = currentHost + "/ambapi/v1/";

    /**
     * userUrl and groupUrl are built on hostBaseUrl, so they follow whatever base was in place
     * when they were last assigned.
     */
    public static String userUrl = hostBaseUrl + "User/UserHandler.ashx";

    public static String groupUrl = hostBaseUrl + "Group/GroupHandler.ashx";

    /**
     * The fields from here through videoBcUrl are built on newHostUrl.
     */
    public static String mobileLibraryUrl = newHostUrl + "Product/MobileLibrary/MobileLibraryHandler.ashx";

    public static String surveyTestUrl = newHostUrl + "Product/MobileSurveyTest/MobileSurveyTestHandler.ashx";

    public static String mobileCrmUrl = newHostUrl + "Product/MobileCrm/MobileCrmHandler.ashx";

    public static String marketActivityUrl = newHostUrl + "Product/MarketActivity/list.html";

    public static String lightAppUrl = newHostUrl + "Product/LightApp/qyy.html";

    public static String activeUrl = newHostUrl + "Product/html/active.html";

    public static String stepUrl = newHostUrl + "Product/html/step.html";

    public static String videoBcUrl = newHostUrl + "Product/VideoBc/VideoBcHandler.ashx";

    /**
     * The fields from here through appHandlerUrl are built on ambApiUrl.
     */
    public static String qixinUrl = ambApiUrl + "QixinHandler.ashx";

    public static String projectUrl = ambApiUrl + "ProjectHandler.ashx";

    public static String attendanceUrl = ambApiUrl + "AttendanceHandler.ashx";

    public static String worklogUrl = ambApiUrl + "WorklogHandler.ashx";

    public static String configUrl = ambApiUrl + "ConfigHandler.ashx";

    public static String agendaUrl = ambApiUrl + "AgendaHandler.ashx";

    public static String dataFormUrl = ambApiUrl + "DataFormHandler.ashx";

    public static String startupUrl = ambApiUrl + "/StartupHandler.ashx";

    public static String kpiUrl = ambApiUrl + "KPIHandler.ashx";

    public static String appHandlerUrl = ambApiUrl + "ApplicationHandler.ashx";

    /**
     * reportUrl is built straight from the host rather than from one of the three bases.
     */
    public static String reportUrl = currentHost + "/ambweb/report/report.html";

    public static String switchCompanyKey = "SwitchCompany";

    public static String customerIdKey = "customer_id";

    /**
     * Stays empty until ConfigLoader assigns it from the properties file.
     */
    public static String customerId = "";

    public static String spareUrlOne = "";

    public static String spareUrlTwo = "";

    public static String appName = "EMM";

    public static String spareUrlThree = "";

    public static String loginSessionIdKey = "login_session_id";

    /**
     * Holds 27 entries: "#" first, then A to Z in order.
     */
    public static String[] alphabetLetters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Times of day in HH:mm:ss form.
     */
    public static String dayStartTime = "09:30:00";
    public static String dayEndTime  = "18:00:00";

    public static class ActivityUrls {
        /**
         * These final fields take newHostUrl as it is when ActivityUrls is first used, and later
         * setHost calls do not change them.
         */
        public static final String mobileActivityUrl = newHostUrl + "Product/MarketActivity/mobile.html?type=1";
        public static final String prizeUrl = newHostUrl + "/Product/MarketActivity/prize/prize.html";
    }

    public static class FileExtensions {
        /**
         * Each extension is lowercase and starts with a dot.
         */
        public static String xlsExt = ".xls";
        public static String xlsxExt = ".xlsx";
        public static String docExt = ".doc";
        public static String docxExt = ".docx";
        public static String pptExt = ".ppt";
        public static String pptxExt = ".pptx";
        public static String pdfExt = ".pdf";
        public static String mp4Ext = ".mp4";
        public static String jpgExt = ".jpg";
        public static String jpegExt = ".jpeg";
        public static String bmpExt = ".bmp";
        public static String pngExt = ".png";
    }

    public static void setHost(String url) {

        // Keeps the HTTP helper's root in step with the URLs held here.
        OKhttpHelper.getInstance().LIVE_ROOT = url;

        ApiConfig.hostBaseUrl = url + "/RateLetterInterface/";
        ApiConfig.newHostUrl = url + "/ApplicationInterface/";
        ApiConfig.ambApiUrl = url + "/ambapi/v1/";

        // The dependent fields must come after the three base assignments, or they would be built
        // from the old bases.
        ApiConfig.userUrl = hostBaseUrl + "User/UserHandler.ashx";
        ApiConfig.groupUrl = hostBaseUrl + "Group/GroupHandler.ashx";
        ApiConfig.mobileLibraryUrl = newHostUrl + "Product/MobileLibrary/MobileLibraryHandler.ashx";
        ApiConfig.surveyTestUrl = newHostUrl + "Product/MobileSurveyTest/MobileSurveyTestHandler.ashx";
        ApiConfig.mobileCrmUrl = newHostUrl + "Product/MobileCrm/MobileCrmHandler.ashx";

        ApiConfig.marketActivityUrl = newHostUrl+"Product/MarketActivity/list.html";
        ApiConfig.lightAppUrl = newHostUrl+"Product/LightApp/qyy.html";
        ApiConfig.activeUrl = newHostUrl + "Product/html/active.html";
        ApiConfig.stepUrl = newHostUrl + "Product/html/step.html";
        ApiConfig.videoBcUrl = newHostUrl + "Product/VideoBc/VideoBcHandler.ashx";

        ApiConfig.qixinUrl = ambApiUrl + "QixinHandler.ashx";
        ApiConfig.projectUrl = ambApiUrl + "ProjectHandler.ashx";
        ApiConfig.attendanceUrl = ambApiUrl + "AttendanceHandler.ashx";
        ApiConfig.worklogUrl = ambApiUrl + "WorklogHandler.ashx";
        ApiConfig.configUrl = ambApiUrl + "ConfigHandler.ashx";
        ApiConfig.agendaUrl = ambApiUrl + "AgendaHandler.ashx";
        ApiConfig.dataFormUrl = ambApiUrl + "DataFormHandler.ashx";
        ApiConfig.startupUrl = ambApiUrl + "/StartupHandler.ashx";
        ApiConfig.kpiUrl = ambApiUrl + "KPIHandler.ashx";
        ApiConfig.appHandlerUrl = ambApiUrl + "ApplicationHandler.ashx";

        // Like its initialiser, this is built from the host directly.
        ApiConfig.reportUrl = url + "/ambweb/report/report.html";
    }


}
