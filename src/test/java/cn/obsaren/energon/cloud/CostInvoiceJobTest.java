package cn.obsaren.energon.cloud;

import android.app.Activity;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.cost.CostInvoiceActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Job 27: the cost invoice screen, from the Me tab. */
public class CostInvoiceJobTest extends LoggedInTest {

    @Test
    public void meTabOpensTheCostInvoiceScreen() {
        TabMainActivity main = launch(TabMainActivity.class, null);
        main.findViewById(R.id.tab_main_btn_more).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_cost_invoice).performClick();
        CostInvoiceActivity invoice = nextOf(main, CostInvoiceActivity.class);
        assertNotNull(invoice);
        assertFalse(invoice.isFinishing());
    }

    /** The given screen among those the activity started (the tabs start others on their own). */
    static <T extends Activity> T nextOf(Activity from, Class<T> type) {
        android.content.Intent intent;
        while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                return launch(type, intent);
            }
        }
        return null;
    }
}
