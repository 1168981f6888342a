/*
 * The Me tab. initView registers this fragment as the click listener of every id in ENTRY_IDS,
 * afterViewInit fills the header from the application's UserInfo, and onClick maps each id to the
 * activity it opens, with a bundle for the profile, attendance-query and conference entries.
 * flag_modifyUserInfo is checked on onResume and when the tab is shown again, so the header
 * reloads once after a change. A single static instance is handed out by getInstance and dropped
 * in onDestroy.
 */
package cn.obsaren.energon.ui.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.ui.agenda.AgendaCalendarActivity;
import cn.obsaren.energon.ui.application.ApplicationListActivity;
import cn.obsaren.energon.ui.attend.AttendanceActivity;
import cn.obsaren.energon.ui.attend.QueryAttendActivity;
import cn.obsaren.energon.ui.base.BaseFragment;
import cn.obsaren.energon.ui.conf.StartConfActivity;
import cn.obsaren.energon.ui.cost.CostInvoiceActivity;
import cn.obsaren.energon.ui.learning.LearningTaskActivity;
import cn.obsaren.energon.ui.learning.LibraryActivity;
import cn.obsaren.energon.ui.myfile.MyFileActivity;
import cn.obsaren.energon.ui.performance.PerformanceActivity;
import cn.obsaren.energon.ui.schedule.ProjectScheduleActivity;
import cn.obsaren.energon.ui.user.FeedbackActivity;
import cn.obsaren.energon.ui.user.MySelfActivity;
import cn.obsaren.energon.ui.user.RegisterActivity;
import cn.obsaren.energon.ui.user.RegisterInviteActivity;
import cn.obsaren.energon.ui.user.SettingActivity;
import cn.obsaren.energon.ui.worklog.WorklogActivity;

import com.talvevo.alarmclock.AlarmActivity;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * The Me tab: the user's name and avatar (opening the profile) and one entry for each screen of
 * the user's own work.
 */
public class TabMeFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.head_left_btn)
    private ImageView mLeft;
    @ViewInject(R.id.head_right_btn)
    private ImageView mRight;
    @ViewInject(R.id.head_title)
    private TextView mTitle;
    @ViewInject(R.id.me_avatar)
    private ImageView mAvatar;
    @ViewInject(R.id.me_name)
    private TextView mName;
    @ViewInject(R.id.me_department)
    private TextView mDepartment;

    /**
     * Every id here is wired in initView and needs a matching case in onClick; an id that is
     * missing from the layout makes findViewById return null, and initView then throws.
     */
    private static final int[] ENTRY_IDS = {R.id.me_header, R.id.me_application, R.id.me_attendance,
            R.id.me_attendance_query, R.id.me_worklog, R.id.me_agenda, R.id.me_alarm, R.id.me_performance, R.id.me_schedule,
            R.id.me_cost_invoice, R.id.me_library, R.id.me_learning_task, R.id.me_conference, R.id.me_file,
            R.id.me_register, R.id.me_register_invite, R.id.me_feedback, R.id.me_setting};

    /**
     * Set by MySelfActivity after the avatar changed; the header is reloaded when this tab shows
     * again.
     */
    public boolean flag_modifyUserInfo = false;

    /**
     * Holds the one shared fragment; onDestroy sets it back to null so the next getInstance builds
     * a fresh fragment instead of returning a destroyed one.
     */
    private static TabMeFragment instance;

    /**
     * Creates the fragment on the first call and returns that same object until onDestroy clears
     * it.
     */
    public static TabMeFragment getInstance() {
        if (instance == null) {
            instance = new TabMeFragment();
        }
        return instance;
    }

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_me;
    }

    @Override
    protected void initView(View view) {
        mTitle.setText("我的");
        mLeft.setVisibility(View.GONE);
        mRight.setVisibility(View.GONE);
        for (int id : ENTRY_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void afterViewInit() {
        showUserInfo();
    }

    @Override
    public void onResume() {
        // onResume covers coming back from another activity such as MySelfActivity, while
        // onHiddenChanged covers tab switches, where the fragment is shown again without being
        // resumed.
        super.onResume();
        refreshIfModified();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshIfModified();
        }
    }

    /**
     * The flag is cleared before the reload, so each change refreshes the header once. If mName is
     * still null, the views are not injected yet, and the flag stays set for a later call.
     */
    private void refreshIfModified() {
        if (flag_modifyUserInfo && mName != null) {
            flag_modifyUserInfo = false;
            showUserInfo();
        }
    }

    private void showUserInfo() {
        // getUserInfo is used without a null check, so user info must already be present when the
        // header is filled.
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        mName.setText(userInfo.getUserName());
        mDepartment.setText(userInfo.getDivision());
        // The same default head drawable is used for the placeholder and for the error image, so
        // an empty or failing URL still shows a default avatar.
        GlideImageLoader2.loadWithPlaceholderAndError(mActivity, mAvatar, userInfo.getHighImageUrl(), 0,
                R.drawable.touxiang, R.drawable.touxiang);
    }

    @Override
    public void onClick(View v) {
        // User info is read on every click rather than cached, so each entry gets the current
        // values after a profile change.
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        // A new Bundle is made for each click; only the header, attendance-query and conference
        // cases put anything in it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.me_header:
                // The key strings used in these cases are what the started activities must look
                // up.
                bundle.putSerializable("userInfo", userInfo);
                UiHelper.startActivityWithBundle(mActivity, MySelfActivity.class, bundle);
                break;
            case R.id.me_application:
                UiHelper.startActivity(mActivity, ApplicationListActivity.class);
                break;
            case R.id.me_attendance:
                UiHelper.startActivity(mActivity, AttendanceActivity.class);
                break;
            case R.id.me_attendance_query:
                // The attendance query opens for the current user's own id.
                bundle.putString("userId", userInfo.getUserID());
                UiHelper.startActivityWithBundle(mActivity, QueryAttendActivity.class, bundle);
                break;
            case R.id.me_worklog:
                UiHelper.startActivity(mActivity, WorklogActivity.class);
                break;
            case R.id.me_agenda:
                UiHelper.startActivity(mActivity, AgendaCalendarActivity.class);
                break;
            case R.id.me_alarm:
                UiHelper.startActivity(mActivity, AlarmActivity.class);
                break;
            case R.id.me_performance:
                UiHelper.startActivity(mActivity, PerformanceActivity.class);
                break;
            case R.id.me_schedule:
                UiHelper.startActivity(mActivity, ProjectScheduleActivity.class);
                break;
            case R.id.me_cost_invoice:
                UiHelper.startActivity(mActivity, CostInvoiceActivity.class);
                break;
            case R.id.me_library:
                UiHelper.startActivity(mActivity, LibraryActivity.class);
                break;
            case R.id.me_learning_task:
                UiHelper.startActivity(mActivity, LearningTaskActivity.class);
                break;
            case R.id.me_conference:
                // The conference starts with the current user alone; StartConfActivity adds the
                // others.
                ArrayList<Contact> contacts = new ArrayList<>();
                // Only the id, VoIP account, name and gender are copied from UserInfo; every other
                // Contact field keeps its default.
                Contact self = new Contact();
                self.setUser_id(userInfo.getUserID());
                self.setVoipAccount(userInfo.getVoipAccount());
                self.setUser_name(userInfo.getUserName());
                self.setUser_gender(userInfo.getUser_gender());
                contacts.add(self);
                // The variable is declared as ArrayList because putSerializable needs a
                // Serializable type, which the List interface is not.
                bundle.putSerializable("contacts", contacts);
                UiHelper.startActivityWithBundle(mActivity, StartConfActivity.class, bundle);
                break;
            case R.id.me_file:
                UiHelper.startActivity(mActivity, MyFileActivity.class);
                break;
            case R.id.me_register:
                UiHelper.startActivity(mActivity, RegisterActivity.class);
                break;
            case R.id.me_register_invite:
                UiHelper.startActivity(mActivity, RegisterInviteActivity.class);
                break;
            case R.id.me_feedback:
                UiHelper.startActivity(mActivity, FeedbackActivity.class);
                break;
            case R.id.me_setting:
                UiHelper.startActivity(mActivity, SettingActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the static reference lets the destroyed fragment and its views be collected.
        instance = null;
    }
}
