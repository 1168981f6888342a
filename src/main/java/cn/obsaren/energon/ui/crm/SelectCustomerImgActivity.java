/*
 * Implements each required hook as a no-op: layout id 0, run returns null, and handleAction
 * ignores every message.
 */
package cn.obsaren.energon.ui.crm;

import android.os.Message;

import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.task.NetTask;

public class SelectCustomerImgActivity extends SwipBaseActivity implements NetTask{
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public String run(int id) {
        return null;
    }

    @Override
    public void handleAction(Message paramMessage) {

    }
}
