/*
 * Hosts the approval-creation screen, where one of seven type-specific fragments is shown in
 * fl_content. The fragment is chosen first by the "applicationType" extra and later through the
 * title's type popup. Fragments are created lazily and added under a fixed tag on first use; after
 * that they are only hidden or shown, so each keeps its entered data while the user switches
 * types. After recreation, restoreFragments looks them up by the same tags before showFragment
 * runs. The submit button forwards to the fragment of the current type.
 */
package cn.obsaren.energon.ui.application;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.widget.ApplicationTypePopupWindow;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 创建申请
 */
public class CreateApplicationActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_submit)
    private TextView submitView;

    /**
     * 切换审批类型popup window
     */
    private ApplicationTypePopupWindow typePopup;

    /**
     * 审批类型{1:请假,2:出差,3:报销,4:借款,5:加班,6:补卡,7:其他}
     */
    private int applicationType;

    /**
     * 请假Fragment
     */
    private CreateVacationFragment vacationFragment;

    /**
     * 出差申请Fragment
     */
    private CreateBusinessFragment businessFragment;

    /**
     * 报销申请Fragment
     */
    private CreateExpenseFragment expenseFragment;

    /**
     * 借款申请Fragment
     */
    private CreateLoanFragment loanFragment;

    /**
     * 加班申请Fragment
     */
    private CreateOvertimeFragment overtimeFragment;

    /**
     * 补卡申请Fragment
     */
    private CreateFillClockFragment fillClockFragment;

    /**
     * 其他类型的审批fragment
     */
    private CreateOtherFragment otherFragment;

    @Override
    protected void initData() {
        // Defaults to 1, the vacation form, when the extra is absent.
        applicationType = getIntent().getIntExtra("applicationType", 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_application;
    }

    @Override
    protected void initView() {
        // All three views share this activity's onClick, which switches on the view id.
        backButton.setOnClickListener(this);
        submitView.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // Must run before showFragment. Otherwise, after the activity is recreated, the fields
        // would be null and showFragment would create and add a second fragment under the same
        // tag.
        restoreFragments();
        showFragment(applicationType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                terminate(v);
                break;
            case R.id.tv_submit:
                // Routed by applicationType, which showFragment keeps current. The null checks
                // cover types never shown in this activity. The loan, fill-clock and other forms
                // expose submitForm, while the rest expose submit. A type outside 1 to 7 does
                // nothing.
                switch (applicationType) {
                    case 1: // 请假申请
                        if (vacationFragment != null) {
                            vacationFragment.submit();
                        }
                        break;
                    case 2: // 出差申请
                        if (businessFragment != null) {
                            businessFragment.submit();
                        }
                        break;
                    case 3: // 报销申请
                        if (expenseFragment != null) {
                            expenseFragment.submit();
                        }
                        break;
                    case 4: // 借款申请
                        if (loanFragment != null) {
                            loanFragment.submitForm();
                        }
                        break;
                    case 5: // 加班申请
                        if (overtimeFragment != null) {
                            overtimeFragment.submit();
                        }
                        break;
                    case 6: // 补卡申请
                        if (fillClockFragment != null) {
                            fillClockFragment.submitForm();
                        }
                        break;

                    case 7: // 其他类型的审批
                        if (otherFragment != null) {
                            otherFragment.submitForm();
                        }
                    break;
                }
                break;
            case R.id.tv_title:
                // The popup is created once. Its listener ignores a pick of the type already
                // shown; otherwise it hides whatever is visible and then shows the chosen type.
                if (typePopup == null) {
                    typePopup = new ApplicationTypePopupWindow(this);
                    typePopup.setOnTypeSelectedListener(new ApplicationTypePopupWindow.OnTypeSelectedListener() {
                        @Override
                        public void onTypeSelected(int type) {
                            if (applicationType != type) {
                                hideAllFragments();
                                showFragment(type);
                            }
                        }
                    });
                }
                typePopup.showAsDropDown(v);
                break;
        }
    }

    /**
     * These tags must match the ones used in showFragment. A tag not yet added returns null,
     * leaving that field for showFragment to create.
     */
    private void restoreFragments() {
        vacationFragment = (CreateVacationFragment) getSupportFragmentManager().findFragmentByTag("vacation");
        businessFragment = (CreateBusinessFragment) getSupportFragmentManager().findFragmentByTag("business");
        expenseFragment = (CreateExpenseFragment) getSupportFragmentManager().findFragmentByTag("expense");
        loanFragment = (CreateLoanFragment) getSupportFragmentManager().findFragmentByTag("loan");
        overtimeFragment = (CreateOvertimeFragment) getSupportFragmentManager().findFragmentByTag("overtime");
        fillClockFragment = (CreateFillClockFragment) getSupportFragmentManager().findFragmentByTag("fillClock");
        otherFragment = (CreateOtherFragment) getSupportFragmentManager().findFragmentByTag("other");
    }

    /**
     * Hides only fragments that are currently visible, all in one transaction. That transaction is
     * committed before showFragment opens its own.
     */
    private void hideAllFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (vacationFragment != null && vacationFragment.isVisible()) {
            transaction.hide(vacationFragment);
        }
        if (businessFragment != null && businessFragment.isVisible()) {
            transaction.hide(businessFragment);
        }
        if (expenseFragment != null && expenseFragment.isVisible()) {
            transaction.hide(expenseFragment);
        }
        if (loanFragment != null && loanFragment.isVisible()) {
            transaction.hide(loanFragment);
        }
        if (overtimeFragment != null && overtimeFragment.isVisible()) {
            transaction.hide(overtimeFragment);
        }
        if (fillClockFragment != null && fillClockFragment.isVisible()) {
            transaction.hide(fillClockFragment);
        }
        if (otherFragment != null && otherFragment.isVisible()) {
            transaction.hide(otherFragment);
        }
        transaction.commit();
    }

    private void showFragment(int type) {
        // Set before the switch, so submit routing follows the new type even when the type has no
        // case. In that case the title stays 创建审批 and the empty transaction changes nothing.
        this.applicationType = type;
        String title = "创建审批";

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (type) {
            case 1: // 请假申请
                title = "请假申请";
                // Each case follows the same pattern: create the fragment on first use, add it
                // with its tag if the manager lacks it, and otherwise just show it so its state is
                // kept.
                if (vacationFragment == null) {
                    vacationFragment = new CreateVacationFragment();
                }
                if (!vacationFragment.isAdded()) {
                    transaction.add(R.id.fl_content, vacationFragment, "vacation");
                } else {
                    transaction.show(vacationFragment);
                }
                break;
            case 2: // 出差申请
                title = "出差申请";
                if (businessFragment == null) {
                    businessFragment = new CreateBusinessFragment();
                }
                if (!businessFragment.isAdded()) {
                    transaction.add(R.id.fl_content, businessFragment, "business");
                } else {
                    transaction.show(businessFragment);
                }
                break;
            case 3: // 报销申请
                title = "报销申请";
                if (expenseFragment == null) {
                    expenseFragment = new CreateExpenseFragment();
                }
                if (!expenseFragment.isAdded()) {
                    transaction.add(R.id.fl_content, expenseFragment, "expense");
                } else {
                    transaction.show(expenseFragment);
                }
                break;
            case 4: // 借款申请
                title = "借款申请";
                if (loanFragment == null) {
                    loanFragment = new CreateLoanFragment();
                }
                if (!loanFragment.isAdded()) {
                    transaction.add(R.id.fl_content, loanFragment, "loan");
                } else {
                    transaction.show(loanFragment);
                }
                break;
            case 5: // 加班申请
                title = "加班申请";
                if (overtimeFragment == null) {
                    overtimeFragment = new CreateOvertimeFragment();
                }
                if (!overtimeFragment.isAdded()) {
                    transaction.add(R.id.fl_content, overtimeFragment, "overtime");
                } else {
                    transaction.show(overtimeFragment);
                }
                break;
            case 6: // 补卡申请
                title = "补卡申请";
                if (fillClockFragment == null) {
                    // Built from the launching intent's "fillTime" extra and its "fillType" extra
                    // (default 0). These extras are read only when the fragment is first created.
                    fillClockFragment = CreateFillClockFragment.newInstance(
                            getIntent().getStringExtra("fillTime"),
                            getIntent().getIntExtra("fillType", 0));
                }
                if (!fillClockFragment.isAdded()) {
                    transaction.add(R.id.fl_content, fillClockFragment, "fillClock");
                } else {
                    transaction.show(fillClockFragment);
                }
                break;

            case 7: // 其他类型审批
                title = getString(R.string.other);
                if(otherFragment==null){
                    // Receives the launching intent's "bindId" extra, read only on first creation.
                    otherFragment = CreateOtherFragment.newInstance(
                            getIntent().getStringExtra("bindId"));
                }

                if(!otherFragment.isAdded()){
                    transaction.add(R.id.fl_content, otherFragment, "other");
                }else{
                    transaction.show(otherFragment);
                }

                break;

        }

        // Commits the add or show, then sets the header to the chosen type's title. For example,
        // type 3 shows the expense form titled 报销申请.
        transaction.commit();
        titleView.setText(title);
    }
}
