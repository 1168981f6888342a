/*
 * Lists the records of one balance item passed in the RecordList extra and lets the user open, add
 * or delete them. Tapping an item opens FeeDetailActivity read-only. The add button opens it for a
 * result, and the returned record is appended to the list. A long press asks for confirmation,
 * checks that the user created the record or owns the group, and deletes it on the server before
 * removing it from the list. Leaving through the back key or the left button returns RESULT_OK
 * with an isChange flag that tells the caller whether anything was added or deleted.
 */
package cn.obsaren.energon.module.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.obsaren.core.BaseActivity;
import cn.obsaren.core.CoreApp;
import cn.obsaren.core.api.ResponseData;
import cn.obsaren.core.rx.RxSchedulers;
import cn.obsaren.core.rx.RxSubscriber;
import cn.obsaren.core.util.ToastUtil;
import cn.obsaren.energon.module.R;
import cn.obsaren.energon.module.balance.BalanceApi;
import cn.obsaren.energon.module.bean.BalanceEntity;
import cn.obsaren.energon.reslib.baselist.BaseViewHolder;
import cn.obsaren.energon.reslib.baselist.RecycleViewAdapter;
import cn.obsaren.energon.reslib.dao.DaoHelper;
import cn.obsaren.energon.reslib.dao.Employee;
import cn.obsaren.energon.reslib.util.NumberUtils;
import cn.obsaren.energon.reslib.widget.refresh.XRecyclerView;

import com.talvevo.lib.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 收支项明细
 */

public class FeeListActivity extends BaseActivity {

    /**
     * Backs the adapter directly, so adding or removing here followed by notifyDataSetChanged
     * updates the screen.
     */
    private List<BalanceEntity.BalanceListBean.RecordListBean> records;
    /**
     * Position of the most recent long press, read when the delete response arrives.
     */
    private int pendingDeletePosition;
    private XRecyclerView recyclerView;
    protected RecycleViewAdapter<BalanceEntity.BalanceListBean.RecordListBean> adapter;
    /**
     * Becomes true after any successful add or delete and is returned as isChange.
     */
    private boolean changed = false;

    @Override
    public int getLayoutId() {
        return R.layout.md_activity_fee_list;
    }

    @Override
    protected void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        ((TextView) findViewById(R.id.tit)).setText(getIntent().getExtras().getString("Name"));

        // A missing list is treated as empty, so the screen still opens and records can be added.
        records = (List<BalanceEntity.BalanceListBean.RecordListBean>) getIntent().getExtras().getSerializable("RecordList");

        if (records == null) {
            records = new ArrayList<>();
        }

        // Built once and reused by every tap on the add button; it carries the balance and
        // category that FeeDetailActivity needs to submit.
        Bundle bundle = new Bundle();
        bundle.putInt("showType", 1);
        bundle.putInt("Category", getIntent().getExtras().getInt("Category"));
        bundle.putSerializable("BalanceBean", getIntent().getExtras().getSerializable("BalanceBean"));
        findViewById(R.id.rel_add).setOnClickListener(v -> openFeeDetail(bundle, v));

        recyclerView = (XRecyclerView) findViewById(R.id.recycleView);
        if (adapter == null) {

            adapter = new RecycleViewAdapter<BalanceEntity.BalanceListBean.RecordListBean>(R.layout.md_item_fee, records) {

                @Override
                protected void convert(BaseViewHolder holder, BalanceEntity.BalanceListBean.RecordListBean bean) {
                    bindItem(holder, bean);
                }

                protected void bindItem(BaseViewHolder holder, BalanceEntity.BalanceListBean.RecordListBean bean) {

                    holder.setText(R.id.tv1, bean.getName())
                            .setText(R.id.tv2, NumberUtils.setNumberString(String.valueOf(bean.getMoney())))
                            .setText(R.id.tv3, bean.getCreateTime().substring(0, 10));
                    // Looks up the creator's name by id and shows "未知" when the creator or name is null.
                    Employee creator = DaoHelper.getInstance().getEmployeeDao().load(bean.getCreateBy());
                    if (creator != null && creator.getUserName() != null)
                        holder.setText(R.id.tv4, creator.getUserName());
                    else
                        holder.setText(R.id.tv4, "未知");
                }

            };

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The whole list comes from the intent, so paging and pull-to-refresh are turned off.
            recyclerView.setLoadingMoreEnabled(false);
            recyclerView.setPullRefreshEnabled(false);
            recyclerView.setAdapter(adapter);
        }

        adapter.setOnRecyclerViewItemChildClickListener(new RecycleViewAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(RecycleViewAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("showType", 2);
                bundle.putSerializable("RecordBean", records.get(position));
                // Started without a result, so viewing a record never changes the list.
                UiHelper.startActivityWithBundle(FeeListActivity.this, FeeDetailActivity.class, bundle);

            }
        });

        adapter.setOnRecyclerViewItemChildLongClickListener(new RecycleViewAdapter.OnRecyclerViewItemChildLongClickListener() {
            @Override
            public void onItemChildLongClick(RecycleViewAdapter adapter, View view, int position) {

                // Kept in a field because the server callback in deleteRecord has no other way to
                // get the position.
                pendingDeletePosition = position;

                //长按删除
                new AlertDialog.Builder(FeeListActivity.this)
                        .setMessage("是否删除该明细？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                // Deletion is allowed for the record's creator or the group owner,
                                // so the groupOwner extra must be present.
                                if (!records.get(position).getCreateBy().equals(CoreApp.getInstance().getLoginUserID()) &&
                                        !getIntent().getExtras().getString("groupOwner").equals(CoreApp.getInstance().getLoginUserID())) {
                                    ToastUtil.getInstance().showToast(FeeListActivity.this, "非群主和创建者无删除权限");
                                } else {
                                    deleteRecord(records.get(position).getRecordId());
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();

            }
        });
    }

    final void openFeeDetail(Bundle bundle, View view) {
        // Request code 1; onActivityResult checks only the result code and the data.
        UiHelper.startActivityForResultWithBundle(this, FeeDetailActivity.class, bundle, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a saved record comes back with RESULT_OK and data, so cancelling the add screen
        // changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            records.add((BalanceEntity.BalanceListBean.RecordListBean) data.getSerializableExtra("RecordBean"));
            adapter.notifyDataSetChanged();
            changed = true;
        }
    }

    /**
     * 删除明细
     *
     * @param RecordId
     */
    private void deleteRecord(String RecordId) {
        BalanceApi.getInstance().deleteRecord(RecordId)
                .compose(RxSchedulers.normalSchedulers())
                .subscribe(new RxSubscriber<ResponseData>(this, true) {
                    @Override
                    protected void _onNext(ResponseData responseData, int requestCode) {
                        onResult(responseData, requestCode);
                    }

                    protected void onResult(ResponseData data, int requestCode) {
                        if (data != null && data.IsSuccess) {
                            // Removes by the stored position only after the server confirms, so a
                            // failed delete leaves the list unchanged.
                            records.remove(pendingDeletePosition);
                            adapter.notifyDataSetChanged();
                            changed = true;
                        } else if (data != null) {
                            ToastUtil.getInstance().showToast(FeeListActivity.this, data.Message);
                        }
                    }

                    @Override
                    protected void _onError(String error) {
                        ToastUtil.getInstance().showToast(FeeListActivity.this, error);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back press finishes; repeats from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithResult();
            handled = true;
        } else handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    private void finishWithResult() {
        // Reuses the launching intent as the result and always sets RESULT_OK, so the caller
        // relies on isChange to know whether to reload.
        Intent intent = getIntent();
        intent.putExtra("isChange", changed);
        setResult(RESULT_OK, intent);
        finish();
    }
}
