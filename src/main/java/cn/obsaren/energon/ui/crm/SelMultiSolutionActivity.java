/*
 * Lets the user pick several solutions and returns their ids and names to the caller. On start,
 * ids already chosen by the caller are read from the "ids" extra, and a background request fetches
 * the solution list. The response is parsed, and a SolutionMultiAdapter is built from the list and
 * those ids. When the right header button is tapped, the adapter's current selection is collected
 * into parallel "ids" and "names" lists and returned with RESULT_OK. The id 0 passed to
 * startThread is the same id that run and handleAction switch on.
 */
package cn.obsaren.energon.ui.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.SolutionMultiAdapter;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.model.Solution;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelMultiSolutionActivity extends SwipBaseActivity implements View.OnClickListener, NetTask {

    @ViewInject(R.id.head_left_btn)
    private ImageView backButton;
    @ViewInject(R.id.head_title)
    private TextView titleView;
    @ViewInject(R.id.head_right_btn)
    private TextView rightButton;
    @ViewInject(R.id.option_listview)
    private ListView optionListView;

    private SolutionMultiAdapter adapter;

    /**
     * Null until a successful response with a non-empty SolutionList arrives; the adapter is built
     * from this exact list.
     */
    private List<Solution> solutions;

    /**
     * The empty default is replaced in initData, and getStringArrayListExtra gives null when the
     * caller sends no "ids" extra; whatever it holds is handed to the adapter to mark preselected
     * rows.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {

        return R.layout.activity_option;
    }

    @Override
    protected void initData() {

        super.initData();
        selectedIds = getIntent().getStringArrayListExtra("ids");
        // Id 0 is the only id that run and handleAction handle here.
        startThread(this, 0);
    }

    @Override
    protected void initView() {

        super.initView();
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView.setText("关联产品");
    }

    @Override
    public void onClick(View paramView) {

        switch (paramView.getId()) {
            case R.id.head_left_btn:
                terminate(paramView);
                break;
            case R.id.head_right_btn:
                // The adapter exists only after a load that returned at least one solution, so
                // until then a confirm tap does nothing and the screen stays open.
                if (adapter != null) {
                    ArrayList<String> ids = new ArrayList<>();
                    ArrayList<String> names = new ArrayList<>();
                    SparseArray<Solution> result = adapter.getSelectedSolutions();
                    // An empty selection keeps the screen open with a toast instead of returning
                    // an empty result.
                    if (result == null || result.size() <= 0) {
                        UiHelper.showToast(this, "至少选择项");
                        return;
                    }
                    // The SparseArray is walked by index with valueAt, so results follow ascending
                    // key order; null values are skipped for both lists at once, keeping
                    // ids.get(i) and names.get(i) from the same solution, e.g. two selected items
                    // give two entries in each list.
                    for (int i = 0; i < result.size(); i++) {
                        Solution item = result.valueAt(i);
                        if (item != null) {
                            ids.add(item.getSolutionId());
                            names.add(item.getName());
                        }
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("ids", ids);
                    intent.putStringArrayListExtra("names", names);
                    // The result is set before terminate so the caller receives both lists.
                    setResult(Activity.RESULT_OK, intent);
                    terminate(paramView);
                }
                break;
        }
    }

    @Override
    public String run(int id) {

        // Ids other than 0 fall through and return null.
        String json = null;

        switch (id) {
            case 0:
                json = CrmRequests.getInstance().getSolutionTypeList();
                break;
        }

        return json;
    }

    @Override
    public void handleAction(Message paramMessage) {

        String json = (String) paramMessage.obj;
        ApiResponse response = JsonUtil.fromJson(json, ApiResponse.class);
        // On a failed API response the progress dialog is dismissed and the server message is
        // shown; no adapter is built.
        if (!response.isSuccess()) {
            UiHelper.dismissDialog();
            UiHelper.showToast(mActivity, response.getMessage());
            return;
        }

        switch (paramMessage.what) {
            case 0:
                try {
                    // The payload is expected as an object "Data" holding an array "SolutionList";
                    // a missing key throws JSONException and is only logged.
                    JSONObject obj = (new JSONObject(json)).getJSONObject("Data");

                    solutions = JsonUtil.fromJsonList(obj.getJSONArray("SolutionList").toString(),
                            Solution.class);
                    // With an empty list no adapter is created, so the list view stays blank and
                    // confirm stays inert.
                    if (CollectionUtil.isEmpty(solutions))
                        return;

                    adapter = new SolutionMultiAdapter(this, solutions, selectedIds);
                    optionListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }


}
