package cn.obsaren.energon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Description:网络链接监听
 */

public class NetReceiver extends BroadcastReceiver {

    /**
     * Relays every broadcast it receives as a "com.talvevo.connect_net" broadcast, whatever the
     * incoming action.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Intent i =new Intent("com.talvevo.connect_net");

    context.sendBroadcast(i);

    }
}
