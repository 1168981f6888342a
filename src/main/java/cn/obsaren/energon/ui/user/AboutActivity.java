/*
 * Screen showing the app label and version text. initView hides the header's right button and sets
 * the title, afterViewInit fills the two text views once, and the header's left button closes the
 * screen through terminate.
 */
package cn.obsaren.energon.ui.user;

import android.view.View;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.util.AppInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于: the app's name and the installed version, both read from the package.
 */
public class AboutActivity extends SwipBaseActivity {

    @ViewInject(R.id.head_title)
    private TextView titleText;
    @ViewInject(R.id.about_app_name)
    private TextView appNameText;
    @ViewInject(R.id.about_version)
    private TextView versionText;

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        findViewById(R.id.head_right_btn).setVisibility(View.GONE);
        titleText.setText("关于");
    }

    @Override
    protected void afterViewInit() {
        // loadLabel returns the label declared in the manifest and falls back to the package name
        // when no label is declared.
        appNameText.setText(getApplicationInfo().loadLabel(getPackageManager()));
        // versionCode in brackets tells apart builds that share a version name.
        versionText.setText(String.format("版本 %s (%d)", AppInfo.getVersionName(this), AppInfo.getVersionCode(this)));
    }

    @OnClick(R.id.head_left_btn)
    public void back(View v) {
        terminate(v);
    }
}
