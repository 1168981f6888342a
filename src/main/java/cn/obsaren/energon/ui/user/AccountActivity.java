/*
 * Lists saved login accounts and lets the user switch to one, delete one through a swipe menu, or
 * add one from the list footer. The "account_set" preference holds keys of the form
 * companyCode;account. Each key, lower-cased, names a value of the form
 * customerId;customerName;password, with an optional fourth avatar field. afterViewInit reads
 * these entries on a background thread, then appends them to accountList on the UI thread, and
 * AccountAdapter renders them. Switching or adding an account logs out first and then opens
 * LoginActivity.
 */
package cn.obsaren.energon.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.login.LoginActivity;

import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.swipemenulistview.MenuCreator;
import com.talvevo.lib.widget.swipemenulistview.SwipeMenu;
import com.talvevo.lib.widget.swipemenulistview.SwipeMenuItem;
import com.talvevo.lib.widget.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Description:账号管理
 */

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.head_title)
    TextView titleView;

    @ViewInject(R.id.head_left_btn)
    ImageView leftButton;

    @ViewInject(R.id.head_right_btn)
    ImageView rightButton;

    @ViewInject(R.id.listView)
    SwipeMenuListView accountListView;

    /**
     * The backing list for AccountAdapter. onDestroy sets it to null so that a background load
     * finishing late is dropped.
     */
    AccountAdapter accountAdapter;

    List<AccountInfo> accountList;

    /**
     * Mirrors the "account_set" preference and is written back whole whenever an account is
     * deleted.
     */
    Set<String> accountKeys;

    UserInfo userInfo;

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void initView() {
        titleView.setText(R.string.account_manage);
        rightButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(this);

        userInfo = MyApplication.getInstance().getUserInfo();
        accountList = new ArrayList<>();
        accountAdapter = new AccountAdapter();

        accountListView.setAdapter(accountAdapter);
        accountListView.setMenuCreator(menuCreator);
        accountListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                AccountInfo accountInfo = accountAdapter.getAccount(position);
                // Rebuilds the same companyCode;account key stored in account_set, so both the set
                // entry and the per-account preference can be removed.
                String key = accountInfo.companyCode + ";" + accountInfo.account;

                // index==0 删除
                switch (index) {
                    case 0:
                        // The key leaves the set before the set is saved again, so the preference
                        // stops listing it. Only then is the row removed from accountList and the
                        // adapter refreshed.
                        accountKeys.remove(key);
                        PrefsUtil2.removeValue(AccountActivity.this, key);

                        PrefsUtil2.putStringSet(AccountActivity.this,"account_set",accountKeys);

                        accountList.remove(position);
                        accountAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        accountListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AccountInfo accountInfo = accountAdapter.getAccount(position);
                String companyCode = (String)PrefsUtil2.getValue(AccountActivity.this,"companyCode","");
                String email = (String)PrefsUtil2.getValue(AccountActivity.this,"email","");

                // Nothing happens when the tapped account matches the stored companyCode and
                // email, ignoring case. Otherwise its credentials are stored as the ones to log in
                // with, the user is logged out and LoginActivity is opened.
                if (!(companyCode.equalsIgnoreCase(accountInfo.companyCode) && email.equalsIgnoreCase(accountInfo.account))) {

                    PrefsUtil2.putValue(AccountActivity.this,"companyCode",accountInfo.companyCode);
                    PrefsUtil2.putValue(AccountActivity.this,"email",accountInfo.account);
                    PrefsUtil2.putValue(AccountActivity.this,"psw",accountInfo.password);

                    MyApplication.getInstance().logout();

                    Intent intent = new Intent(AccountActivity.this,LoginActivity.class);
                    startActivity(intent);

                    // Finishing waits 500 ms so LoginActivity can start first.
                    // overridePendingTransition(0,0) suppresses the closing animation.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            overridePendingTransition(0,0);
                        }
                    },500);

                }
            }
        });

        accountListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UiHelper.hideKeyboard(v);
                // Returning false leaves the touch to the list, so hiding the keyboard does not
                // block scrolling or swiping.
                return false;
            }
        });

        View footerView = getLayoutInflater().inflate(R.layout.add_account,null);
        accountListView.addFooterView(footerView);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The "from" value of 1 travels to LoginActivity in the bundle. The current login
                // is cleared before that screen opens.
                bundle.putInt("from", 1);

                MyApplication.getInstance().logout();

                UiHelper.startActivityWithBundle(mActivity, LoginActivity.class, bundle);
            }
        });


    }

    @Override
    protected void afterViewInit() {

        accountKeys = new HashSet<>();
        // An empty set is passed as the fallback for when the preference is absent.
        accountKeys = PrefsUtil2.getStringSet(this,"account_set",accountKeys);

        // Copied into a final local so the worker thread keeps a reference to this set even after
        // onDestroy clears the field.
        final Set<String> keys = accountKeys;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AccountInfo> loaded = new ArrayList<>();
                if (keys.size() > 0) {

                    Iterator<String> iter = keys.iterator();

                    while (iter.hasNext()) {
                        AccountInfo accountInfo = new AccountInfo();
                        String str = iter.next();

                        // The key is split on ';', with the first part as companyCode and the
                        // second as account. A key without ';' throws here.
                        accountInfo.companyCode = str.split(";")[0];
                        accountInfo.account = str.split(";")[1];

                        // Looked up under the lower-cased key. Keys with a blank value are
                        // skipped. A value "C1;Name;pw" fills three fields and leaves avatarUrl
                        // null, while a fourth part fills avatarUrl.
                        String accountInfoValue = (String)PrefsUtil2.getValue(AccountActivity.this,str.toLowerCase(),"");
                        if (!StringUtils.isBlank(accountInfoValue)) {
                            accountInfo.customerId = accountInfoValue.split(";")[0];
                            accountInfo.customerName = accountInfoValue.split(";")[1];
                            accountInfo.password = accountInfoValue.split(";")[2];
                            if (accountInfoValue.split(";").length > 3) {
                                accountInfo.avatarUrl = accountInfoValue.split(";")[3];
                            }
                            loaded.add(accountInfo);
                        }

                    }

                    // UI work is posted only when the set was non-empty, so an empty set leaves
                    // the list untouched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // accountList is null after onDestroy, so results arriving after the
                            // screen closes are discarded.
                            if (accountList == null) {
                                return;
                            }
                            accountList.addAll(loaded);
                            accountAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accountList = null;
        accountKeys = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                this.terminate(v);
                break;
        }
    }

    /**
     * Builds a single red delete item 60 dp wide. It is menu index 0, which is the index the menu
     * click listener handles.
     */
    MenuCreator menuCreator = new MenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(dpToPx(60));
            deleteItem.setIcon(R.drawable.ic_delete);
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Converts density-independent pixels to pixels using the screen's display metrics. At density
     * 2.0, dpToPx(60) returns 120.
     */
    int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Reads accountList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    class AccountAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getAccount(position);
        }

        @Override
        public int getCount() {
            return accountList.size();
        }

        public AccountInfo getAccount(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell accounts apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            AccountInfo accountInfo = getAccount(position);

            // Inflates a row and caches its child views in a ViewHolder tag only when no recycled
            // view is supplied. Otherwise the cached holder is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_account,null);
                viewHolder.avatarView = (ImageView)convertView.findViewById(R.id.avatar);
                viewHolder.nameView = (TextView)convertView.findViewById(R.id.customer_name);
                viewHolder.accountView = (TextView)convertView.findViewById(R.id.account);
                viewHolder.statusView = (ImageView)convertView.findViewById(R.id.status);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows are filled in only when the account has a customerId.
            if (accountInfo != null && !StringUtils.isBlank(accountInfo.customerId)) {
                // The default avatar is set before any load, so a recycled row shows it when
                // avatarUrl is blank. It is also passed as the placeholder and error image for the
                // load.
                viewHolder.avatarView.setImageResource(R.drawable.touxiang);
                if(!StringUtils.isBlank(accountInfo.avatarUrl)) {
                    GlideImageLoader2.loadWithPlaceholderAndError(mActivity, viewHolder.avatarView,
                            accountInfo.avatarUrl, 0,  R.drawable.touxiang, R.drawable.touxiang);
                }
                // The name line shows companyCode, not customerName.
                viewHolder.nameView.setText(accountInfo.companyCode);
                viewHolder.accountView.setText(accountInfo.account);

                String account = accountInfo.account;

                // The status marker is hidden by default. It is shown only when customerId equals
                // the logged-in customer id and the account equals the current user's email or
                // telephone, all ignoring case.
                viewHolder.statusView.setVisibility(View.GONE);
                if (accountInfo.customerId.equalsIgnoreCase(CoreApp.getInstance().getLoginCustomerID())) {
                    if (account.equalsIgnoreCase(userInfo.getUser_email()) || account.equalsIgnoreCase(userInfo.getUser_telephone())) {
                        viewHolder.statusView.setVisibility(View.VISIBLE);
                    }

                }
            }

            return convertView;

        }
    }

    class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView accountView;
        public ImageView statusView;
    }

    /**
     * Filled in afterViewInit from a preference key and its value, and read by both the adapter
     * and the click handlers.
     */
    class AccountInfo {
        public String customerId;//Customer_ID
        public String companyCode;//companyCode
        public String customerName;//Customer_Name;
        public String account;//账号
        public String password;//密码
        public String avatarUrl;//头像地址

        public AccountInfo() {

        }
    }
}
