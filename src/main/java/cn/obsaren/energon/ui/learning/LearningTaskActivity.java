/*
 * Shows the learning tasks in a grid backed by LearningTaskAdapter, which initView creates after
 * the base class has injected the views; the back button closes the screen.
 */
package cn.obsaren.energon.ui.learning;

import android.view.View;
import android.widget.GridView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.LearningTaskAdapter;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 学习任务
 */

public class LearningTaskActivity extends SwipBaseActivity {
    @ViewInject(R.id.learning_task_gridview)
    private GridView gridView;
    private LearningTaskAdapter adapter;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_learning_task;
    }

    @Override
    protected void initView() {
        super.initView();
        adapter = new LearningTaskAdapter(this);
        gridView.setAdapter(adapter);
    }

    /**
     * Bound to btn_back through the xUtils OnClick annotation instead of a listener set in code.
     */
    @OnClick(R.id.btn_back)
    public void back(View v) {
        terminate(v);
    }
}
