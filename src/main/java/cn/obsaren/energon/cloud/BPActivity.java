/*
 * Shows the cloud BP screen by placing the shared TabCloudBpFragment instance into the layout's
 * container when the view is built.
 */
package cn.obsaren.energon.cloud;

import android.support.v4.app.FragmentTransaction;

import cn.obsaren.core.BaseActivity;
import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.tab.TabCloudBpFragment;

public class BPActivity extends BaseActivity {

    private TabCloudBpFragment mFragment;
    private FragmentTransaction transaction;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bp;
    }

    @Override
    protected void initView() {

        mFragment = TabCloudBpFragment.getInstance();
        // setBack(true) is applied before the transaction commits, so the fragment already carries
        // the flag when it is attached.
        mFragment.setBack(true);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, mFragment);
        transaction.commit();
    }
}
