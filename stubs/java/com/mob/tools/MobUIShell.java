package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for MobTools' MobUIShell: the activity that hosts the FakeActivity page shown with
 * FakeActivity.show.
 */
public class MobUIShell extends Activity {

    private FakeActivity page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = FakeActivity.launching.remove(getIntent().getStringExtra(FakeActivity.EXTRA_LAUNCH_KEY));
        if (page == null) {
            super.finish();
            return;
        }
        page.setActivity(this);
        page.onCreate();
    }

    @Override
    public void finish() {
        if (page != null && page.onFinish()) {
            return;
        }
        super.finish();
    }
}
