/*
 * Shows the signed-in user and the chat partner side by side, with a switch that pins or unpins
 * the chat by storing the partner's voip account as a Stick row. The switch starts from the Stick
 * rows already saved, and later toggles save or delete that row. Taps open the user's own profile,
 * the partner's detail page, or the group picker, which gets both people as its starting members.
 * It implements NetTask but runs no tasks of its own.
 */
package cn.obsaren.energon.ui.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.ui.addressbook.DetailContactActivity;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.chat.model.Stick;
import cn.obsaren.energon.ui.user.MySelfActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.switchbutton.SwitchButton;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class SingleChatInfoActivity extends SwipBaseActivity implements NetTask {

    @ViewInject(R.id.head_title)
    private TextView titleView;
    @ViewInject(R.id.single_chat_info_stick_switch)
    private SwitchButton stickSwitch;
    @ViewInject(R.id.single_chat_info_self_avatar)
    private ImageView selfAvatar;
    @ViewInject(R.id.single_chat_info_chatter_avatar)
    private ImageView chatterAvatar;
    @ViewInject(R.id.single_chat_info_self_name)
    private TextView selfNameView;
    @ViewInject(R.id.single_chat_info_chatter_name)
    private TextView chatterNameView;

    private Contact chatter;

    private UserInfo selfInfo;
    /**
     * True when a Stick row already holds the partner's account; stays false on no match or a
     * database error.
     */
    private boolean stuck = false;

    private DbUtils db = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_chat_info;
    }

    @Override
    protected void initData() {
        // Requires a Contact under "chatter"; the extras are read without a null check.
        chatter = (Contact) getIntent().getExtras().getSerializable("chatter");
        selfInfo = MyApplication.getInstance().getUserInfo();

        String selfHead = selfInfo.getHighImageUrl();
        // Each avatar loads only when its URL is not blank; otherwise the image view is left as it
        // is.
        if (!StringUtils.isBlank(selfHead)) {
            GlideImageLoader2.load(mActivity, selfAvatar, selfHead);
        }
        selfNameView.setText(selfInfo.getUserName());

        String chatterHead = chatter.getHighImageUrl();
        if (!StringUtils.isBlank(chatterHead)) {
            GlideImageLoader2.load(mActivity, chatterAvatar, chatterHead);
        }
        chatterNameView.setText(chatter.getUser_name());

        titleView.setText(R.string.chat_msg);

        db = MyApplication.getInstance().getDbUtils();
        try {
            // Loads every Stick row and compares ids with the partner's voip account, stopping at
            // the first match.
            List<Stick> stickList = db.findAll(Selector.from(Stick.class));
            if (!CollectionUtil.isEmpty(stickList)) {
                String userId = chatter.getVoipAccount();
                for (Stick stick : stickList) {
                    if (userId.equals(stick.getId())) {
                        stuck = true;
                        break;
                    }
                }
            }
        } catch (DbException e) {
            // A read failure is only logged, so the switch starts unchecked.
            e.printStackTrace();
        }

        // Set before the listener is attached, so restoring the saved state does not save or
        // delete a row.
        stickSwitch.setChecked(stuck);
        stickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Checking saves a new row keyed by the partner's account; unchecking deletes
                // every row with that id. Failures are only logged, so the switch can differ from
                // the database.
                if (checked) {
                    Stick stick = new Stick(chatter.getVoipAccount());
                    try {
                        db.save(stick);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        db.delete(Stick.class, WhereBuilder.b("id", "=", chatter.getVoipAccount()));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        findViewById(R.id.head_right_btn).setVisibility(View.GONE);
    }

    /**
     * Required by NetTask; this screen starts no tasks, so run returns null and handleAction is
     * empty.
     */
    @Override
    public String run(int i) {
        return null;
    }

    @Override
    public void handleAction(Message msg) {

    }

    @OnClick(R.id.head_back)
    public void finish(View v) {
        terminate(v);
    }

    @OnClick(R.id.single_chat_info_self_layout)
    public void showSelf(View v) {
        // Passes the current user info to the profile screen under "userInfo".
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", userInfo);
        UiHelper.startActivityWithBundle(this, MySelfActivity.class, bundle);
    }

    @OnClick(R.id.single_chat_info_chatter_layout)
    public void showChatter(View v) {
        Bundle bundle = new Bundle();
        // The detail page receives the partner's user id, not the voip account.
        bundle.putString("user_id", chatter.getUser_id());
        UiHelper.startActivityWithBundle(this, DetailContactActivity.class, bundle);
    }

    @OnClick(R.id.single_chat_info_create_group_layout)
    public void createGrouo(View v) {
        // The user goes first, then the partner; Single2GroupActivity reads this list from "users"
        // and puts these ids ahead of the selected contacts.
        GroupUser user = new GroupUser();
        user.setUserID(selfInfo.getUserID());
        user.setUserName(selfInfo.getUserName());
        GroupUser chatter1 = new GroupUser();
        chatter1.setUserID(chatter.getUser_id());
        chatter1.setUserName(chatter.getUser_name());
        List<GroupUser> groupUserList = new ArrayList<>();
        groupUserList.add(user);
        groupUserList.add(chatter1);

        GroupUsers users = new GroupUsers(groupUserList);
        Bundle bundle = new Bundle();
        bundle.putSerializable("users", users);
        UiHelper.startActivityWithBundle(this, Single2GroupActivity.class, bundle);
    }

}
