// Stands in for the EaseMob chat SDK (no registry serves it): its configuration.
package com.easemob.chat;

public class EMChatConfig {

    private static EMChatConfig instance = new EMChatConfig();

    public static EMChatConfig getInstance() {
        return instance;
    }

    /** There is no chat file server: files are addressed by whole URLs or local paths. */
    public String getStorageUrl() {
        return "";
    }
}
