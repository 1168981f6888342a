/*
 * Startup screen that first applies the current API host, then routes by a per-version flag. When
 * the "firstRun" plus version-name preference is still unset, it opens RunActivity at once.
 * Otherwise it loads config and, after two seconds, opens TabMainActivity if the application
 * reports a loaded session, else LoginActivity. LoginActivity.initData is what writes that flag as
 * true.
 */
package cn.obsaren.energon.ui.loading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.ConfigLoader;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.ui.login.RunActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import com.talvevo.lib.util.AppInfo;

public class LoadingActivity extends Activity {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        ApiConfig.setHost(ApiConfig.currentHost);
        // A true value means this version name already has its flag stored; any new version name
        // reads the default false and goes through RunActivity again.
        boolean isFirst = (Boolean) PrefsUtil2.getValue(this, "firstRun"
                + AppInfo.getVersionName(this), false);
        if (!isFirst) {
            startActivity(new Intent(this, RunActivity.class));
            finish();
        } else {
            ConfigLoader.loadConfig(this);

            handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (MyApplication.getInstance() != null && MyApplication.getInstance().isLoaded()) {
                        startActivity(new Intent(LoadingActivity.this,
                                TabMainActivity.class));
                    } else {
                        startActivity(new Intent(LoadingActivity.this,
                                LoginActivity.class));
                    }
                    finish();
                    // Passing 0 for both animations replaces the default transition, so the
                    // loading screen hands over without an animation.
                    overridePendingTransition(0, 0);
                }
            }, 2000);
        }
    }
}
