// Stands in for the EaseMob chat SDK (no registry serves it): the listener of the chat connection.
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
