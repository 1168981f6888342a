/*
 * Shows one user's agenda as a month calendar in a three-page ViewPager whose middle page holds
 * the month being viewed. Background task 0 loads every agenda of currentYear from the local
 * database into agendaInfos. handleAction then asks the middle AgendaCalendarFragment to reload,
 * and that fragment filters this shared list for its own month. Swiping to an outer page moves
 * currentYear and currentMonth by one month, snaps back to the middle page and reloads. Reloads
 * are also started by a sync broadcast and by a successful return from the add-agenda screen.
 */
package cn.obsaren.energon.ui.agenda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.MyFragmentPageAdapter;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AgendaCalendarActivity extends BaseActivity
        implements AgendaCalendarFragment.PagerResetListener, NetTask {

    @ViewInject(R.id.head_title)
    private TextView titleView;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    private SyncReceiver syncReceiver;
    private List<Fragment> fragments;

    // current year and month
    private Calendar calendar = Calendar.getInstance();
    private int currentYear = calendar.get(Calendar.YEAR);
    /**
     * currentMonth runs 1–12, while Calendar.MONTH starts at 0, hence the +1.
     */
    private int currentMonth = calendar.get(Calendar.MONTH) + 1;

    private String userId;

    /**
     * Read by the fragments through getAgendaInfos; run(0) clears and refills this same list
     * instead of replacing it.
     */
    private List<AgendaInfo> agendaInfos = new ArrayList<AgendaInfo>();

    public List<AgendaInfo> getAgendaInfos() {
        return agendaInfos;
    }

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agenda_calendar;
    }

    @Override
    protected void initData() {
        // The userId extra takes precedence over the logged-in user; with neither, a toast is
        // shown and the screen closes.
        userId = getIntent().getStringExtra("userId");
        if (userId == null) {
            userId = MyApplication.getInstance().getUserInfo().getUserID();
        }

        if (userId == null) {
            UiHelper.showToast(this, "无效的查询");
            finish();
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.head_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.head_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // A new agenda starts on the date selected in the middle page; request code 0 is
                // the one onActivityResult reloads on.
                bundle.putString("startTime", getCurrentDateString());
                UiHelper.startActivityForResultWithBundle(AgendaCalendarActivity.this,
                        AddAgendaActivity.class, bundle, 0);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle state. When scrolling stops on page 0 or 2, the month moves
                // one step, the title is updated and the pager jumps back to page 1 without
                // animation, so both neighbours stay reachable for the next swipe.
                if (state == 0) { // rolling finished
                    if (viewPager.getCurrentItem() != 1) {
                        if (viewPager.getCurrentItem() > 1) { // next month
                            nextMonth();
                        } else { // previous month
                            previousMonth();
                        }
                        titleView.setText(currentYear + "-" + currentMonth);
                        viewPager.setCurrentItem(1, false);
                        reloadAgenda();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Landing on the middle page, including the jump back above, pushes the current
                // month into it; the fragment ignores the call when its month is unchanged.
                if (position == 1) {
                    AgendaCalendarFragment fgm = (AgendaCalendarFragment) fragments.get(1);
                    fgm.updateMonth(currentYear, currentMonth);
                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        titleView.setText(currentYear + "-" + currentMonth);

        // fragments must exist before reloadAgenda, because handleAction reads fragments.get(1).
        setupPager();
        // The receiver is registered before the sync service starts, so a
        // com.talvevo.agenda_new_sync_data broadcast it sends is not missed.
        syncReceiver = new SyncReceiver();
        IntentFilter filter = new IntentFilter("com.talvevo.agenda_new_sync_data");
        registerReceiver(syncReceiver, filter);

        // The sync service always gets the logged-in user's id, even when userId came from the
        // intent.
        Intent intent = new Intent("cn.obsaren.energon.syncAgenda").setPackage(getPackageName());
        intent.putExtra("userid", MyApplication.getInstance().getUserInfo().getUserID());
        startService(intent);

        reloadAgenda();
    }

    @Override
    public String run(int index) {
        String result = null;
        if (index == 0) {
            // Agendas are fetched for a whole year by start prefix; narrowing them to a month
            // happens in the fragment's run(0).
            List<AgendaInfo> agendas =
                    EnergonDao.getInstance().findAgendasByStartPrefix(currentYear);
            agendaInfos.clear();
            agendaInfos.addAll(agendas);
            // The returned JSON is only a completion marker; handleAction looks at msg.what and
            // not at this text.
            result = "{\"Result\":\"Load Finish\"}";
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        if (msg.what == 0) {
            // Only the middle page reloads; the two neighbouring pages keep whatever they last
            // loaded.
            AgendaCalendarFragment fgm = (AgendaCalendarFragment) fragments.get(1);
            if (fgm != null) {
                fgm.reloadAgenda();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    reloadAgenda();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // syncReceiver is still null if afterViewInit never ran, and then no unregister is
        // attempted.
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
        }
    }

    private void nextMonth() {
        // Crossing a year boundary reloads because run(0) loads by year; e.g. month 12 becomes
        // month 1 with currentYear + 1.
        if (currentMonth == 12) {
            currentMonth = 1;
            currentYear++;
            reloadAgenda();
        } else {
            currentMonth++;
        }
    }

    private void previousMonth() {
        // Month 1 goes back to month 12 of the previous year, which also needs that year's agendas
        // reloaded.
        if (currentMonth == 1) {
            currentMonth = 12;
            currentYear -= 1;
            reloadAgenda();
        } else {
            currentMonth -= 1;
        }
    }

    private void setupPager() {
        fragments = new ArrayList<>();

        // Neighbour months wrap across years: for month 1 the left page gets month 12 of the
        // previous year, and for month 12 the right page gets month 1 of the next year.
        AgendaCalendarFragment fgm1 = AgendaCalendarFragment.newInstance(
                userId,
                currentMonth == 1 ? currentYear - 1 : currentYear,
                currentMonth == 1 ? 12 : currentMonth - 1);
        AgendaCalendarFragment fgm2 = AgendaCalendarFragment.newInstance(
                userId, currentYear, currentMonth);
        AgendaCalendarFragment fgm3 = AgendaCalendarFragment.newInstance(
                userId,
                currentMonth == 12 ? currentYear + 1 : currentYear,
                currentMonth == 12 ? 1 : currentMonth + 1);
        fragments.add(fgm1);
        fragments.add(fgm2);
        fragments.add(fgm3);

        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public void resetPager() {
        // Called by the fragment after it shows a day's agendas; moves the pager with a 1-pixel
        // fake drag. beginFakeDrag returns false while the user is dragging, and then nothing is
        // done.
        if (viewPager.beginFakeDrag()) {
            viewPager.fakeDragBy(1f);
            viewPager.endFakeDrag();
        }
    }

    private class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadAgenda();
        }
    }

    public void reloadAgenda() {
        // Background task 0; its completion arrives in handleAction with what 0.
        startThread(this, 0, false);
    }

    private String getCurrentDateString() {
        AgendaCalendarFragment fgm1 = (AgendaCalendarFragment) fragments.get(1);
        // Uses the middle page's selected date, or today as yyyy-MM-dd if that entry is null.
        return fgm1 != null ? fgm1.getCurrentDate() : DateUtil.formatNow("yyyy-MM-dd");
    }
}
