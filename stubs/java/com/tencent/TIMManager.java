package com.tencent;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent IM SDK's TIMManager. There is no IM server here: login accepts any
 * non-empty identifier and user sig, and the results reach the callback on the main looper.
 */
public class TIMManager {

    private static final TIMManager instance = new TIMManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    public void login(final String identifier, final String userSig, final TIMCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
                    callBack.onError(6017, "invalid identifier or user sig");
                    return;
                }
                callBack.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }
}
