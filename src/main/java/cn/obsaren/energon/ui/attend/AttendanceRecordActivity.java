/*
 * Shows a user's attendance calendar as an endless month pager built from three fragment pages,
 * with the middle page always the one shown. Swiping to a side page shifts the stored year and
 * month by one and updates the title. The pager then jumps back to the middle page without
 * animation, which makes the middle fragment reload the new month. The user comes from the
 * launching intent or the logged-in user. Once the views exist, a background sync service is
 * started for that user.
 */
package cn.obsaren.energon.ui.attend;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.MyFragmentPageAdapter;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 考勤记录
 */
public class AttendanceRecordActivity extends BaseActivity implements AttendanceRecordFragment.OnRecordsLoadedListener {

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.tv_title)
    private TextView titleView;

    private String userId;
    private List<Fragment> fragments;
    /**
     * Month is stored 1-based (Calendar.MONTH plus one), as the fragments and the title expect.
     * Year and month are read once at construction and are changed only by the pager handlers.
     */
    private Calendar calendar = Calendar.getInstance();
    private int currentYear = calendar.get(Calendar.YEAR);
    private int currentMonth = calendar.get(Calendar.MONTH) + 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attendance_record;
    }

    @Override
    protected void initData() {
        // Falls back to the logged-in user's ID when the intent carries none. With neither, a
        // toast is shown and the activity finishes.
        userId = getIntent().getStringExtra("userId");
        if (userId == null)
            userId = MyApplication.getInstance().getUserInfo().getUserID();
        if (userId == null) {
            UiHelper.showToast(this, "无效的查询");
            finish();
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This also fires when the idle handler resets the pager to page 1, and by then
                // currentYear and currentMonth already hold the shifted month. Only the middle
                // fragment is reloaded; the side fragments keep the months they were created with.
                if (position == 1) {
                    AttendanceRecordFragment fragment = (AttendanceRecordFragment) fragments.get(1);
                    fragment.loadMonth(currentYear, currentMonth);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Acts only once scrolling has settled on a side page: page 2 moves one month
                // forward and page 0 one month back. The pager is then put back on page 1 so there
                // is always a page on either side to swipe to.
                if (state == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() != 1) {
                    if (viewPager.getCurrentItem() > 1)
                        nextMonth();
                    else
                        previousMonth();
                    titleView.setText(currentYear + "." + currentMonth);
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        titleView.setText(currentYear + "." + currentMonth);
        setupFragments();

        // setPackage keeps the action-based intent inside this app; the user ID is passed under
        // the key userid.
        Intent syncIntent = new Intent("cn.obsaren.energon.syncAttend").setPackage(getPackageName());
        syncIntent.putExtra("userid", userId);
        startService(syncIntent);
    }

    private void nextMonth() {
        // Wraps across the year: month 12 of year Y becomes month 1 of Y+1.
        if (currentMonth == 12) {
            currentMonth = 1;
            currentYear += 1;
        } else {
            currentMonth++;
        }
    }

    private void previousMonth() {
        // Wraps the other way: month 1 of year Y becomes month 12 of Y-1.
        if (currentMonth == 1) {
            currentMonth = 12;
            currentYear -= 1;
        } else {
            currentMonth--;
        }
    }

    private void setupFragments() {
        fragments = new ArrayList<>();
        // Neighbour months use the same wrap as previousMonth and nextMonth. With current month 1
        // the left page gets month 12 of the year before; with month 12 the right page gets month
        // 1 of the next year.
        AttendanceRecordFragment fragment1 = AttendanceRecordFragment.newInstance(userId,
                currentMonth == 1 ? currentYear - 1 : currentYear,
                currentMonth == 1 ? 12 : currentMonth - 1);
        AttendanceRecordFragment fragment2 = AttendanceRecordFragment.newInstance(userId, currentYear, currentMonth);
        AttendanceRecordFragment fragment3 = AttendanceRecordFragment.newInstance(userId,
                currentMonth == 12 ? currentYear + 1 : currentYear,
                currentMonth == 12 ? 1 : currentMonth + 1);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Starting on the middle page leaves one page on each side for swiping.
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public void onRecordsLoaded() {
        // Called by a fragment after it shows a day's details. A one-pixel fake drag nudges the
        // pager, and it runs only when a fake drag can begin, which is not while the user is
        // dragging. If the pager settles back on page 1, the idle handler leaves the month
        // unchanged.
        if (viewPager.beginFakeDrag()) {
            viewPager.fakeDragBy(1.0f);
            viewPager.endFakeDrag();
        }
    }
}
