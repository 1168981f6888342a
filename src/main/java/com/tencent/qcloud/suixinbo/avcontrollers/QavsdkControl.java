/*
 * Process-wide holder, created on the first getInstance call, for an AVContext that records an
 * identifier and a userSig. startContext replaces any earlier context and stopContext drops it, so
 * getAVContext reflects whichever of the two ran last.
 */
package com.tencent.qcloud.suixinbo.avcontrollers;

/**
 * Holds the AV context of the signed-in user. The AV SDK itself (video capture and streaming) is
 * not part of this build: the context only records who it was started for.
 */
public class QavsdkControl {

    private static QavsdkControl instance;

    private AVContext avContext;

    private QavsdkControl() {
    }

    public static QavsdkControl getInstance() {
        if (instance == null) {
            instance = new QavsdkControl();
        }
        return instance;
    }

    public void startContext(String identifier, String userSig) {
        avContext = new AVContext(identifier, userSig);
    }

    public void stopContext() {
        avContext = null;
    }

    /** null until startContext has run, and again after stopContext. */
    public AVContext getAVContext() {
        return avContext;
    }

    /**
     * Both fields are final and the constructor is package-private, so outside this package a
     * context only comes from startContext.
     */
    public static class AVContext {
        public final String identifier;
        public final String userSig;

        AVContext(String identifier, String userSig) {
            this.identifier = identifier;
            this.userSig = userSig;
        }
    }
}
