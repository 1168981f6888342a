/*
 * Runs the live sign-in in two steps: an IM login with the given identity and sig, then, only when
 * that succeeds, the AV context start with the same pair. The result reaches the LoginView from
 * inside the IM callback, as loginFail on an IM error or loginSucc after the AV start call.
 */
package com.tencent.qcloud.suixinbo.presenters;

import android.content.Context;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.qcloud.suixinbo.avcontrollers.QavsdkControl;
import com.tencent.qcloud.suixinbo.presenters.viewinface.LoginView;
import com.tencent.qcloud.suixinbo.utils.SxbLog;

/**
 * Logs in to IM, then starts the AV context, and tells the view how it went.
 */
public class LoginHelper {

    private static final String TAG = "LoginHelper";

    private Context mContext;
    private LoginView mLoginView;

    public LoginHelper(Context context, LoginView loginView) {
        mContext = context;
        mLoginView = loginView;
    }

    public void imLogin(final String identify, final String userSig) {
        TIMManager.getInstance().login(identify, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "IMLogin fail ：" + code + " msg " + desc);
                mLoginView.loginFail();
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, "IMLogin succ !");
                // loginSucc follows the startContext call directly, so the view hears of success
                // without waiting for any result from the AV context start.
                QavsdkControl.getInstance().startContext(identify, userSig);
                mLoginView.loginSucc();
            }
        });
    }
}
