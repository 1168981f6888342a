/*
 * Shows the cost invoice layout; all other behaviour comes from BaseActivity.
 */
package cn.obsaren.energon.ui.cost;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.base.BaseActivity;

public class CostInvoiceActivity extends BaseActivity{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_cost_invoice;
    }
}
