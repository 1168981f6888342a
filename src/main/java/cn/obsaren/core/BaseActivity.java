/*
 * Supplies a generic activity base that wires a presenter, an RxManager for subscriptions, and
 * shared toolbar and back behaviour into each screen. onCreate fixes the order: register with the
 * app manager, inflate the layout from getLayoutId, build the presenter through TUtil from type
 * argument 0, inject it, run initView and afterViewInit, then run an optional network check.
 * Subclasses supply the layout id and initView, and may override the hook methods. onDestroy
 * releases the presenter and subscriptions before unregistering the activity.
 */
package cn.obsaren.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.core.rx.RxManager;
import cn.obsaren.core.util.AppUtil;
import cn.obsaren.core.util.DensityUtil;
import cn.obsaren.core.util.NetUtil;
import cn.obsaren.core.util.TUtil;
import cn.obsaren.core.util.ToastUtil;

/**
 * @description activity基类
 */
public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity {
    /**
     * Set to this in onCreate, so it always refers to the same object as this.
     */
    public Activity mActivity;
    /**
     * Created fresh in each onCreate and cleared in onDestroy, so subscriptions added here last
     * only as long as this activity instance.
     */
    protected RxManager mRxManager;
    /**
     * initPresenter and onDestroy both skip this when it is null.
     */
    protected T mPresenter;
    /**
     * Created by the first setToolbar call that has a title and reused after that, so repeated
     * calls update the text instead of adding more views.
     */
    protected TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mRxManager = new RxManager();
        // Runs before setContentView, so the activity is registered with the app manager before
        // its layout is inflated; an override that skips super loses that registration, though
        // onDestroy still removes it.
        onBeforeSetContentView();
        setContentView(getLayoutId());
        // The presenter is built after the layout, so inject and the presenter's onStart run with
        // the views already inflated; the cast is unchecked.
        mPresenter = (T) TUtil.getT(this, 0);
        initPresenter();
        initView();
        afterViewInit();
        // Runs last and can only show a toast; it does not stop the page from loading.
        checkNetwork();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and clears the window's own background drawable behind the content.
        getWindow().setBackgroundDrawable(null);
    }

    protected void onBeforeSetContentView() {
        AppUtil.getAppManager().addActivity(this);
    }

    /**
     * 初始化中间层，View与数据层交互
     */
    protected void initPresenter() {
        // inject stores this activity as both the context and the view, then calls the presenter's
        // onStart.
        if (mPresenter != null) {
            mPresenter.inject(this, this);
        }
    }


    /**
     * 获取当前页面布局文件id
     *
     * @return id
     */
    public abstract int getLayoutId();

    /**
     * 初始化view，设置toolbar, listener
     */
    protected abstract void initView();

    /**
     * 页面事件的监听方法放在其后
     */
    protected void afterViewInit() {

    }

    /**
     * 本页面是否提示无网络
     */
    protected boolean isCheckNetwork() {
        // Defaults to false, so checkNetwork shows no toast unless a subclass returns true.
        return false;
    }

    /**
     * 改变状态栏的颜色，true亮色，false暗黑色
     */
    protected boolean setStatusBarLightMode() {
        return true;
    }

    /**
     * 状态栏的颜色
     */
    @ColorRes
    protected int setStatusBarColor() {
        // Returns a color resource id, not a resolved color value, as the ColorRes annotation
        // marks.
        return R.color.status_bar_color;
    }

    /**
     * 本页面是否提示无网络
     */
    private void checkNetwork() {
        if (isCheckNetwork()) {
            if (!NetUtil.isNetworkAvailable(this)) {
                ToastUtil.getInstance().showToast(this, getString(R.string.no_network));
            }
        }
    }

    /**
     * 默认返回按钮功能，结束页面并处理退出动画效果
     *
     * @param view
     */
    public void terminate(View view) {
        // The animation is applied right after finish: 0 means no enter animation for the screen
        // underneath, and out_from_right animates this one away.
        finish();
        overridePendingTransition(0, R.anim.out_from_right);
    }

    /**
     * back按钮的方法，屏蔽则自己实现
     */
    protected void onBackClick() {
        // Subclasses override this to take over the toolbar back arrow; by default it finishes
        // with the exit animation.
        terminate(null);
    }

    /**
     * 初始toolbar，如果该页面没有返回按钮，子类可覆盖
     *
     * @param toolbar
     * @param isShowBack
     * @param title
     */
    protected void setToolbar(Toolbar toolbar, final boolean isShowBack, String title) {
        if (toolbar != null) {
            if (isShowBack) {
                toolbar.setNavigationIcon(R.drawable.back_icon);
                // Only set when isShowBack is true, so a toolbar without the flag keeps whatever
                // navigation it already had.
                toolbar.setNavigationOnClickListener(v -> onBackClick());
            }

            if (!TextUtils.isEmpty(title)) {
                // Example: setToolbar with "A" and then "B" creates one TextView on the first call
                // and only changes its text to "B" on the second; a null or empty title leaves any
                // existing title as it was.
                if (mTitleView == null) {
                    mTitleView = new TextView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A 20dp right margin, converted to pixels for the current screen density by
                    // DensityUtil.
                    params.setMargins(0, 0, DensityUtil.dip2px(this, 20), 0);
                    mTitleView.setLayoutParams(params);
                    LinearLayout titleLayout = new LinearLayout(this);
                    titleLayout.setOrientation(LinearLayout.VERTICAL);
                    titleLayout.setGravity(Gravity.LEFT);
                    titleLayout.addView(mTitleView);
                    // The title sits in a vertical LinearLayout that is centred in the toolbar,
                    // with the text left-aligned inside that wrapper.
                    Toolbar.LayoutParams tb = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    toolbar.addView(titleLayout, tb);
                }
                // The style is applied again on every call: 18sp, black, one line.
                mTitleView.setTextSize(18f);
                mTitleView.setTextColor(Color.BLACK);
                mTitleView.setText(title);
                mTitleView.setMaxLines(1);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key finishes through terminate, so the exit animation matches the toolbar
            // arrow; the event is still passed to super afterwards.
            terminate(null);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // The presenter and subscriptions are released before super.onDestroy, and removal from
        // the app manager comes last, pairing with the add in onBeforeSetContentView.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }

        mRxManager.clear();
        super.onDestroy();
        AppUtil.getAppManager().removeActivity(this);
    }
}
