/*
 * Logs in through LoggedInTest, opens the Me tab and taps its cost-invoice entry. It then checks
 * that this click started CostInvoiceActivity and that the launched screen has not finished.
 */
package cn.obsaren.energon.cloud;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.cost.CostInvoiceActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Job 27: the cost invoice screen, from the Me tab. */
public class CostInvoiceJobTest extends LoggedInTest {

    @Test
    public void meTabOpensTheCostInvoiceScreen() {
        TabMainActivity main = openMeTab();
        main.findViewById(R.id.me_cost_invoice).performClick();
        // nextOf skips the other screens the tabs start on their own. It returns null if none
        // matches, which assertNotNull catches.
        CostInvoiceActivity invoice = nextOf(main, CostInvoiceActivity.class);
        assertNotNull(invoice);
        assertFalse(invoice.isFinishing());
    }
}
