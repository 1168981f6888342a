/*
 * Lets the user add a category to one balance's category list and save the whole list to the
 * server. initView reads the balance id, its kind and its current category JSON from the intent
 * extras, sets the title by kind and parses the JSON into categories. Pressing save appends a new
 * entry after the highest Index and sends the full list through BalanceApi.updateBalance; on
 * success the list goes back to the caller as JSON under CategoryInfo with RESULT_OK.
 */
package cn.obsaren.energon.module.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.core.BaseActivity;
import cn.obsaren.core.CoreApp;
import cn.obsaren.core.api.ResponseData;
import cn.obsaren.core.rx.RxSchedulers;
import cn.obsaren.core.rx.RxSubscriber;
import cn.obsaren.core.util.ToastUtil;
import cn.obsaren.energon.module.R;
import cn.obsaren.energon.module.balance.BalanceApi;
import cn.obsaren.energon.module.bean.BalanceType;
import cn.obsaren.energon.module.bean.CategoryInfoBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 类别管理
 */
public class FeeCategoryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView saveButton;
    private EditText nameEdit;
    /**
     * Non-null after initView; on success the whole list is sent back to the caller.
     */
    private List<CategoryInfoBean> categories;
    private String categoryInfo;
    private Gson gson;
    private String balanceId;
    /**
     * Shared by parsing and serialising, so both use List of CategoryInfoBean.
     */
    private Type listType;

    @Override
    public int getLayoutId() {
        return R.layout.md_activity_fee_category;
    }


    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.left_btn);
        nameEdit = (EditText) findViewById(R.id.et_category);
        saveButton = (TextView) findViewById(R.id.right_btn);

        saveButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.tit);


        Bundle bundle = getIntent().getExtras();
        categoryInfo = bundle.getString("CategoryInfo");
        balanceId = bundle.getString("BalanceId");

        // Type picks only the title; any other value leaves the layout's title.
        switch (bundle.getInt("Type")) {
            case BalanceType.INCOME:
                title.setText(R.string.md_title_income);
                break;
            case BalanceType.PAY:
                title.setText(R.string.md_title_pay);
                break;
            case BalanceType.REWARD:
                title.setText(R.string.md_title_reward);
                break;
        }

        gson = new Gson();
        listType = new TypeToken<List<CategoryInfoBean>>() {
        }.getType();
        // Without a CategoryInfo extra the list starts empty, so the first new entry gets Index 0.
        if (categoryInfo != null) {
            categories = gson.fromJson(categoryInfo, listType);
        } else {
            categories = new ArrayList<>();
        }


    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackClick();
        }
        if (v == saveButton) {
            // Sorting by Index puts the largest last, so the new Index is one above it: indexes 2,
            // 0, 5 become 0, 2, 5 and the new entry gets 6.
            Collections.sort(categories, new CategoryInfoBean());
            // An empty name does nothing; the owner is the logged-in user id from CoreApp.
            if (!TextUtils.isEmpty(nameEdit.getText())) {
                CategoryInfoBean categoryInfoBean;
                if (categories.size() == 0) {
                    categoryInfoBean = new CategoryInfoBean(nameEdit.getText().toString(), CoreApp.getInstance().getLoginUserID(), categories.size());
                } else {
                    categoryInfoBean = new CategoryInfoBean(nameEdit.getText().toString(), CoreApp.getInstance().getLoginUserID(), categories.get(categories.size() - 1).getIndex() + 1);
                }
                // The entry is added before the request. After a failed save it is taken out of
                // the list again.
                categories.add(categoryInfoBean);

                if (balanceId != null) {
                    saveCategories(balanceId, categories);
                }
            }
        }
    }

    private void saveCategories(String balanceId, List<CategoryInfoBean> list) {
        BalanceApi.getInstance().updateBalance(balanceId, list)
                .compose(RxSchedulers.normalSchedulers())
                .subscribe(new RxSubscriber(this, true) {
                    @Override
                    protected void _onNext(Object o, int api) {
                        ResponseData data = (ResponseData) o;
                        handleResult(data, api);
                    }

                    @Override
                    protected void _onError(String message) {
                        // Removal by position relies on the new entry still being the last
                        // element.
                        categories.remove(categories.size() - 1);
                        ToastUtil.getInstance().showToast(FeeCategoryActivity.this, message);
                    }

                    protected void handleResult(ResponseData data, int api) {
                        // A missing response or a false IsSuccess counts as failure, with the
                        // server message shown when present.
                        if (data == null || !data.IsSuccess) {
                            categories.remove(categories.size() - 1);
                            if (data != null) {
                                ToastUtil.getInstance().showToast(FeeCategoryActivity.this, data.Message);
                            }
                            return;
                        }
                        Intent intent = new Intent(FeeCategoryActivity.this, FeeActivity.class);
                        // FeeActivity reads this string under request code 1 and stores it as the
                        // current balance's CategoryInfo.
                        intent.putExtra("CategoryInfo", gson.toJson(categories,listType));
                        setResult(RESULT_OK,intent);
                        // Runs the same handler as the back button once the result is set.
                        onBackClick();
                    }

                });
    }

}
