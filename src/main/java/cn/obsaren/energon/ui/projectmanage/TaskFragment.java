/*
 * Inflates fragment_task and registers itself as the click listener of its add button; the click
 * handler, run and handleAction take no action.
 */
package cn.obsaren.energon.ui.projectmanage;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.base.BaseFragment;

import com.talvevo.lib.task.NetTask;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TaskFragment extends BaseFragment implements View.OnClickListener, NetTask {
    @ViewInject(R.id.btn_newAdd)
    TextView newAddButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        newAddButton.setOnClickListener(this);
    }

    @Override
    public String run(int taskType) {
        return null;
    }

    @Override
    public void handleAction(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Compares by reference with the injected button, so only that view matches.
        if (v == newAddButton) {

        }
    }
}
