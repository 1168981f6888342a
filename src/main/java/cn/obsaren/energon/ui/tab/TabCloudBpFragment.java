/*
 * Shows a paged list of startup projects under a bar of four filter headers (field, round, amount,
 * sort), each of which opens a shared FilterPopupWindow. When a filter is confirmed, the choices
 * are saved in fields and the list reloads from page 0. Each NetTask code maps to one request in
 * run, and handleAction routes the parsed reply back by the same code. initView must build the
 * popup before afterViewInit runs, because afterViewInit starts the list load and the option loads
 * whose replies fill that popup. pageIndex is shared by the refresh listeners, run and
 * handleAction, and a failed page request steps it back.
 */
package cn.obsaren.energon.ui.tab;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ProjectAdapter;
import cn.obsaren.energon.api.StartupApi;
import cn.obsaren.energon.model.cloudbp.InvestField;
import cn.obsaren.energon.model.cloudbp.InvestMoney;
import cn.obsaren.energon.model.cloudbp.InvestRound;
import cn.obsaren.energon.model.cloudbp.Project;
import cn.obsaren.energon.model.cloudbp.SortType;
import cn.obsaren.energon.ui.base.BaseFragment;
import cn.obsaren.energon.ui.cloudbp.ProjectDetailActivity;
import cn.obsaren.energon.ui.common.SearchActivity;
import cn.obsaren.energon.view.FilterPopupWindow;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabCloudBpFragment extends BaseFragment implements NetTask {

    private static final int WHAT_GET_PROJECT_DATA = 0;
    private static final int WHAT_GET_INVEST_FIELDS = 1;
    private static final int WHAT_GET_INVEST_ROUNDS = 2;
    private static final int WHAT_GET_INVEST_MONEYS = 3;

    /**
     * Public and lazily created by getInstance. Nothing in this class sets it back to null.
     */
    public static TabCloudBpFragment instance;

    private TextView tv_investField;
    private TextView tv_investRound;
    private TextView tv_investMoney;
    private TextView tv_sort;

    private ImageView iv_investField;
    private ImageView iv_investRound;
    private ImageView iv_investMoney;
    private ImageView iv_sort;

    /**
     * Resolved in initView. reset and the header click listener use them, so they have to be
     * loaded before any header is tapped.
     */
    private int yellowColor;
    private int grayColor;


    private ImageView ivBack;
    /**
     * Read only once, in initView, so setBack has to be called before the view is built for the
     * back button to show.
     */
    private boolean isShowBack;

    //投资领域
    private List<InvestField> checkedFields;
    //投资轮次
    private List<InvestRound> checkedRounds;
    //投资金额
    private InvestMoney checkedMoney;
    //排序方式
    private SortType checkSortType;

    /**
     * One popup serves all four filters. setConditionsType picks which list it shows, and its
     * confirm callback returns all four selections together.
     */
    private FilterPopupWindow filterPopupWindow;

    private static final int PAGE_SIZE = 20;
    /**
     * Page 0 is the first page. Pull-down and a confirmed filter set it to 0, and pull-up adds
     * one. handleAction clears the list only when it is 0.
     */
    private int pageIndex;
    private ProjectAdapter mAdapter;
    /**
     * This same list object is handed to ProjectAdapter, so handleAction changes it in place and
     * then calls notifyDataSetChanged.
     */
    private List<Project> mList = new ArrayList<>();
    private PullToRefreshListView lv_projects;


    public static TabCloudBpFragment getInstance() {

        if (instance == null)
            instance = new TabCloudBpFragment();

        return instance;

    }

    public void setBack(boolean isBack) {
        isShowBack = isBack;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_cloudbp;
    }

    @Override
    protected void initView(View v) {
        // When isShowBack is false, visibility is left as the layout defines it and no click
        // handler is attached.
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        if (isShowBack) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        yellowColor = ContextCompat.getColor(mActivity, R.color.golden);
        grayColor = ContextCompat.getColor(mActivity, R.color.comm_gray);
        tv_investField = (TextView) v.findViewById(R.id.tv_investField);
        tv_investRound = (TextView) v.findViewById(R.id.tv_investRound);
        tv_investMoney = (TextView) v.findViewById(R.id.tv_investMoney);
        tv_sort = (TextView) v.findViewById(R.id.tv_sort);
        iv_investField = (ImageView) v.findViewById(R.id.iv_investField);
        iv_investRound = (ImageView) v.findViewById(R.id.iv_investRound);
        iv_investMoney = (ImageView) v.findViewById(R.id.iv_investMoney);
        iv_sort = (ImageView) v.findViewById(R.id.iv_sort);
        filterPopupWindow = new FilterPopupWindow(mActivity);
        filterPopupWindow.setConditionsListener(new FilterPopupWindow.OnConditionsConfirmedListener() {
            @Override
            public void onConditionsConfirmed(List<InvestField> fields, List<InvestRound> rounds, InvestMoney money, SortType sortType) {
                // A new filter resets to page 0, so handleAction replaces the list instead of
                // appending. run reads the four stored selections when it builds the request.
                pageIndex = 0;
                checkedFields = fields;
                checkedRounds = rounds;
                checkedMoney = money;
                checkSortType = sortType;
                startThread(TabCloudBpFragment.this, WHAT_GET_PROJECT_DATA);
            }
        });

        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup in any way turns every header gray and puts its down arrow
                // back.
                reset();
            }
        });

        View.OnClickListener conditionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greys every header first, so only the tapped one ends up gold. Each header group
                // must have its TextView at child 0 and its ImageView at child 1, or these casts
                // fail.
                reset();

                ((TextView) ((ViewGroup) v).getChildAt(0)).setTextColor(yellowColor); // 把选中的字颜色变金色
                ((ImageView) ((ViewGroup) v).getChildAt(1)).setImageResource(R.drawable.upward);// 把选中的倒三角变上三角

                switch (v.getId()) {
                    case R.id.ll_investField:
                        // Filter types 1 to 4 stand for field, round, amount and sort, in the
                        // order of the headers.
                        filterPopupWindow.setConditionsType(1);
                        break;
                    case R.id.ll_investRound:
                        filterPopupWindow.setConditionsType(2);
                        break;
                    case R.id.ll_investMoney:
                        filterPopupWindow.setConditionsType(3);
                        break;
                    case R.id.ll_sort:
                        filterPopupWindow.setConditionsType(4);
                        break;
                    default:
                        break;
                }
                filterPopupWindow.showAsDropDown(v);
            }
        };

        v.findViewById(R.id.ll_investField).setOnClickListener(conditionClickListener);
        v.findViewById(R.id.ll_investRound).setOnClickListener(conditionClickListener);
        v.findViewById(R.id.ll_investMoney).setOnClickListener(conditionClickListener);
        v.findViewById(R.id.ll_sort).setOnClickListener(conditionClickListener);

        lv_projects = (PullToRefreshListView) v.findViewById(R.id.lv_projects);
        lv_projects.setEmptyView(v.findViewById(R.id.emptyView));

        View ivSearch = v.findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("searchType", 1);
                UiHelper.startActivityWithBundle(mActivity, SearchActivity.class, bundle);
            }
        });


    }

    @Override
    protected void afterViewInit() {
        lv_projects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapter's id for the tapped row is used as the index into mList, not the raw
                // list-view position.
                int itemPosition = (int) parent.getItemIdAtPosition(position);
                Project p = mList.get(itemPosition);

                Bundle bundle = new Bundle();
                bundle.putSerializable("project", p);
                UiHelper.startActivityWithBundle(mActivity, ProjectDetailActivity.class, bundle);

            }
        });
        lv_projects.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over from page 0 and pull-up asks for the next page. If the
                // request fails, handleAction steps pageIndex back with rollbackPage.
                pageIndex = 0;
                startThread(TabCloudBpFragment.this, WHAT_GET_PROJECT_DATA, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                startThread(TabCloudBpFragment.this, WHAT_GET_PROJECT_DATA, false);

            }

        });

        mAdapter = new ProjectAdapter(mActivity, mList);
        lv_projects.setAdapter(mAdapter);

        // The first page and the three filter-option lists are requested together, and their
        // replies can arrive in any order.
        startThread(this, WHAT_GET_PROJECT_DATA);
        getFilterConditions();
    }


    @Override
    public String run(int what) {
        String data = null;
        switch (what) {
            case WHAT_GET_PROJECT_DATA:
                StringBuilder sb = new StringBuilder();
                // Selected option values are joined with commas and the last comma is cut off. "A"
                // and "B" give "A,B," and then "A,B". With no selection the string is "".
                if (checkedFields != null) {
                    for (InvestField field : checkedFields) {
                        sb.append(field.getOptionValue() + ",");
                    }
                }
                String industries = sb.toString();
                if (industries.contains(",")) {
                    industries = industries.substring(0, industries.lastIndexOf(","));
                }

                sb = new StringBuilder();
                if (checkedRounds != null) {
                    for (InvestRound round : checkedRounds) {
                        sb.append(round.getOptionValue() + ",");
                    }
                }
                String rounds = sb.toString();
                if (rounds.contains(",")) {
                    rounds = rounds.substring(0, rounds.lastIndexOf(","));
                }

                // With no amount or sort choice, an empty string is sent, and the same goes for
                // the keyword argument below.
                String moneyStage = "";
                if (checkedMoney != null) {
                    moneyStage = checkedMoney.getAmouentVlaue();
                }

                String sort = "";
                if (checkSortType != null) {
                    sort = checkSortType.getOptionValue();
                }

                data = StartupApi.getInstance().loadStartupList(pageIndex, PAGE_SIZE, "", industries, rounds, moneyStage, sort);
                break;
            case WHAT_GET_INVEST_FIELDS:
                data = StartupApi.getInstance().getIndustryCodes();
                break;
            case WHAT_GET_INVEST_ROUNDS:
                data = StartupApi.getInstance().getRoundCodes();
                break;
            case WHAT_GET_INVEST_MONEYS:
                data = StartupApi.getInstance().getAmountStages();
                break;
            default:
                break;
        }
        return data;
    }

    @Override
    public void handleAction(Message msg) {
        // Called for every reply, so a pull spinner stops even when the request failed.
        lv_projects.onRefreshComplete();
        String json = (String) msg.obj;

        // A null reply means the request returned nothing. For a page request, pageIndex is
        // stepped back so the same page is asked for again.
        if (json == null) {
            rollbackPage(msg.what);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            int ResultCode = jsonObject.optInt("ResultCode");
            boolean IsSuccess = jsonObject.optBoolean("IsSuccess");
            String Message = jsonObject.optString("Message");
            // Success needs IsSuccess true and ResultCode 0. optBoolean gives false when the key
            // is missing, so a reply without IsSuccess counts as a failure.
            if (IsSuccess && ResultCode == 0) {
                JSONObject dataJObj = jsonObject.optJSONObject("Data");


                // A success reply without a Data object returns here, leaving the list and
                // pageIndex as they are.
                if (dataJObj == null) return;

                int what = msg.what;

                switch (what) {
                    case WHAT_GET_INVEST_FIELDS:
                        List<InvestField> fields = JsonUtil.parseList(dataJObj.optString("Industrydt"), InvestField.class);
                        filterPopupWindow.setFields(fields);
                        break;
                    case WHAT_GET_INVEST_ROUNDS:
                        List<InvestRound> rounds = JsonUtil.parseList(dataJObj.optString("Rounddt"), InvestRound.class);
                        filterPopupWindow.setRounds(rounds);
                        break;
                    case WHAT_GET_INVEST_MONEYS:
                        List<InvestMoney> moneys = JsonUtil.parseList(dataJObj.optString("Amouents"), InvestMoney.class);
                        InvestMoney moneyAll = new InvestMoney();
                        moneyAll.setAmouentCode("0");
                        moneyAll.setAmouentText("全部");
                        moneyAll.setAmouentVlaue("");
                        // An "all" entry with code "0" and an empty value goes at the top.
                        // Choosing it sends an empty moneyStage, the same as having no amount
                        // filter.
                        moneys.add(0, moneyAll);
                        filterPopupWindow.setMoneys(moneys);
                        break;
                    case WHAT_GET_PROJECT_DATA:
                        List<Project> projects = JsonUtil.parseList(dataJObj.optString("StartupList"), Project.class);

                        //如果是刷新操作
                        if (pageIndex == 0) {
                            mList.clear();
                        }
                        // Page 0 replaces the list, and any later page is added to the end of it.
                        mList.addAll(projects);
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            } else {
                // A server-side failure also rolls the page back, then shows the server's Message
                // text.
                rollbackPage(msg.what);
                UiHelper.showShortToast(mActivity, Message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void getFilterConditions() {
        // The three option requests are started back to back, and each reply is routed by its own
        // code in handleAction.
        startThread(this, WHAT_GET_INVEST_FIELDS, false);
        startThread(this, WHAT_GET_INVEST_ROUNDS, false);
        startThread(this, WHAT_GET_INVEST_MONEYS, false);

        // Sort options are built here and not fetched: "Score" first, then "CreateTime". Their
        // values go to the server as the sort argument.
        List<SortType> list = new ArrayList<SortType>();
        SortType type = new SortType();
        type.setOptionValue("Score");
        type.setOptionText("推荐指数最高");
        SortType type2 = new SortType();
        type2.setOptionValue("CreateTime");
        type2.setOptionText("创建时间最近");
        list.add(type);
        list.add(type2);

        filterPopupWindow.setSortTypes(list);

    }

    /**
     * Steps pageIndex back after a failed page request so the same page is asked for again.
     */
    private void rollbackPage(int what) {
        // Pull-up moves the page from 2 to 3. If that request fails, the page goes back to 2. Page
        // 0 stays at 0, so the index never goes negative.
        if (what == WHAT_GET_PROJECT_DATA && pageIndex > 0) {
            pageIndex--;
        }
    }

    /**
     * Greys all four header labels and resets all four arrows to the gray down arrow.
     */
    private void reset() {
        tv_investField.setTextColor(grayColor);
        tv_investRound.setTextColor(grayColor);
        tv_investMoney.setTextColor(grayColor);
        tv_sort.setTextColor(grayColor);
        iv_investField.setImageResource(R.drawable.downward_g);
        iv_investRound.setImageResource(R.drawable.downward_g);
        iv_investMoney.setImageResource(R.drawable.downward_g);
        iv_sort.setImageResource(R.drawable.downward_g);
    }

    interface CallBack {
        void onBack();
    }
}
