/*
 * The two callbacks LoginHelper uses to end a login attempt: loginSucc after IM success, loginFail
 * on an IM error.
 */
package com.tencent.qcloud.suixinbo.presenters.viewinface;

/**
 * A screen told how the IM/AV login of LoginHelper ended.
 */
public interface LoginView {

    void loginSucc();

    void loginFail();
}
