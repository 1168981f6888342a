/*
 * Shows one CRM contact's details and the opportunities linked to it, and lets the user edit,
 * email, call or delete that contact. initData reads the userId extra and calls startThread with
 * index 0. run turns each index into a request string, and handleAction switches on msg.what with
 * the same codes: 0 fills the text views and the opportunity list, and 1 (delete) broadcasts a
 * refresh and closes the screen. Returning from the edit screen with RESULT_OK repeats index 0, so
 * the details are always reloaded from the server rather than patched locally.
 */
package cn.obsaren.energon.ui.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.OpportunityAdapter;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.model.DetailCrmContact;
import cn.obsaren.energon.model.crm.CrmChanceRecord;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to startThread as the NetTask, with index 0 meaning load details and index 1
 * meaning delete.
 */
public class DetailContactActivity extends SwipBaseActivity implements
		View.OnClickListener, NetTask {

    @ViewInject(R.id.head_left_btn)
    private ImageView backButton;

    @ViewInject(R.id.detail_contact_info_layout)
    private View contactInfoLayout;

    @ViewInject(R.id.detail_contact_name)
    private TextView nameText;

    @ViewInject(R.id.detail_contact_companty)
    private TextView companyText;

    @ViewInject(R.id.detail_contact_email)
    private TextView emailText;

    @ViewInject(R.id.detail_contact_dial)
    private TextView dialText;

    @ViewInject(R.id.detail_contact_listview)
    private PullToRefreshListView contactListView;

    private OpportunityAdapter chanceAdapter;
    /**
     * Stays null until a successful index-0 response; the item click handler indexes into it, so
     * it must hold the same rows the adapter shows.
     */
    private List<CrmChanceRecord> chanceRecords;

    /**
     * Set from the index-0 response and sent to the edit screen; it is null until that response
     * arrives.
     */
    private DetailCrmContact contact;

    /**
     * Identifies the contact for both the detail request and the delete request.
     */
    private String userId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crm_detail_contact;
    }

    @Override
    protected void initData() {
        super.initData();
        userId = getIntent().getStringExtra("userId");

        startThread(DetailContactActivity.this, 0);
    }

    @Override
    protected void initView() {
        super.initView();
        backButton.setOnClickListener(this);
        contactInfoLayout.setOnClickListener(this);
        emailText.setOnClickListener(this);
        dialText.setOnClickListener(this);

        // add header view
        View headerView = getLayoutInflater().inflate(R.layout.comment_head, null);
        TextView newButton = (TextView) headerView
                .findViewById(R.id.edit_comment_btn);
        newButton.setOnClickListener(this);
        newButton.setText("添加机会");
        newButton.setTextSize(18);
        ListView listView = contactListView.getRefreshableView();
        // The header takes list positions ahead of the adapter rows, which is why item clicks
        // subtract the header count.
        listView.addHeaderView(headerView);

        // Pulling is disabled, so the list changes only when index 0 runs again.
        contactListView.setMode(PullToRefreshBase.Mode.DISABLED);
        contactListView.setOnRefreshListener(refreshListener);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                // With one header, position 0 is the header and gives -1, which is ignored;
                // position 3 maps to chanceRecords index 2.
                int index = position - contactListView.getRefreshableView().getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                CrmChanceRecord record = chanceRecords
                        .get(index);
                Bundle bundle = new Bundle();
                bundle.putString("chanceId", record.getChanceId());
                UiHelper.startActivityWithBundle(
                        mActivity, DetailOpportinutyActivity.class, bundle);
            }
        });

        contactInfoLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The neutral button only dismisses; the positive button starts index 1, which
                // deletes the contact for userId.
                AlertDialog dialog = new AlertDialog.Builder(mActivity)
                    .setMessage("您确认删除此联系人")
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startThread(DetailContactActivity.this, 1);
                        }
                    })
                    .create();
                dialog.show();

                // Returning true consumes the long press, so the layout's normal click (open the
                // edit screen) does not also fire.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_left_btn:
            terminate(v);
            break;
        case R.id.detail_contact_info_layout: {
            Bundle bundle = new Bundle();
            // Request code 0 here matches the reload branch in onActivityResult; isEdit tells the
            // add screen to edit this contact.
            bundle.putSerializable("contact", contact);
            bundle.putBoolean("isEdit", true);
            UiHelper.startActivityForResult(
                    mActivity, AddContactActivity.class, bundle, 0);
            break;
        }
        case R.id.detail_contact_email:
            // Uses the displayed text, which is whatever the last index-0 response set.
            String email = emailText.getText().toString();
            UiHelper.sendEmail(mActivity, email);

            break;
        case R.id.detail_contact_dial:
            String phone = dialText.getText().toString();
            UiHelper.dialPhone(mActivity, phone);
            break;
        case R.id.edit_comment_btn: {
            UiHelper.startActivity(
                    mActivity, AddOpportinutyActivity.class);
            break;
        }
        }
    }

    @Override
    public String run(int index) {
        // Any index other than 0 or 1 leaves this null.
        String response = null;

        switch (index) {
            case 0:
                response = CrmRequests.getInstance().getVipDetail(userId);
                break;

            case 1:
                response = CrmRequests.getInstance().deleteVip(userId);
                break;
        }

        return response;
    }

    @Override
    public void handleAction(Message msg) {
        String response = (String) msg.obj;
        // The shared envelope is checked first; on failure the progress dialog is dismissed and
        // the server message shown, and msg.what is only consulted on success.
        ApiResponse resp = JsonUtil.parseObject(response, ApiResponse.class);
        if (!resp.isSuccess()) {
            UiHelper.dismissDialog();
            UiHelper.showToast(mActivity, resp.getMessage());
        } else {
            switch (msg.what) {
                case 0: {
                    try {
                        // The body is parsed again as raw JSON to reach Data.CrmVipTotalModel,
                        // which holds both the detail object and the ChanceViewList array; a
                        // missing key throws JSONException, caught below, leaving the views as
                        // they were.
                        JSONObject object = new JSONObject(response);
                        JSONObject cvObject = object.getJSONObject("Data");
                        JSONObject totalObject = cvObject.getJSONObject("CrmVipTotalModel");

                        String detailsStr = totalObject.getJSONObject("CrmVipDetailModel").toString();
                        contact = JsonUtil.parseObject(detailsStr, DetailCrmContact.class);
                        nameText.setText(contact.getName());
                        companyText.setText(contact.getCustomerName());
                        emailText.setText(contact.getEmail());
                        dialText.setText(contact.getPhone());

                        String chancesStr = totalObject.getJSONArray("ChanceViewList").toString();
                        chanceRecords = JsonUtil.parseList(chancesStr, CrmChanceRecord.class);
                        // A fresh adapter is built on each load, replacing the previous list
                        // contents.
                        chanceAdapter = new OpportunityAdapter(this, chanceRecords);
                        contactListView.setAdapter(chanceAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 1: {
                    // Broadcasts the refresh action for any registered receiver, then closes this
                    // screen.
                    sendBroadcast(new Intent("com.talvevo.contact.refresh"));
                    terminate(null);
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 with RESULT_OK reloads; a cancelled edit keeps the current data.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    startThread(DetailContactActivity.this, 0);
                    break;
            }
        }
    }

    /**
     * Both pull callbacks do nothing.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {
        }
    };
}
