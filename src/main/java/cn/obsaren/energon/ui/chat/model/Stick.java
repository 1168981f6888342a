/*
 * Single-key record for the xUtils database layer, where the @Id field is the primary key; the
 * empty constructor lets the library create instances when it reads rows back.
 */
package cn.obsaren.energon.ui.chat.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A conversation pinned to the top of the chat list, keyed by the chatter or group id.
 */
public class Stick {

    @Id
    private String id;

    public Stick() {
    }

    public Stick(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
