/*
 * Shows one news item in a WebView. initData reads the News passed as the "news" extra, loads its
 * content URL and puts its title in the header. initView enables JavaScript, wide-viewport
 * overview layout and DOM storage, and keeps link navigation inside the WebView. The share button
 * opens a dialog built on first use and reused afterwards; its cancel and blank areas close it
 * through onClick.
 */
package cn.obsaren.energon.ui.info;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.News;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DetailInfoActivity extends SwipBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.head_title)
    private TextView titleText;
    @ViewInject(R.id.head_right_btn)
    private ImageView rightButton;
    @ViewInject(R.id.detail_info_webview)
    private WebView webView;

    private Dialog shareDialog;
    private News currentNews;

    protected int getLayoutId() {
        return R.layout.activity_detail_info;
    }

    @Override
    protected void initData() {
        // Expects the launching intent to carry a News under the key "news".
        currentNews = (News) getIntent().getSerializableExtra("news");
        webView.loadUrl(currentNews.getContentUrl());
        titleText.setText(currentNews.getNewsTitle());

    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void initView() {
        // The right header button is hidden, yet still wired to onClick, where it loads a fixed
        // list page into the WebView.
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setImageResource(R.drawable.news_list_icon);
        rightButton.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        // Each followed link is loaded into this same WebView and true is returned, so the
        // navigation stays here instead of going to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void afterViewInit() {


    }

    @OnClick(R.id.btn_read)
    public void read(View view) {

    }

    @OnClick(R.id.btn_comment)
    public void comment(View view) {

    }

    @OnClick(R.id.btn_share)
    public void share(View view) {
        // The dialog is created and wired only once; later taps just show it again.
        if(shareDialog == null) {
            shareDialog = new Dialog(this, R.style.share_dialog);
            shareDialog.setCanceledOnTouchOutside(true);
            Window window = shareDialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitting the content,
            // at offset 0,0.
            lp.width = -1;
            lp.height = -2;
            lp.x = 0;
            lp.y = 0;
            window.setAttributes(lp);

            shareDialog.setContentView(R.layout.dialog_share);
            // These clicks route to onClick below, where only the blank and cancel ids act.
            shareDialog.findViewById(R.id.share_blank).setOnClickListener(this);
            shareDialog.findViewById(R.id.share_by_weixin).setOnClickListener(this);
            shareDialog.findViewById(R.id.share_cancel).setOnClickListener(this);
        }
        shareDialog.show();
    }

    @OnClick(R.id.head_left_btn)
    public void finish(View view) {
        terminate(view);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.head_right_btn:
                webView.loadUrl("http://www.marketing-host.example:9004/HtmlApps/html/public/client/new_list.html?rootPage=true&customerId=YOUR_CUSTOMER_ID&ver=1402475882543");
                break;

            // Cancel and the blank area both close the dialog, which stays cached for the next
            // share.
            case R.id.share_cancel:
            case R.id.share_blank:
                shareDialog.dismiss();
                break;

            default:
                break;

        }
    }
}
