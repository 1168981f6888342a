/*
 * Lists the cloud modules saved under the "PlusModuleList" preference and opens the matching
 * screen when one is tapped. initView sets up the toolbar and the list. handleListData then parses
 * the stored JSON and pushes the result into ModuleAdapter, which keeps its own copy. A tap reads
 * the bean at that position, and handleJump picks the target activity by the bean's Name.
 */
package cn.obsaren.energon.cloud;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.core.BaseActivity;
import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.npl.ui.activity.NplActivity;

import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class CloudActivity extends BaseActivity {

    ModuleAdapter mAdapter;
    ListView listView;

    List<PlusModuleBean> mList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.res_golden));
        toolbar.setTitle("云服务");
        setSupportActionBar(toolbar);

        // The navigation icon only closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdapter = new ModuleAdapter();
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlusModuleBean item = mAdapter.getItem(position);
                handleJump(item);
            }
        });

        // Runs after the adapter is attached, so notifyDataSetChanged in setData refreshes a list
        // that is already on screen.
        handleListData();
    }

    private void handleJump(PlusModuleBean item) {

        // Only "BP" and "NPL" start an activity and any other Name starts nothing; a null Name
        // throws NullPointerException from the string switch.
        switch (item.Name) {
            case "BP":
                UiHelper.startActivity(mActivity, BPActivity.class);
                break;
            case "NPL":
                UiHelper.startActivity(mActivity, NplActivity.class);
                break;
        }

        // Runs for every tap, whether or not a screen was started.
        terminate(null);
    }

    private void handleListData() {
        // With no stored value, the default "[]" parses to an empty list, so the screen shows no
        // rows.
        String load = (String) PrefsUtil2.getValue(this, "PlusModuleList", "[]");
        mList = JsonUtil.parseList(load, PlusModuleBean.class);
        mAdapter.setData(mList);
    }

    class ModuleAdapter extends BaseAdapter {
        List<PlusModuleBean> list = new ArrayList<>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PlusModuleBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused and only rebound; a new row is inflated from the platform
            // single-line layout.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
                setData(convertView, position);
            } else {
                setData(convertView, position);
            }

            return convertView;
        }

        private void setData(View view, int position) {
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(getItem(position).Title);
            tv.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
        }

        /**
         * Copies the given items into the adapter's own list, so later changes to the caller's
         * list are not shown until setData runs again.
         */
        public void setData(List list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }
}
