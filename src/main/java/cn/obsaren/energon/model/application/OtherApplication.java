/*
 * Request kind whose only added field is a free-text reason; its getter can return null.
 */
package cn.obsaren.energon.model.application;

import java.io.Serializable;

public class OtherApplication extends Application implements Serializable {
    private String Reason;

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }
}
