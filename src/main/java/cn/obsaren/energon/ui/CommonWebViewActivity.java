/*
 * Shows a web page in a screen with a header bar, in one of two modes taken from the launching
 * intent: a plain page at the given url, or a light-app page whose url is built from a group id
 * and which can have a template bound to it. initView relies on initPageData having already filled
 * url, type and the template fields; it sets up the WebView, puts a session cookie in place for
 * the target host and then loads the page. The WebViewClient catches every navigation and turns
 * some URLs into app actions: opening a contact, queueing a download, closing the screen, or
 * capturing form ids for attachments. Network actions go through the NetTask contract: startThread
 * passes a WHAT_ code to run, and its string result comes back to handleAction as msg.obj, with
 * the same code in msg.what. mErrorCode drives netStatus, which shows either the WebView or the
 * empty view.
 */
package cn.obsaren.energon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.DownloadFileEntity;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.TemplateResult;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.ui.addressbook.DetailContactActivity;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.crm.OptionActivity;
import cn.obsaren.energon.ui.myfile.FilesActivity;
import cn.obsaren.energon.ui.user.MySelfActivity;
import cn.obsaren.energon.view.MessageDialog;
import cn.obsaren.energon.widget.easemobichat.video.util.BackgroundTask;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.QixinLog;
import com.talvevo.lib.util.SessionCookies;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebViewActivity extends BaseActivity implements View.OnClickListener, NetTask {
    private static final String TAG = CommonWebViewActivity.class.getName();

    /**
     * Values of the intent's "type" extra; TYPE_QYY turns on template binding and the light-app
     * url.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_QYY = 1;

    /**
     * The same codes are used by run to pick a request and by handleAction to pick how the result
     * is handled.
     */
    private static final int WHAT_QUERY_QYY_TEMPLATE = 0;
    private static final int WHAT_BIND_QYY_TEMPLATE = 1;
    private static final int WHAT_BIND_ATTACHMENT_TO_QYY = 2;
    private static final int WHAT_UNBIND_QYY_TEMPLATE = 3;
    /**
     * Request codes for the two screens started for a result, matched in onActivityResult.
     */
    public static final int REQUEST_OPTION = 0;
    public static final int REQUEST_SELECT_FILE = 1;

    @ViewInject(R.id.head_title)
    private TextView mTitle;
    @ViewInject(R.id.head_right_btn)
    private TextView mRight;
    @ViewInject(R.id.head_add_btn)
    private ImageView mAdd;
    @ViewInject(R.id.common_webview_webview)
    private WebView mWebView;
    @ViewInject(R.id.head_left_btn)
    private ImageView mBack;

    @ViewInject(R.id.tv_emptyView)
    private TextView mEmptyView;

    /**
     * Read from the intent, with TYPE_DEFAULT when the extra is missing; it decides the header
     * setup, the first load and how back behaves.
     */
    private int type;

    private String title;

    private String url;

    /**
     * Id of the bound template. A blank value means none is bound, so the right button offers
     * binding; otherwise it offers unbinding.
     */
    private String qyyTempId;

    private String groupId;

    /**
     * Template chosen in OptionActivity. It is sent with the bind request and copied into
     * qyyTempId only when the bind succeeds.
     */
    private String selQyyTempId;

    /**
     * Last WebView error code. 0 keeps the page visible; any other value makes netStatus show the
     * empty view instead.
     */
    private int mErrorCode;

    /**
     * Template options kept after the first query, so later selections reuse them without another
     * request.
     */
    private ArrayList<Object> mQyyTemplateOptions;

    /**
     * Parsed from a dfid URL in shouldOverrideUrlLoading and sent with the attachment request in
     * run.
     */
    private String dataFormId;

    private String attachType;

    /**
     * File picked in FilesActivity. It is uploaded first, and the same object is passed to
     * createAttachment afterwards.
     */
    private File attachFile;

    /**
     * FileId from the upload response; optString yields "" when the key is missing.
     */
    private String attachFileId;

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_common_webview;
    }

    @Override
    protected void initData() {
        initPageData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        super.initView();
        mTitle.setText("管理通");
        // Runs after the default title is set, so in QYY mode its own title replaces it.
        initPageHead();

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setDomStorageEnabled(true);

        // Each load goes to the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // url must already be set here, so the cookie exists before the first loadUrl below.
        syncCookie(url);

        mWebView.setWebViewClient(new WebViewClient() {
            // Returns true on every path, so the WebView never navigates by itself; pages that
            // should open are loaded with view.loadUrl, sometimes after the url is rewritten. If
            // an exception is thrown it is printed and the navigation is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Adds the user and customer ids, for example "…/reg.html" becomes
                    // "…/reg.html?UserID=u&CustomerID=c".
                    if (url.contains("reg.html")) {
                        url = url + "?UserID=" + MyApplication.getInstance().getUserInfo().getUserID() + "&CustomerID=" + CoreApp.getInstance().getLoginCustomerID();
                    }

                    if (url.contains("AppUserID")) {
                        // Takes the text after the last '?' and keeps what follows the first '=';
                        // "…?AppUserID=42" gives "42". Such URLs are never loaded, and an unknown
                        // contact leads to nothing.
                        String uid = url.substring(url.lastIndexOf("?") + 1).split("=")[1];
                        Contact contact = MyApplication.getInstance().findContact(uid);
                        Bundle bundle = new Bundle();
                        if (contact != null) {
                            UserInfo userInfo = MyApplication.getInstance().getUserInfo();
                            // The signed-in user's own entry opens their profile; anyone else
                            // opens the contact detail screen.
                            if (userInfo != null && contact.getUser_id().equalsIgnoreCase(userInfo.getUserID())) {
                                bundle.putSerializable("userInfo", userInfo);
                                UiHelper.startActivityWithBundle(mActivity, MySelfActivity.class, bundle);
                            } else {
                                bundle.putSerializable("contact", contact);
                                UiHelper.startActivityWithBundle(mActivity, DetailContactActivity.class, bundle);
                            }
                        }
                    } else {
                        if (url.endsWith("closeHelp")) {
                            terminate(view);
                        } else if (url.contains("qyy.html")) {
                            mRight.setVisibility(View.VISIBLE);
                            mAdd.setVisibility(View.GONE);
                        } else if (url.contains("dfid")) {
                            mRight.setVisibility(View.GONE);
                            mAdd.setVisibility(View.VISIBLE);
                            int dfidIndex = url.indexOf("?dfid=");
                            int typeIndex = url.indexOf("&type=");
                            int titleIndex = url.indexOf("&title=");
                            dataFormId = url.substring(dfidIndex + 6, typeIndex);
                            attachType = url.substring(typeIndex + 6, titleIndex);
                        } else if (url.contains("vfid")) {
                            int vfidIndex = url.indexOf("?vfid=");
                            int vfnameIndex = url.indexOf("&vfname=");
                            int vfextIndex = url.indexOf("&vfext=");
                            String fileId = url.substring(vfidIndex + 6, vfnameIndex);
                            String fileName = url.substring(vfnameIndex + 8, vfextIndex);
                            DownloadFileEntity downloadFileEntity = new DownloadFileEntity();
                            downloadFileEntity.setUrl(FileRequest.getInstance().buildFileUrl(fileId));
                            MyApplication.getInstance().queueDownload(fileName, downloadFileEntity);
                            return true;
                        }
                        // Clears any earlier error so the WebView shows again before the new load;
                        // a failed load sets it again in onReceivedError.
                        mErrorCode = 0;
                        netStatus();
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                QixinLog.error(TAG, "=======onPageStarted===========");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                QixinLog.error(TAG, "=======onPageFinished===========");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Storing the code before netStatus swaps the page for the empty view.
                mErrorCode = errorCode;
                netStatus();
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Reject pages whose certificate cannot be verified
                handler.cancel();
            }
        });
        // In QYY mode nothing loads until a template is bound. Until then the empty view set in
        // initPageHead stays, and a successful bind in handleAction does the load.
        switch (type) {
            case TYPE_QYY:
                if (!StringUtils.isBlank(qyyTempId)) {
                    try {
                        mWebView.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                mWebView.loadUrl(url);
                // Tapping the empty view clears the error, shows the WebView and loads the
                // starting url again.
                mEmptyView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        switch (type) {
                            case TYPE_QYY:

                                break;
                            default:
                                mErrorCode = 0;
                                netStatus();
                                if (!StringUtils.isBlank(url)) {
                                    mWebView.loadUrl(url);
                                }
                        }
                    }
                });
                break;
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String displayTitle = title;
                if (StringUtils.isBlank(title)) {
                    displayTitle = "网页";
                }
                mTitle.setText(displayTitle);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                terminate(null);
            }
        }
        return false;
    }

    @OnClick(R.id.head_left_btn)
    public void back(View v) {
        switch (type) {
            case TYPE_QYY:
                terminate(v);
                break;
            default:
                if (mWebView.canGoBack())
                    mWebView.goBack();
                else
                    terminate(v);
        }
    }

    @OnClick(R.id.head_add_btn)
    public void add(View v) {
        Intent intent = new Intent(this, FilesActivity.class);
        intent.putExtra("targetType", FilesActivity.TargetType.QYY);
        startActivityForResult(intent, REQUEST_SELECT_FILE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_right_btn:
                setBtnRightClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_FILE:
                    attachFile = (File) data.getSerializableExtra("file");
                    uploadFile(attachFile);
                    break;
                case REQUEST_OPTION:
                    Option option = (Option) data.getSerializableExtra("option");
                    if (option != null) {
                        selQyyTempId = option.getTextValue();
                        startThread(this, WHAT_BIND_QYY_TEMPLATE, true);
                    }
                    break;
            }
        }
    }

    /**
     * Shows a progress dialog, uploads in doInBackground, then reads FileId from the JSON reply
     * and starts the attachment request. If the reply cannot be parsed, the error is printed and
     * no attachment is made.
     */
    private void uploadFile(File selectedFile) {
        new BackgroundTask<File, Void, String>() {
            @Override
            protected void onPreExecute() {
                UiHelper.showDialog(CommonWebViewActivity.this, "", "正在上传...", false);
            }

            @Override
            protected String doInBackground(File... params) {
                return FileRequest.getInstance().uploadFile(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                UiHelper.dismissDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    attachFileId = obj.optString("FileId");
                    startThread(CommonWebViewActivity.this, WHAT_BIND_ATTACHMENT_TO_QYY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(selectedFile);
    }

    @Override
    public String run(int action) {
        String result = null;
        switch (action) {
            case WHAT_BIND_QYY_TEMPLATE:
                result = ImGroupRequests.getInstance().bindDataForm(groupId, CoreApp.getInstance().getLoginCustomerID(), selQyyTempId);
                break;
            case WHAT_QUERY_QYY_TEMPLATE:
                result = ImGroupRequests.getInstance().getTemplateByCustomerId(CoreApp.getInstance().getLoginCustomerID());
                break;
            case WHAT_BIND_ATTACHMENT_TO_QYY:
                result = ImGroupRequests.getInstance().createAttachment(attachFile, attachType, MyApplication.getInstance().getUserInfo().getUserID(),
                        MyApplication.getInstance().getCustomerID(), dataFormId, attachFileId);
                break;
            case WHAT_UNBIND_QYY_TEMPLATE:
                result = ImGroupRequests.getInstance().unbindDataForm(groupId);
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // The dialog is dismissed before any branch, so it closes whatever the result is.
        UiHelper.dismissDialog();
        String result = (String) msg.obj;

        switch (msg.what) {
            case WHAT_BIND_QYY_TEMPLATE:
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing IsSuccess key throws, and the catch below treats that like a
                    // silent failure.
                    if (json.getBoolean("IsSuccess")) {
                        // Builds the same url as initPageData, marks the chosen template as bound,
                        // hides the empty view and loads the light-app page.
                        url = ApiConfig.lightAppUrl + "?bid=" + groupId;
                        qyyTempId = selQyyTempId;
                        mRight.setText("解绑模板");
                        mEmptyView.setVisibility(View.GONE);
                        mWebView.loadUrl(url);
                    } else {
                        UiHelper.showToast(this, "绑定失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WHAT_UNBIND_QYY_TEMPLATE:
                // The response is not checked. The template is treated as unbound, so the next tap
                // on the right button starts selection again.
                mWebView.reload();
                qyyTempId = "";
                mRight.setText("绑定模板");
                break;
            case WHAT_QUERY_QYY_TEMPLATE:
                try {
                    // Expects Data.TemplateList. Each item becomes an option with TemplateId as
                    // its value and Name as its text. With an empty list no picker opens.
                    JSONObject json = new JSONObject(result);
                    json = json.getJSONObject("Data");
                    List<TemplateResult> templates = JsonUtil.parseList(json.getJSONArray("TemplateList").toString(), TemplateResult.class);
                    if (!CollectionUtil.isEmpty(templates)) {
                        mQyyTemplateOptions = new ArrayList<Object>();
                        for (TemplateResult item : templates) {
                            Option option = new Option(item.TemplateId, item.Name, "OPT_QYY_TEMPLATE");
                            mQyyTemplateOptions.add(option);
                        }
                        jumpQyyOptions();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WHAT_BIND_ATTACHMENT_TO_QYY:
                // Reloads so the page shows the new attachment.
                mWebView.reload();
                break;
        }
    }

    /**
     * In QYY mode the "url" extra is replaced; for groupId "g1" the url becomes lightAppUrl +
     * "?bid=g1".
     */
    private void initPageData() {
        url = getIntent().getStringExtra("url");
        QixinLog.error("load url", url);
        type = getIntent().getIntExtra("type", TYPE_DEFAULT);
        switch (type) {
            case TYPE_QYY:
                qyyTempId = getIntent().getStringExtra("qyyTempId");
                groupId = getIntent().getStringExtra("groupId");
                url = ApiConfig.lightAppUrl + "?bid=" + groupId;
                break;
        }
    }

    /**
     * On a message with what 0, puts the title field into the header, but only if it is not blank.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!StringUtils.isBlank(title)) {
                        mTitle.setText(title);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * The right button is hidden unless the mode is QYY. There, with no template, it offers
     * binding and the empty view shows a hint and an icon; with a template it offers unbinding.
     */
    private void initPageHead() {
        mRight.setVisibility(View.GONE);
        switch (type) {
            case TYPE_QYY:
                mTitle.setText("轻应用");
                mRight.setVisibility(View.VISIBLE);
                mRight.setOnClickListener(this);
                if (StringUtils.isBlank(qyyTempId)) {
                    mRight.setText("应用模板");
                    mEmptyView.setText("暂无轻应用模板");
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.setCompoundDrawablesWithIntrinsicBounds(null, android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.group_qyy_temp), null, null);
                } else {
                    mRight.setText("解绑模板");
                }
                break;
        }
    }

    /**
     * With a template bound, asks for confirmation, and the dialog's left button starts the
     * unbind; without one, it moves on to template selection.
     */
    private void setBtnRightClick() {
        switch (type) {
            case TYPE_QYY:
                if (!StringUtils.isBlank(qyyTempId)) {
                    final MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessage("确定解绑当前模板？");
                    dialog.setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startThread(CommonWebViewActivity.this, WHAT_UNBIND_QYY_TEMPLATE);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    selectTemplates();
                }
                break;
        }
    }

    /**
     * Uses the cached options when there are any; otherwise it queries, and handleAction opens the
     * picker once the list arrives.
     */
    private void selectTemplates() {
        if (!CollectionUtil.isEmpty(mQyyTemplateOptions)) {
            jumpQyyOptions();
        } else {
            startThread(this, WHAT_QUERY_QYY_TEMPLATE);
        }
    }

    /**
     * Passes the bound template id as txtValue so the picker can mark the current choice; the pick
     * returns under REQUEST_OPTION.
     */
    private void jumpQyyOptions() {
        Bundle bundleOption = new Bundle();
        bundleOption.putSerializable("options", mQyyTemplateOptions);
        bundleOption.putInt("mode", OptionActivity.ValueMode.TEXT_VALUE.ordinal());
        bundleOption.putString("txtValue", qyyTempId);
        bundleOption.putString("title", "轻应用模版");
        UiHelper.startActivityForResultWithBundle(this, OptionActivity.class, bundleOption, REQUEST_OPTION);
    }

    /**
     * Shows the empty view in place of the WebView whenever mErrorCode is not 0, and the reverse
     * when it is 0.
     */
    private void netStatus() {
        if (mErrorCode == 0) {
            /*网络正常*/
            mEmptyView.setVisibility(View.GONE);
            if (mWebView.getVisibility() != View.VISIBLE) {
                mWebView.setVisibility(View.VISIBLE);
            }
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            if (mWebView.getVisibility() != View.GONE) {
                mWebView.setVisibility(View.GONE);
            }
        }
    }

    private void syncCookie(String url) {
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String value = SessionCookies.sessionCookie.split("=")[1];
            String host = url.startsWith(ApiConfig.liveHost) ? ApiConfig.liveHost
                    : ApiConfig.devHost;
            String domain = host.replace("http://", "").replace("/", "");
            String sub = String.format("JITSESSIONID=%s", value);
            sub += String.format(";domain=%s", domain);
            sub += String.format(";path=%s", "/");
            cookieManager.setCookie(url, sub);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        onClick(mBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the screen is being destroyed.
        mWebView.destroy();
    }
}
