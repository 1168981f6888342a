package cn.obsaren.energon.ui.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Option;

import com.talvevo.lib.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Shared base for the app's activities. It applies the app language on create and keeps a media
 * and call broadcast receiver registered for the activity's lifetime.
 */
public abstract class BaseActivity extends com.talvevo.lib.base.BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter offlineFilter = new IntentFilter();
		offlineFilter.addAction("com.talvevo.INTENT_VOICE_IN_CALL");
		offlineFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		offlineFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// This registration is paired with unregisterReceiver in onDestroy. Adding a new
		// registration path needs a matching unregister.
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

	private Dialog dialog;

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
	}

	private BroadcastReceiver mOfflineReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// The call action is in the filter, but it produces no toast.
				if ("com.talvevo.INTENT_VOICE_IN_CALL".equals(action)) {
					return;
				} else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
					com.talvevo.lib.util.UiHelper.showToast(BaseActivity.this, getString(R.string.sd_removed));
				} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
					com.talvevo.lib.util.UiHelper.showToast(BaseActivity.this, getString(R.string.sd_mounted));
				}
			} catch (Exception e) {
				com.talvevo.lib.util.UiHelper.showLongToast(mActivity, e.getMessage());
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mOfflineReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A cached option is shown at once. Otherwise the options are fetched on a worker thread, the
	 * cache is replaced, and the looked-up option is posted to mOptHandler together with the
	 * TextView it was asked for, so each call fills its own view.
	 */
	protected void setOptionName(final TextView tv, final String optionName, final int index) {
		Option option = EnergonDao.getInstance().findOptionByIndex(optionName, index);
		if (null == option) {
			new Thread() {
				@Override
				public void run() {
					String result = CrmRequests.getInstance().getOptions(optionName);
					// A null or empty response leaves the text unchanged.
					if (!TextUtils.isEmpty(result)) {
						String optionsStr = null;
						try {
							JSONObject json = new JSONObject(result);
							JSONObject data = json.getJSONObject("Data");
							optionsStr = data.getJSONArray("OptionList").toString();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						List<Option> options = JsonUtil.parseList(optionsStr, Option.class);
						EnergonDao.getInstance().replaceOptions(options, optionName);
						final Option opt = EnergonDao.getInstance().findOptionByIndex(optionName, index);
						// The view may only be changed on the main thread, so the result goes
						// through the handler. The option is null when the index is missing from
						// the fetched list, and then nothing is set.
						mOptHandler.post(new Runnable() {
							@Override
							public void run() {
								if (opt != null)
									tv.setText(opt.getName());
							}
						});
					}
				}
			}.start();

		} else {
			tv.setText(option.getName());
		}
	}

	/**
	 * This is built with no Looper while the activity is constructed, so what is posted to it runs
	 * on the main thread.
	 */
	Handler mOptHandler = new Handler();

}
