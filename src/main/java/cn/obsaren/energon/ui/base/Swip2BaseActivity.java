/*
 * Supplies the shared activity setup for screens built on the library's Swip2BaseActivity.
 * onCreate registers a receiver for a custom action and the SD-card removal and mount broadcasts,
 * then applies the app language, and onDestroy unregisters that receiver. Login expiry is reported
 * through the application's error dialog. generateParam wraps a caller's parameters, together with
 * client, customer and logged-in user fields, into the request map for an action.
 */
package cn.obsaren.energon.ui.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.UserInfo;

import com.google.gson.Gson;

import java.util.HashMap;

public abstract class Swip2BaseActivity extends com.talvevo.lib.base.Swip2BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter offlineFilter = new IntentFilter();
		offlineFilter.addAction("com.talvevo.INTENT_VOICE_IN_CALL");
		offlineFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		offlineFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Registered without a handler, so onReceive runs on the main thread and may show a toast
		// directly.
		this.registerReceiver(mOfflineReceiver, offlineFilter);
		MyApplication.getInstance().applyLanguage();
	}

	@Override
	protected void afterViewInit() {
	}

	@Override
	protected boolean isNotCheckNetwork() {
		return false;
	}

	@Override
	protected void loginExpired(String responseInfo) {
		MyApplication.getInstance().showErrorDialog(mActivity, "通知", getString(R.string.login_expired));
	}

	private BroadcastReceiver mOfflineReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.talvevo.INTENT_VOICE_IN_CALL".equals(action)) {
				return;
			} else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
				getString(R.string.sd_removed);
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				com.talvevo.lib.util.UiHelper.showToast(Swip2BaseActivity.this, getString(R.string.sd_mounted));
			}
		}
	};
	private Dialog dialog;

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// for example if onCreate failed before registering it. Skipping the unregister would leak
		// the receiver past the activity.
		try {
			unregisterReceiver(mOfflineReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Builds two nested maps: the inner one holds customer, client and, when a user is logged in,
	 * user fields, with the caller's params as JSON under "Parameters". The outer one carries
	 * type, action and the inner map as JSON under "req". For example, params {"page":"1"} are
	 * encoded twice, once into "Parameters" and again inside "req".
	 */
	public HashMap<String, String> generateParam(String action, HashMap<String, String> params) {
		Gson gs = new Gson();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("CustomerID", CoreApp.getInstance().getLoginCustomerID());
		parameters.put("OsInfo", ApiConfig.OS_INFO);
		parameters.put("Channel", ApiConfig.CHANNEL);
		parameters.put("Version", ApiConfig.VERSION);
		parameters.put("Plat", "android");
		parameters.put("Locale", ApiConfig.LOCALE);
		UserInfo user = MyApplication.getInstance().getUserInfo();
		// With no logged-in user the three user keys are left out rather than put with empty
		// values.
		if (null != user) {
			parameters.put("UserID", user.getUserID());
			parameters.put("SubAccountSid", user.getSubAccountSid());
			parameters.put("SubToken", user.getSubToken());
		}
		parameters.put("Parameters", gs.toJson(params));

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", "Product");
		param.put("action", action);
		param.put("req", gs.toJson(parameters));
		return param;
	}
}
