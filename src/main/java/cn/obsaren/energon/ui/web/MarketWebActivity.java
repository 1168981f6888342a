/*
 * Shows the web page given by the "url" extra in a WebView, adds user identifiers to some links,
 * and turns pages whose query carries type markers into share actions. Every in-page navigation
 * goes through shouldOverrideUrlLoading, which may append IDs, start a share, or load the link
 * itself and store it in url. onReceivedError stores errorCode, and updateErrorView then swaps the
 * WebView for the retry view. After title changes and back steps, refreshNavState reads the
 * current history item to update the header title (through titleHandler) and the share button.
 * Sharing runs through share, run and handleAction.
 */
package cn.obsaren.energon.ui.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.ShareEntities;
import cn.obsaren.energon.helper.ShareLauncher;
import cn.obsaren.energon.model.ShareEntity;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.ClickThrottle;
import com.talvevo.lib.util.LogUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * @Description: 市场管理WebView
 */
public class MarketWebActivity extends BaseActivity implements NetTask
{

	// views
	@ViewInject(R.id.head_title)
	private TextView titleView;
	@ViewInject(R.id.head_right_btn)
	private ImageView shareButton;
	@ViewInject(R.id.common_webview_webview)
	private WebView webView;
	@ViewInject(R.id.tv_emptyView)
	private TextView emptyView;

	/**
	 * Address last loaded by this screen: set from the intent, then replaced by each link
	 * shouldOverrideUrlLoading loads, and reloaded when the retry view is tapped.
	 */
	private String url;
	private int type;

	/**
	 * Title of the current history item; refreshNavState writes it and titleHandler reads it.
	 */
	private String pageTitle;
	private ArrayList<String> history = new ArrayList<String>();

	/**
	 * Last WebView error code: 0 shows the page, and any other value makes updateErrorView show
	 * the retry view instead.
	 */
	private int errorCode = 0;

	@Override
	protected boolean isNotCheckNetwork()
	{
		return true;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_market_web;
	}

	@Override
	protected void initData()
	{
		super.initData();
		url = getIntent().getStringExtra("url");
		//type 两个值：0，1 。分享时，type值等于1则使用固定的活动地址，否则使用当前网页的url；两者都加上用户信息（UserID，CustomerID）。
		type = getIntent().getIntExtra("type", 0);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initView()
	{
		super.initView();

		titleView.setText("管理通");
		shareButton.setImageResource(R.drawable.share);
		shareButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				share();
			}
		});
		// 默认隐藏，仅certain情况才显现
		shareButton.setVisibility(View.GONE);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// Cached copies are used whenever they exist, even stale ones; the network is used only
		// when there is no cache entry.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.requestFocus();
		// 启用宽视口
		webView.getSettings().setUseWideViewPort(true);
		// 网页内容的宽度自适应屏幕
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);

		// 保存cookie
		CookieSyncManager.createInstance(this);
		// getInstance only works after createInstance on the line above.
		CookieSyncManager.getInstance().startSync();
		// 清除会话cookie
		CookieManager.getInstance().removeSessionCookie();
		// 清除缓存
		webView.clearCache(true);
		// Cache and history are emptied before the first load, so canGoBack starts false and back
		// closes the screen until the user follows a link.
		webView.clearHistory();

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				UiHelper.showLoadingDialog(MarketWebActivity.this, null, getString(R.string.pull_to_refresh_refreshing_label));
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				UiHelper.dismissLoadingDialog();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Links to reg.html get the user and customer IDs added as a new query string
				// beginning with '?'.
				if(url.contains("reg.html")) {
					url = url +"?UserID=" + MyApplication.getInstance().getUserInfo().getUserID() +
							"&CustomerID=" +  CoreApp.getInstance().getLoginCustomerID();
				}

				// The text between the first and second '=' decides the action:
				// "p.html?type=2&x=1" yields "2&x", which contains "2", so a share starts and the
				// link is not loaded.
				if (url.contains("?type="))
				{
					String reg = url.substring(url.indexOf("?"));
					if (!StringUtils.isBlank(reg))
					{
						String type = reg.split("=")[1];
						if (type.contains("2"))
						{
							share();
							return true;
						}
					}
				}
				errorCode = 0; //此处将errorCode设置为0，是为了显示内容区的Web
				updateErrorView();
				// The link is loaded here and true is returned, so the WebView does not load it a
				// second time; url is updated so the retry view reloads this address.
				view.loadUrl(url);
				MarketWebActivity.this.url = url;
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				MarketWebActivity.this.errorCode = errorCode;
				updateErrorView();
			}
		});
		webView.loadUrl(url);
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				super.onReceivedTitle(view, title);
				// Each new title refreshes the header and the share button from the current
				// history item.
				refreshNavState();
			}
		});
		emptyView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!StringUtils.isBlank(url))
				{
					errorCode = 0; //此处将errorCode设置为0，是为了显示内容区的Web
					updateErrorView();
					webView.loadUrl(url);
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first event of a held back key is handled; back steps through WebView history
		// before it closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (webView.canGoBack())
			{
				webView.goBack();
				refreshNavState();
			} else
			{
				terminate(null);
			}
		}
		return false;
	}

	@OnClick(R.id.head_left_btn)
	public void back(android.view.View v)
	{
		if (webView.canGoBack())
		{
			webView.goBack();
			refreshNavState();
		} else
		{
			terminate(v);
		}
	}

	/**
	 * Hides the share button, then shows it only when the current URL's text after its first '='
	 * (up to the next '=') contains "1", for example "a.html?type=1" gives "1". If the query has
	 * no '=', split returns one element, the exception is caught, and the button stays hidden.
	 */
	private void refreshNavState(){
		pageTitle = webView.copyBackForwardList().getCurrentItem().getTitle();
		// The title is applied through titleHandler, not set directly here.
		titleHandler.sendEmptyMessage(0);
		// 刷新分享按钮状态
		shareButton.setVisibility(View.GONE);
		String url = webView.copyBackForwardList().getCurrentItem().getUrl();
		if (url.contains("?"))
		{
			String reg = url.substring(url.indexOf("?"));
			if (!StringUtils.isBlank(reg))
			{
				try
				{
					String type = reg.split("=")[1];
					if (type.contains("1"))
					{
						shareButton.setVisibility(View.VISIBLE);
					}
				} catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * On message 0 it puts pageTitle in the header; a blank title leaves the previous header text
	 * in place.
	 */
	private Handler titleHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 0:
					if (!StringUtils.isBlank(pageTitle))
					{
						titleView.setText(pageTitle);
					}
					break;

				default:
					break;
			}
		};
	};

	private ShareEntity shareEntity;

	/**
	 * Starts task 0; handleAction performs the share when msg.what is 0.
	 */
	void share()
	{
		startThread(this, 0, false);
	}

	@Override
	public String run(int what)
	{
		switch (what)
		{
			case 0:
				return "share";
		}
		return null;
	}

	@Override
	public void handleAction(Message msg)
	{
		switch (msg.what)
		{
			case 0:
			{
				try
				{
					// Share triggers that come in quick succession are dropped.
					if (ClickThrottle.isRapidClick())//防抖动
					{
						LogUtil.debug("fast", "fast");
						return;
					}

					WebBackForwardList webBackForwardList = webView.copyBackForwardList();
					WebHistoryItem webHistoryItem = webBackForwardList.getCurrentItem();
					String sWeburl = webHistoryItem.getUrl();

					String shareUrl = "";

					if (type == 1)
					{
						// The configured activity address is joined with '&', so it must already
						// carry a query.
						shareUrl = ApiConfig.ActivityUrls.mobileActivityUrl + "&" +
								"UserID=" + MyApplication.getInstance().getUserInfo().getUserID() +
								"&CustomerID=" + CoreApp.getInstance().getLoginCustomerID();
					} else
					{
						// The separator follows the current URL: "h/p" becomes
						// "h/p?UserID=…&CustomerID=…", while "h/p?type=1" gets "&UserID=…".
						shareUrl = sWeburl + (sWeburl.contains("?") ? "&" : "?") +
								"UserID=" + MyApplication.getInstance().getUserInfo().getUserID() +
								"&CustomerID=" + CoreApp.getInstance().getLoginCustomerID();
					}


					// The shared title comes from the current history item, not from pageTitle.
					shareEntity = ShareEntities.buildShareEntity(webHistoryItem.getTitle(), shareUrl);
					ShareLauncher.shareEntity(this, shareEntity);
				} catch (Exception e)
				{
					// Any failure while building or launching the share is shown as a toast with
					// the exception message and is also logged.
					UiHelper.showToast(this, e.getMessage());
					LogUtil.error(MarketWebActivity.class.getName(), e.getMessage());
				}
			}
			break;
		}
	}




	/**
	 * Keeps exactly one of the WebView and the retry view visible, based on errorCode; the
	 * WebView's visibility is changed only when it differs from the target.
	 */
	private void updateErrorView() {
		if(errorCode ==0){
			emptyView.setVisibility(View.GONE);
			if(webView.getVisibility() != View.VISIBLE){
				webView.setVisibility(View.VISIBLE);
			}
		}else{
			emptyView.setVisibility(View.VISIBLE);
			if(webView.getVisibility() != View.GONE){
				webView.setVisibility(View.GONE);
			}
		}
	}
}
