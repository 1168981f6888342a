/*
 * Shows a group's income, pay and reward balances on three tabs and opens the category editor for
 * the income or pay balance. afterViewInit builds the fragments, reads group members from the
 * intent, wires the tabs and calls loadBalance, which fetches balances through BalanceApi and
 * gives each fragment the balance whose Type matches it. The last successful response stays in
 * balanceData; the add button reads it to fill the bundle for FeeCategoryActivity, and the
 * category JSON returned under request code 1 goes straight into the current fragment without a
 * new request.
 */
package cn.obsaren.energon.module.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.core.BaseActivity;
import cn.obsaren.core.api.ResponseData;
import cn.obsaren.core.rx.RxSchedulers;
import cn.obsaren.core.rx.RxSubscriber;
import cn.obsaren.core.util.ToastUtil;
import cn.obsaren.energon.module.R;
import cn.obsaren.energon.module.balance.BalanceApi;
import cn.obsaren.energon.module.bean.BalanceEntity;
import cn.obsaren.energon.module.bean.BalanceType;
import cn.obsaren.energon.module.bean.GroupMemberEntity;
import cn.obsaren.energon.module.ui.fragment.BalanceFragment;
import cn.obsaren.energon.module.ui.fragment.RewardFragment;
import cn.obsaren.energon.reslib.adapter.BaseFragmentStatePagerAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvevo.lib.util.UiHelper;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Description:费用管理
 */
public class FeeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView title;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private RelativeLayout addButton;
    private TextView addTypeTitle;
    private BalanceFragment incomeFragment;
    private BalanceFragment payFragment;
    /**
     * Holds only the last successful response; failed loads keep the previous value, and onClick
     * treats null as nothing loaded yet.
     */
    private ResponseData<BalanceEntity> balanceData;
    /**
     * Position of the selected tab, also used as a BalanceType value because the tab order is
     * income, pay, reward.
     */
    private int currentTabIndex = 0;
    private RewardFragment rewardFragment;
    /**
     * Null when the intent carries no groupMembers string; the reward fragment then gets no member
     * list.
     */
    private List<GroupMemberEntity> groupMembers;

    @Override
    public int getLayoutId() {
        return R.layout.md_activity_fee;
    }


    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.left_btn);
        title = (TextView) findViewById(R.id.tit);
        addButton = (RelativeLayout) findViewById(R.id.rel_add);
        addButton.setOnClickListener(this);
        addTypeTitle = (TextView) findViewById(R.id.add_type_title);

        title.setText(getString(R.string.md_income_pay));


        viewPager = (ViewPager) findViewById(R.id.vp_topGroup);
        // With three pages, a limit of two keeps every page within range of the one showing, so no
        // fragment is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = (TabLayout) findViewById(R.id.tb_topIndicator);
    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();

        incomeFragment = new BalanceFragment();
        payFragment = new BalanceFragment();
        rewardFragment = new RewardFragment();

        Gson gson = new Gson();
        Type listType = new TypeToken<List<GroupMemberEntity>>() {
        }.getType();
        // getExtras must not be null here; the member list arrives as a JSON string.
        String members = getIntent().getExtras().getString("groupMembers");
        if (members != null) {
            groupMembers = gson.fromJson(members, listType);
        }
        if (groupMembers != null) {
            rewardFragment.setMembers(groupMembers);
        }
        backButton.setOnClickListener(this);

        // Fragment order must stay income, pay, reward: onPageSelected, onClick and
        // onActivityResult all read the position as that kind.
        viewPager.setAdapter(new BaseFragmentStatePagerAdapter
                .PagerAdapterBuilder(getSupportFragmentManager())
                .addFragment(incomeFragment)
                .addFragment(payFragment)
                .addFragment(rewardFragment)
                .build(new String[]{getString(R.string.md_fee_income),
                        getString(R.string.md_fee_pay),
                        getString(R.string.md_fee_reward)
                }));

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                switch (i) {
                    case 0:
                        currentTabIndex = 0;
                        addTypeTitle.setText(R.string.md_btn_income);
                        showAddButton();
                        break;
                    case 1:
                        currentTabIndex = 1;
                        addTypeTitle.setText(R.string.md_btn_pay);
                        showAddButton();
                        break;
                    case 2:
                        currentTabIndex = 2;
                        hideAddButton();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The listener is registered first so a start page of 1 or 2 from pageIndex updates
        // currentTabIndex and the button; for page 0 currentTabIndex keeps its initial 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("pageIndex", 0));
        loadBalance(true);
    }

    /**
     * Fetches the balances for the groupId extra; isShowDialog is passed on to RxSubscriber.
     */
    private void loadBalance(boolean isShowDialog) {
        BalanceApi.getInstance().getBalance(getIntent().getExtras().getString("groupId"))
                .compose(RxSchedulers.normalSchedulers())
                .subscribe(new RxSubscriber(this, isShowDialog) {
                    @Override
                    protected void _onNext(Object o, int api) {
                        // Unchecked cast; the getBalance service method emits ResponseData of
                        // BalanceEntity.
                        ResponseData<BalanceEntity> data = (ResponseData<BalanceEntity>) o;

                        handleResult(data, api);
                    }

                    @Override
                    protected void _onError(String message) {
                        resetFragments();
                        ToastUtil.getInstance().showToast(FeeActivity.this, message);
                    }

                    protected void handleResult(ResponseData<BalanceEntity> data, int api) {
                        // A missing body, a false IsSuccess or null Data all count as failure:
                        // every fragment's finishRefresh runs and the server message, when
                        // present, is shown.
                        if (data == null || !data.IsSuccess || data.Data == null) {
                            resetFragments();
                            if (data != null) {
                                ToastUtil.getInstance().showToast(FeeActivity.this, data.Message);
                            }
                            return;
                        }
                        balanceData = data;
                        // findBalanceItem returns null when the response lacks that kind, and the
                        // fragment then receives null.
                        incomeFragment.loadBalance(findBalanceItem(data.Data.getBalanceList(), BalanceType.INCOME));
                        payFragment.loadBalance(findBalanceItem(data.Data.getBalanceList(), BalanceType.PAY));
                        rewardFragment.loadBalance(findBalanceItem(data.Data.getBalanceList(), BalanceType.REWARD));

                    }

                });
    }

    public void reload(boolean isShowDialog) {

        loadBalance(isShowDialog);
    }

    public String getGroupOwner() {
        return getIntent().getExtras().getString("groupOwner");
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
        if (v == addButton) {
            if (balanceData == null) {
                ToastUtil.getInstance().showToast(FeeActivity.this, "请刷新后重试");
            } else {
                Bundle bundle = new Bundle();
                // Checks that a balance of the current tab's kind exists before the switch
                // dereferences it; with currentTabIndex 1 and a list holding only Type 0, the
                // refresh prompt shows and nothing opens.
                if (findBalanceItem(balanceData.Data.getBalanceList(), currentTabIndex) == null) {
                    ToastUtil.getInstance().showToast(FeeActivity.this, "请刷新后重试");
                    return;
                }
                // Type, BalanceId and CategoryInfo are the keys FeeCategoryActivity reads; request
                // code 1 routes its result to the category branch of onActivityResult.
                switch (currentTabIndex) {
                    case BalanceType.INCOME:
                        bundle.putInt("Type", BalanceType.INCOME);
                        bundle.putString("BalanceId", findBalanceItem(balanceData.Data.getBalanceList(), BalanceType.INCOME).getBalanceId());
                        bundle.putString("CategoryInfo", findBalanceItem(balanceData.Data.getBalanceList(), BalanceType.INCOME).getCategoryInfo());
                        break;
                    case BalanceType.PAY:
                        bundle.putInt("Type", BalanceType.PAY);
                        bundle.putString("BalanceId", findBalanceItem(balanceData.Data.getBalanceList(), BalanceType.PAY).getBalanceId());
                        bundle.putString("CategoryInfo", findBalanceItem(balanceData.Data.getBalanceList(), BalanceType.PAY).getCategoryInfo());
                        break;
                }
                UiHelper.startActivityForResultWithBundle(this, FeeCategoryActivity.class, bundle, 1);

            }
        }
    }

    /**
     * Returns the first item whose Type equals type, or null for a null or empty list or no match;
     * for types [1, 0] and type 0 it returns the second item.
     */
    private BalanceEntity.BalanceListBean findBalanceItem(List<BalanceEntity.BalanceListBean> list, int type) {
        if (list != null && list.size() > 0) {
            for (BalanceEntity.BalanceListBean item : list) {
                if (type == item.getType()) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Relies on currentTabIndex still being the tab that launched the editor; that
                // fragment's balance gets the returned CategoryInfo and is reloaded locally.
                switch (currentTabIndex) {
                    case 0:
                        BalanceEntity.BalanceListBean incomeBalance = incomeFragment.getBalance();
                        incomeBalance.setCategoryInfo(data.getStringExtra("CategoryInfo"));
                        incomeFragment.loadBalance(incomeBalance);
                        break;
                    case 1:
                        BalanceEntity.BalanceListBean payBalance = payFragment.getBalance();
                        payBalance.setCategoryInfo(data.getStringExtra("CategoryInfo"));
                        payFragment.loadBalance(payBalance);
                        break;
                    case 2:
                        BalanceEntity.BalanceListBean rewardBalance = rewardFragment.getBalance();
                        rewardBalance.setCategoryInfo(data.getStringExtra("CategoryInfo"));
                        rewardFragment.loadBalance(rewardBalance);
                        break;
                }
            }
            // For request code 2 the balances are fetched again only when the result sets isChange
            // to true.
            if (requestCode == 2) {
                if (data.getBooleanExtra("isChange", false)) {
                    loadBalance(true);
                }
            }
        }
    }

    /**
     * Called on every failed load so each fragment's refresh finishes even though none gets new
     * data.
     */
    private void resetFragments() {
        incomeFragment.finishRefresh();
        payFragment.finishRefresh();
        rewardFragment.finishRefresh();
    }

    /**
     * Totals come from the fragments, so they reflect whatever balance each fragment last loaded.
     */
    public float getIncome() {
        return incomeFragment.getTotal();
    }

    public float getPay() {
        return payFragment.getTotal();
    }

    /**
     * Acts only from GONE, so a button set INVISIBLE elsewhere stays hidden.
     */
    private void showAddButton() {
        if (addButton.getVisibility() == View.GONE)
            addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only a VISIBLE button is changed to GONE.
     */
    private void hideAddButton() {
        if (addButton.getVisibility() == View.VISIBLE)
            addButton.setVisibility(View.GONE);
    }
}
