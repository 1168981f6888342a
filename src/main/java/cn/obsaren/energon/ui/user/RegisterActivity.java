/*
 * Lists registration applications page by page in a pull-to-refresh list and opens each one in
 * RegisterDetailActivity. loadRegisters starts background flag 0, whose run asks for page
 * pageIndex with 15 entries. handleAction parses the reply, clears the list when pageIndex is 0
 * and appends otherwise, then notifies the adapter. Pulling up from the end advances pageIndex and
 * loads the next page, and an OK result from the detail screen resets to page 0 and reloads. The
 * adapter builds each row's description from the inviter's name, looking it up in the app's
 * contacts when only an inviter id is present.
 */
package cn.obsaren.energon.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.RegisterInfo;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, NetTask {

    @ViewInject(R.id.head_right_btn)
    ImageView headRightBtn;

    @ViewInject(R.id.head_left_btn)
    ImageView headLeftBtn;

    @ViewInject(R.id.head_title)
    TextView headTitle;

    @ViewInject(R.id.listview)
    PullToRefreshListView listView;

    List<RegisterInfo> registers;

    RegisterAdapter adapter;
    /**
     * Zero-based page number; 0 also means the next response replaces the list instead of
     * extending it.
     */
    private int pageIndex = 0;

    @Override
    protected int getLayoutId() {

        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        headTitle.setText(R.string.new_register);
        headRightBtn.setVisibility(View.GONE);
        headRightBtn.setOnClickListener(this);
        headLeftBtn.setOnClickListener(this);

        registers = new ArrayList<>();
        adapter = new RegisterAdapter();

        listView.setAdapter(adapter);
        // Only pulling from the end is enabled, so loading is driven by onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets the page but starts no load by itself.
                pageIndex = 0;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                loadRegisters();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // List positions run one ahead of the adapter: position 0 is ignored and position
                // n maps to registers index n-1.
                if (position < 1)
                    return;
                RegisterInfo registerInfo = adapter.getRegisterInfo(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("register", registerInfo);
                // Request code 1 is the one onActivityResult checks before reloading.
                UiHelper.startActivityForResultWithBundle(RegisterActivity.this, RegisterDetailActivity.class, bundle,
                        1);
            }
        });
    }

    @Override
    protected void afterViewInit() {
        loadRegisters();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.head_left_btn:
            terminate(headLeftBtn);
            break;
        case R.id.head_right_btn:
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen triggers a reload from page 0; other results
        // keep the current list.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // 刷新操作
            pageIndex = 0;
            loadRegisters();
        }
    }

    @Override
    public String run(int flag) {
        String result = null;
        switch (flag) {
        case 0:
            // Page size is fixed at 15; e.g. page 0 gives 15 items, then a pull-up fetches page 1
            // and appends it.
            result = UserRequest.getInstance().queryRegisterApplications(pageIndex, 15);
            break;

        default:
            break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        String result = (String) msg.obj;
        Log.e("test", "result--->" + result);

        switch (msg.what) {
        case 0:
            // The refresh indicator is stopped before parsing, so it ends even when the response
            // fails.
            listView.onRefreshComplete();
            ApiResponse apiResponse = JsonUtil.fromJson(result, ApiResponse.class);
            if (apiResponse.isSuccess()) {
                try {
                    JSONObject jsObj = new JSONObject(result);
                    JSONObject data = jsObj.getJSONObject("Data");
                    List<RegisterInfo> list = JsonUtil.fromJsonArray(data.getJSONArray("QueryRegisterApplicationInfoList")
                            .toString(),
                            RegisterInfo.class);
                    // Page 0 replaces the contents, and later pages add to them, e.g. 15 then 7
                    // gives 22 rows.
                    if (pageIndex == 0) {
                        registers.clear();
                    }
                    // The adapter is notified only when the page brought items.
                    if (!CollectionUtil.isEmpty(list)) {
                        registers.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            break;

        default:
            break;
        }
    }

    void loadRegisters() {
        startThread(this, 0, true);
    }

    private class RegisterAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        @Override
        public Object getItem(int arg0) {
            return getRegisterInfo(arg0);
        }

        public RegisterAdapter() {
            super();
            inflater = mActivity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return registers.size();
        }

        public RegisterInfo getRegisterInfo(int arg0) {
            return registers.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0; rows are looked up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RegisterViewHolder holder = null;
            // Inflated rows keep their child views in a holder tag so recycled rows skip
            // findViewById.
            if (convertView == null) {
                holder = new RegisterViewHolder();
                convertView = inflater.inflate(cn.obsaren.energon.R.layout.item_register, null);
                holder.logo = (ImageView) convertView.findViewById(cn.obsaren.energon.R.id.logo);
                holder.nameText = (TextView) convertView.findViewById(cn.obsaren.energon.R.id.tv_name);
                holder.descText = (TextView) convertView.findViewById(cn.obsaren.energon.R.id.tv_desc);

                convertView.setTag(holder);
            } else {
                holder = (RegisterViewHolder) convertView.getTag();
            }

            // Both texts are cleared first so a recycled row never shows a previous entry's name
            // or description when this one is missing or its inviter can't be resolved.
            holder.nameText.setText("");
            holder.descText.setText("");
            RegisterInfo registerInfo = getRegisterInfo(position);
            if (registerInfo != null) {
                holder.nameText.setText(registerInfo.getName());

                // Three cases: inviter id and name both present give the "invites" sentence; an id
                // without a name looks up the contact and stores its name on the entry so later
                // binds skip the lookup; no inviter id gives the self-join sentence.
                if (StringUtils.isBlank(registerInfo.getInviteName()) || StringUtils.isBlank(registerInfo.getInvite())) {
                    if (!StringUtils.isBlank(registerInfo.getInvite())) {

                        Contact contact = MyApplication.getInstance().findContact(registerInfo.getInvite());
                        // If no contact matches the id, the description stays empty.
                        if (contact != null) {
                            registerInfo.setInviteName(contact.getUser_name());
                            String desc = String.format("%s邀请%s加入阿米巴", registerInfo.getInviteName(),
                                    registerInfo.getName());
                            holder.descText.setText(desc);
                        }
                    } else {

                        holder.descText.setText(String.format("%s加入阿米巴", registerInfo.getName()));
                        // The self-join sentence is stored as the invite name; since the inviter
                        // id is still blank, later binds take this same branch again.
                        registerInfo.setInviteName(String.format("%s加入阿米巴", registerInfo.getName()));
                    }
                } else {
                    String desc = String.format("%s邀请%s加入阿米巴", registerInfo.getInviteName(), registerInfo.getName());
                    holder.descText.setText(desc);
                }

            }

            return convertView;
        }

    }

    /**
     * Holds a row's views between binds; it is created once per inflated row and stored as its
     * tag.
     */
    private class RegisterViewHolder {
        ImageView logo;

        TextView nameText;

        TextView descText;

    }

}
