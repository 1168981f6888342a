/*
 * Shows a list of solutions, fetched through CrmRequests.getSolutionPage, sorted by name under
 * letter sections with a side bar that jumps to each letter. initData and the refresh button start
 * task 0. run performs the request and handleAction receives its string, which either shows the
 * error strip or is parsed from Data.SolutionList. bindSolutions then sorts the list in place,
 * gives each item its section letter, builds the adapter, and builds the letter-to-row map that
 * LetterSelectListener uses. Tapping a row opens DetailSolutionActivity with that solution's id.
 */
package cn.obsaren.energon.ui.crm;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.SolutionAdapter;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.helper.PinyinUtil;
import cn.obsaren.energon.model.Solution;
import cn.obsaren.energon.ui.base.Swip2BaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.addressbook.RightSideBar;
import com.talvevo.lib.widget.addressbook.StickyListHeadersListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.qcloud.suixinbo.utils.NetUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolutionActivity extends Swip2BaseActivity implements View.OnClickListener, NetTask {
    @ViewInject(R.id.head_left_btn)
    private ImageView headLeftButton;
    @ViewInject(R.id.head_title)
    private TextView headTitleText;
    @ViewInject(R.id.head_right_btn)
    private ImageView headRightButton;
    @ViewInject(R.id.solution_listview)
    private StickyListHeadersListView solutionListView;
    @ViewInject(R.id.right_sidebar)
    private RightSideBar rightSideBar;
    @ViewInject(R.id.line_network_state)
    protected LinearLayout networkStateLayout;
    @ViewInject(R.id.tv_error_msg)
    protected TextView errorMsgText;
    @ViewInject(R.id.btn_refresh)
    protected Button refreshButton;
    @ViewInject(R.id.tv_empty_msg)
    private TextView emptyMsgText;

    private SolutionAdapter adapter;
    /**
     * Current list, replaced by a new list on each non-empty load and sorted in place by
     * bindSolutions; list row positions index straight into it.
     */
    private List<Solution> solutions;
    /**
     * Section letter of each solution in the same order as the sorted solutions, handed to the
     * adapter alongside them.
     */
    private List<String> sectionLetters;
    /**
     * Never assigned in this class, so every load requests page 0.
     */
    private int pageIndex = 0;

    protected int getLayoutId() {
        return R.layout.activity_solution;
    }

    protected void initData() {
        super.initData();
        // Without a network no load starts here; the refresh button is the other path that starts
        // task 0.
        if (NetUtils.isNetworkAvailable(SolutionActivity.this)) {
            startThread(this, 0, true, true);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        adapter = null;

        if (solutionListView != null) {
            int size = solutionListView.getChildCount();
            for (int i = 0; i < size; i++) {
                View v = solutionListView.getChildAt(i);
                if (v != null) {
                }
            }
            solutionListView = null;
        }
    }

    protected void initView() {
        super.initView();

        headLeftButton.setOnClickListener(this);
        headRightButton.setOnClickListener(this);
        headRightButton.setVisibility(View.GONE);
        refreshButton.setOnClickListener(this);
        headTitleText.setText("产品");
        solutionListView.setDividerHeight(0);
        // Software layering is applied only for API levels above 11, that is level 12 and up.
        if(Build.VERSION.SDK_INT > 11) {
            solutionListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        solutionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The click position counts header views, so subtracting getHeaderViewsCount gives
                // the index into solutions; with one header, position 3 maps to solutions.get(2).
                // This matches because the adapter was built from this same sorted list.
                bundle.putString("solutionId", solutions.get(position - solutionListView.getHeaderViewsCount()).getSolutionId());
                UiHelper.startActivityWithBundle(mActivity, DetailSolutionActivity.class, bundle);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;

            case R.id.btn_refresh:
                // Reloads with the same task as initData, but without the network check.
                startThread(this, 0, true, true);
                break;
                
            default:
                break;
        }
    }
    
    @Override
    public String run(int taskId) {
        String result = null;
        switch (taskId) {
            case 0:
                // Task 0 requests page pageIndex with a page size of 15; any other id returns
                // null.
                result = CrmRequests.getInstance().getSolutionPage(pageIndex, 15);
                break;

            default:
                break;
        }

        return result;
    }

    @Override
    public void handleAction(Message msg) {
        String result = (String) msg.obj;
        // Checks run in order: a network-unavailable marker anywhere in the string, then a
        // statusCode_ prefix, then a JSON body. The first two only show the error strip and keep
        // the current list.
        if (result.contains("netWorkIsNotAvailable")) {
            networkStateLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (result.startsWith("statusCode_")) {
            // Shows the text after the first underscore, so "statusCode_500" is displayed as
            // "error:500".
            errorMsgText.setText("error:"+ result.substring(result.indexOf("_")+1));
            networkStateLayout.setVisibility(View.VISIBLE);
            return;
        }

        networkStateLayout.setVisibility(View.GONE);
        // A response whose isSuccess is false closes the progress dialog and shows the server
        // message, leaving the list as it was.
        ApiResponse response = JsonUtil.fromJson(result, ApiResponse.class);
        if (!response.isSuccess()) {
            UiHelper.dismissDialog();
            UiHelper.showToast(this, response.getMessage());
            return;
        }

        switch (msg.what) {
            case 0:
                List<Solution> pageSolutions = null;
                // Reads Data.SolutionList from the raw JSON; a missing key throws JSONException
                // and leaves pageSolutions null.
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject data = obj.getJSONObject("Data");
                    JSONArray solutionsArray = data.getJSONArray("SolutionList");
                    pageSolutions = JsonUtil.parseList(solutionsArray.toString(), Solution.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty or unparsed page keeps the previous list and adapter; otherwise the
                // list is replaced, not appended to.
                if (!CollectionUtil.isEmpty(pageSolutions)) {
                    solutions = new ArrayList<>();
                    solutions.addAll(pageSolutions);
                    bindSolutions();
                }

                break;

            default:
                break;
        }
    }

    private void bindSolutions() {
        if (solutions != null) {
            sectionLetters = new ArrayList<>();
            // Sorting must come before the letter loop so sectionLetters lines up with solutions
            // index by index.
            Collections.sort(solutions, new SolutionNameComparator());
            Set<String> sectionsSet = new HashSet<>();
            for (Solution solution : solutions) {
                // The section key is PinyinUtil's index letter for the first character of the
                // name.
                String sections = PinyinUtil.getIndexLetter(solution.getName().substring(0, 1));
                solution.setSections(sections);
                sectionLetters.add(sections);
                sectionsSet.add(sections);
            }
            // Distinct letters, sorted, become the side bar entries; names whose letters come out
            // as B, A, B give [A, B].
            String[] sections = new String[sectionsSet.size()];
            sectionsSet.toArray(sections);
            Arrays.sort(sections);
            rightSideBar.setLetters(sections);
            emptyMsgText.setVisibility(View.INVISIBLE);
            if(CollectionUtil.isEmpty(solutions)) {
                emptyMsgText.setVisibility(View.VISIBLE);
            }
            adapter = new SolutionAdapter(SolutionActivity.this, solutions, sectionLetters);
            solutionListView.setAdapter(adapter);

            // Maps each letter to the first index where it appears in the adapter's letter list,
            // so [A, A, B, C] gives A to 0, B to 2, C to 3.
            HashMap<String, Integer> positionMap = new HashMap<>();
            List<String> letters = adapter.getLetters();
            for (int i = 0; i < letters.size(); i++) {
                if (!positionMap.containsKey(letters.get(i))) {
                    positionMap.put(letters.get(i), i);
                }
            }
            // Each bind sets a new listener, so the side bar always jumps using the positions of
            // the current list.
            rightSideBar.setOnLetterTouchListener(new LetterSelectListener(positionMap));
        }
    }

    /**
     * Scrolls the list to the first row of the touched letter; a letter with no entry in the map
     * is ignored.
     */
    private final class LetterSelectListener implements RightSideBar.OnLetterTouchListener {
        private HashMap<String, Integer> positionMap;

        public LetterSelectListener(HashMap<String, Integer> map) {
            this.positionMap = map;
        }

        @Override
        public void onLetterTouch(String letter, int index) {
            if (positionMap.get(letter) != null) {
                solutionListView.setSelection(positionMap.get(letter));
            }
        }

        @Override
        public void onTouchUp() {

        }
    }

    /**
     * Orders solutions by name with a Chinese-locale Collator, so the comparison follows that
     * locale's collation rules rather than raw char values. Both arguments are cast to Solution,
     * so it applies only to lists of Solution.
     */
    public class SolutionNameComparator implements Comparator<Object> {

        public int compare(Object o1, Object o2) {
            Solution solution1 = (Solution) o1;
            Solution solution2 = (Solution) o2;
            return compareByName(solution1, solution2);
        }

        public int compareByName(Solution solution1, Solution solution2) {
            Collator collator = Collator.getInstance(Locale.CHINESE);
            return collator.compare(solution1.getName(), solution2.getName());
        }
    }

}
