/*
 * Base for screens that build an approval request. It manages two editable contact rows, approvers
 * and carbon-copy recipients, plus a shared bottom date picker. Each row is a GridLayout whose
 * last child always stays at the end, with contact item views inserted before it and mirrored by
 * the approvers or ccContacts list. The add buttons launch MultiSelectOwnerActivity with the ids
 * already chosen, and onActivityResult replaces the whole row with the returned selection. After
 * the views are set up, the user's superior becomes the default approver, and a configured
 * commissioner may be copied in depending on the concrete subclass.
 */
package cn.obsaren.energon.ui.application;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
import cn.obsaren.energon.model.SysConfig;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.ui.base.BaseFragment;
import cn.obsaren.energon.ui.chat.MultiSelectOwnerActivity;

import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.wheelview.WheelTimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 创建审批页面的基类Fragment
 */
public abstract class BaseCreateApplicationFragment extends BaseFragment {
    /**
     * 审批人layout
     */
    protected GridLayout approverLayout;

    /**
     * 审批人
     */
    protected List<Contact> approvers = new ArrayList<>();

    /**
     * 选择审批人按钮
     */
    protected ImageButton addApproverButton;

    /**
     * 抄送人layout
     */
    protected GridLayout ccLayout;

    /**
     * 抄送人
     */
    protected List<Contact> ccContacts = new ArrayList<>();

    /**
     * 选择抄送人按钮
     */
    protected ImageButton addCcButton;

    /**
     * 日期选择器
     */
    private PopupWindow datePopup;

    /**
     * 日期选择器的点击目标
     */
    private View pickerTarget;

    /**
     * Final, so subclasses supply their layout only through getLayoutResource. That layout must
     * contain gl_approver, btn_addApprover, gl_cc and btn_addCc, which initView looks up and
     * casts.
     */
    @Override
    protected final int getLayoutId() {
        return getLayoutResource();
    }

    @Override
    protected void initView(View contentView) {
        approverLayout = (GridLayout) contentView.findViewById(R.id.gl_approver);
        addApproverButton = (ImageButton) contentView.findViewById(R.id.btn_addApprover);
        ccLayout = (GridLayout) contentView.findViewById(R.id.gl_cc);
        addCcButton = (ImageButton) contentView.findViewById(R.id.btn_addCc);

        addApproverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids already chosen are sent as the "users" extra so the picker can open with
                // them. Request code 2000 is matched in onActivityResult to refill the approver
                // row.
                List<String> ids = new ArrayList<>();
                for (Contact c : approvers) {
                    ids.add(c.getUser_id());
                }
                Intent intent = new Intent(mActivity, MultiSelectOwnerActivity.class);
                intent.putExtra("users", toGroupUsers(ids));
                intent.putExtra("title", "@审批人");
                intent.putExtra("isContainsUser", true);
                startActivityForResult(intent, 2000);
            }
        });
        addCcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the approver button, but request code 2001 routes the result to the
                // carbon-copy row instead.
                List<String> ids = new ArrayList<>();
                for (Contact c : ccContacts) {
                    ids.add(c.getUser_id());
                }
                Intent intent = new Intent(mActivity, MultiSelectOwnerActivity.class);
                intent.putExtra("users", toGroupUsers(ids));
                intent.putExtra("title", "@抄送人");
                intent.putExtra("isContainsUser", true);
                startActivityForResult(intent, 2001);
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // Runs after initView, so both rows and their lists exist. If findContact yields null for
        // the superior id, addContacts stops on that null and adds nothing.
        MyApplication app = MyApplication.getInstance();
        UserInfo me = app.getUserInfo();
        // 上级默认为审批人
        addContacts(true, app.findContact(me.getSuperiorId()));

        // 特定审批抄送给对应的专员
        SysConfig config = app.getSysConfig();
        // Only one branch applies, chosen by the concrete subclass. Each copies in the
        // commissioner id from SysConfig only when that id is not blank, resolves to a contact,
        // and is not the current user. CreateOtherFragment is not in this chain, so it gets no
        // default carbon copy.
        if (this instanceof CreateVacationFragment || this instanceof CreateFillClockFragment) {
            // 请假和补卡抄送给专员
            if (!StringUtils.isBlank(config.getTakeCommissioner())) {
                Contact target = app.findContact(config.getTakeCommissioner());
                if (target != null && !target.getUser_id().equals(me.getUserID())) {
                    addContacts(false, target);
                }
            }

        } else if (this instanceof CreateBusinessFragment) {
            // 出差抄送给专员
            if (!StringUtils.isBlank(config.getBusinessCommissioner())) {
                Contact target = app.findContact(config.getBusinessCommissioner());
                if (target != null && !target.getUser_id().equals(me.getUserID())) {
                    addContacts(false, target);
                }
            }

        } else if (this instanceof CreateExpenseFragment) {
            // 报销抄送给专员
            if (!StringUtils.isBlank(config.getExpenseCommissioner())) {
                Contact target = app.findContact(config.getExpenseCommissioner());
                if (target != null && !target.getUser_id().equals(me.getUserID())) {
                    addContacts(false, target);
                }
            }

        } else if (this instanceof CreateLoanFragment) {
            // 借款抄送给专员
            if (!StringUtils.isBlank(config.getBorrowingCommissioner())) {
                Contact target = app.findContact(config.getBorrowingCommissioner());
                if (target != null && !target.getUser_id().equals(me.getUserID())) {
                    addContacts(false, target);
                }
            }

        } else if (this instanceof CreateOvertimeFragment) {
            // 加班抄送给专员
            if (!StringUtils.isBlank(config.getWorkOvertimeCommissioner())) {
                Contact target = app.findContact(config.getWorkOvertimeCommissioner());
                if (target != null && !target.getUser_id().equals(me.getUserID())) {
                    addContacts(false, target);
                }
            }

        }
    }

    /**
     * 添加审批人/抄送人
     * 的布局
     *
     * @param isApprover 是否是审批人
     * @param contacts   联系人
     */
    private void addContacts(boolean isApprover, Contact... contacts) {
        // Arrays.asList wraps the varargs, so a single null argument becomes a one-element list
        // holding null, which the list overload stops on.
        addContacts(isApprover, Arrays.asList(contacts));
    }

    /**
     * Each contact's view is inserted at childCount - 1, just before the row's last child, so that
     * child stays last. A null entry ends the loop, and any contacts after it are skipped. Each
     * addition updates both the layout and the matching list.
     */
    private void addContacts(final boolean isApprover, List<Contact> contacts) {
        for (final Contact c : contacts) {
            if (c == null) break;
            final View itemView = View.inflate(mActivity, R.layout.item_approver, null);
            ImageView avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            ImageView removeView = (ImageView) itemView.findViewById(R.id.iv_remove);
            TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);

            GlideImageLoader2.loadWithPlaceholderAndError(mActivity, avatarView,
                    c.getHighImageUrl(), 0, R.drawable.sample_avatar, R.drawable.sample_avatar);

            // The listener captures this item view and this contact. Removing therefore drops
            // exactly this pair from the layout and the list, where List.remove takes only the
            // first equal element.
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isApprover) {
                        // 移除审批人
                        approverLayout.removeView(itemView);
                        approvers.remove(c);
                    } else {
                        // 移除抄送人
                        ccLayout.removeView(itemView);
                        ccContacts.remove(c);
                    }
                }
            });
            nameView.setText(c.getUser_name());
            if (isApprover) {
                // 添加到审批人区域
                approverLayout.addView(itemView, approverLayout.getChildCount() - 1);
                approvers.add(c);
            } else {
                // 添加到抄送人区域
                ccLayout.addView(itemView, ccLayout.getChildCount() - 1);
                ccContacts.add(c);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves both rows unchanged.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 2000:
                // 选择审批人
                List<Contact> selectedApprovers = getSelectedContacts(data);
                // The selection replaces the row outright. The list is cleared and every child but
                // the last is removed before the returned contacts are re-added, so an empty or
                // missing result clears all approvers.
                approvers.clear();
                approverLayout.removeViews(0, approverLayout.getChildCount() - 1);
                addContacts(true, selectedApprovers);
                break;
            case 2001:
                // 选择抄送人
                List<Contact> selectedCC = getSelectedContacts(data);
                // Same full replacement for carbon-copy recipients, keeping the row's last child.
                ccContacts.clear();
                ccLayout.removeViews(0, ccLayout.getChildCount() - 1);
                addContacts(false, selectedCC);
                break;
        }
    }

    protected void showDatePicker(View target) {
        // Passes today's date in yyyy-MM-dd form as the initial value.
        showDatePicker(target, DateUtil.getCurrentTime("yyyy-MM-dd"));
    }

    /**
     * 显示日期选择器Popup
     *
     * @param target  选择完成后随回调传回的view
     * @param initTime 初始时间(为null时，取yyyy-MM-dd格式的当前时间)
     */
    protected void showDatePicker(View target, String initTime) {
        // Stored in a field rather than captured, so the OK handler of the single cached popup
        // reports to whichever view opened the picker most recently.
        pickerTarget = target;
        // The popup and its WheelTimePicker are built once and then reused. initTime only takes
        // effect on this first build; later calls show the wheel as it was last left.
        if (datePopup == null) {
            View content = View.inflate(mActivity, R.layout.popup_wheel_date_time_picker_container, null);
            final WheelTimePicker wheelView = new WheelTimePicker(mActivity,
                    initTime == null ? DateUtil.getCurrentTime("yyyy-MM-dd") : initTime);
            ((LinearLayout) content.findViewById(R.id.line_container)).addView(wheelView.getView());
            content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePopup.dismiss();
                }
            });
            content.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then hands the wheel's time string and the current target
                    // to the subclass hook.
                    datePopup.dismiss();
                    onDatePicked(pickerTarget, wheelView.getTime());
                }
            });

            // The popup is focusable and touchable outside, so a tap outside it dismisses it
            // without calling onDatePicked.
            datePopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            datePopup.setOutsideTouchable(true);
            datePopup.setAnimationStyle(R.style.popup_window_style);
        }
        // approverLayout serves only as a view attached to the window for hiding the keyboard. The
        // popup is then shown at the bottom of the activity's decor view.
        UiHelper.hideKeyboard(approverLayout);
        datePopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    protected abstract int getLayoutResource();

    /**
     * 日期选择后的回调
     *
     * @param target 显示选择器时传入的view
     * @param value  选择的值
     */
    protected void onDatePicked(View target, String value) {
    }

    /**
     * 获取两个时间之间的差值
     *
     * @param start 开始时间
     * @param end   结束时间
     */
    protected float getTimeDifference(String start, String end) {
        // Delegates to DateUtil. The expected string format and the unit of the result come from
        // there.
        return DateUtil.getTimeDifference(start, end);
    }

    /**
     * Wraps each id in a GroupUser with only userID set. A null or empty list yields a GroupUsers
     * with no users.
     */
    private GroupUsers toGroupUsers(List<String> userIDs) {
        List<GroupUser> users = new ArrayList<>();
        if (!CollectionUtil.isEmpty(userIDs)) {
            for (String userID : userIDs) {
                GroupUser temp = new GroupUser();
                temp.setUserID(userID);
                users.add(temp);
            }
        }
        return new GroupUsers(users);
    }

    @SuppressWarnings("all")
    private List<Contact> getSelectedContacts(Intent data) {
        // Unchecked cast of the serialized "contacts" extra. A missing extra becomes an empty
        // list, so callers can iterate without a null check.
        List<Contact> selectedApprovers = (List<Contact>) data.getSerializableExtra("contacts");
        if (selectedApprovers == null) {
            selectedApprovers = new ArrayList<>();
        }
        return selectedApprovers;
    }
}
