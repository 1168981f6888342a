/*
 * Searches one module's records by the text in the search box and shows matches in a paged
 * pull-to-refresh list, with the module picked by the integer searchType extra (1 to 6). A
 * keyboard search action, pull-down or pull-up sets pageIndex and calls loadData, which hands this
 * NetTask to startThread. run then fetches one page of 20, either from a remote API (types 1 and
 * 5) or from the local EnergonDao (types 2, 3, 4 and 6), and handleAction merges that page into
 * the matching list and adapter. run sets isLocalSearch and handleAction reads it, so the two must
 * run in that order. Tapping a row opens the detail or edit screen for that record type.
 */
package cn.obsaren.energon.ui.common;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ContactAdapter;
import cn.obsaren.energon.adapter.ContactListAdapter;
import cn.obsaren.energon.adapter.CustomerRecordAdapter;
import cn.obsaren.energon.adapter.OpportunityAdapter;
import cn.obsaren.energon.adapter.ProjectAdapter;
import cn.obsaren.energon.adapter.ProjectScheduleAdapter;
import cn.obsaren.energon.api.ProjectRequest;
import cn.obsaren.energon.api.StartupApi;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.cloudbp.Project;
import cn.obsaren.energon.model.crm.CrmChanceRecord;
import cn.obsaren.energon.model.crm.CrmContactRecord;
import cn.obsaren.energon.model.crm.CrmCustomerRecord;
import cn.obsaren.energon.model.projectschedule.ProjectItem;
import cn.obsaren.energon.ui.addressbook.DetailContactActivity;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.cloudbp.ProjectDetailActivity;
import cn.obsaren.energon.ui.crm.AddContactActivity;
import cn.obsaren.energon.ui.crm.AddOpportinutyActivity;
import cn.obsaren.energon.ui.crm.DetailCustomerActivity;
import cn.obsaren.energon.ui.schedule.ProjectScheduleDetailActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块的搜索页, 用来搜索一个模块的所有内容
 */
public class SearchActivity extends BaseActivity implements NetTask {

    /**
     * Read again on every run call, so each page request uses whatever text the box holds at that
     * moment.
     */
    private EditText    etSearch;
    private PullToRefreshListView resultListView;
    /**
     * Zero-based page number sent with a page size of 20; when it is 0, handleAction clears the
     * accumulated list before adding rows, and for any higher page it appends.
     */
    private int               pageIndex;
    /**
     * Assigned inside run for every searchType case, then checked by handleAction to choose
     * between the DAO page fields and parsing the JSON in msg.obj.
     */
    private boolean           isLocalSearch;                          //通过判断该字段是否为true来确定使用线上还是线下的方法
    /**
     * 1 is BP projects, 2 CRM customers, 3 opportunities, 4 CRM contacts, 5 schedule projects, 6
     * address-book contacts; a missing extra gives 0, which matches no case in run, handleAction
     * or the item click handler.
     */
    private int               searchType;

    /**
     * Each module has its own accumulated list bound to an adapter; the DAO-backed modules also
     * keep a loaded* field that holds only the latest page returned by run.
     */
    private List<Project>       projects;
    private ProjectAdapter      projectAdapter;

    private List<CrmCustomerRecord>    customers;
    /**
     * Holds only the page most recently returned by findPageLike; handleAction copies it into
     * customers, which keeps every page loaded so far.
     */
    private List<CrmCustomerRecord>    loadedCustomers;
    private CustomerRecordAdapter customerAdapter;

    private List<CrmChanceRecord>  chances;
    private List<CrmChanceRecord>  loadedChances;
    private OpportunityAdapter  chanceAdapter;

    private List<CrmContactRecord>  contacts;
    private List<CrmContactRecord>  loadedContacts;
    private ContactListAdapter   crmContactAdapter;
    
    private List<ProjectItem> projectItems;
    private ProjectScheduleAdapter projectItemAdapter;

    private List<Contact>       contactList;
    private List<Contact>       loadedContactList;
    private ContactAdapter      contactAdapter;
    
    /**
     * Makes the empty view switch from its initial look to the no-results icon and text only once,
     * on the first keyboard search.
     */
    private boolean             noResultShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets this screen's enter animation from the in_from_bot and down_from_bot resources.
        this.overridePendingTransition(R.anim.in_from_bot, R.anim.down_from_bot);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Without the extra this stays 0, leaving the generic hint and no search behaviour.
        searchType = getIntent().getIntExtra("searchType", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etSearch = (EditText) findViewById(R.id.et_search);//输入框
        resultListView = (PullToRefreshListView) findViewById(R.id.lv_content);//刷新界面元素
        // The list shows this view whenever its adapter has no rows, including before any search.
        final LinearLayout emptyView = (LinearLayout) findViewById(R.id.emptyView);
        resultListView.setEmptyView(emptyView);

        // Picks the hint by module; types 4 and 6 share the same text even though they search
        // different contact stores.
        etSearch.setHint(searchType == 1 ? "搜索BP" :
                searchType == 2 ? "搜索客户" :
                searchType == 3 ? "搜索机会" :
                searchType == 4 ? "搜索联系人" :
                searchType == 5 ? "搜索项目" :
                searchType == 6 ? "搜索联系人" : "搜索");

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a query, and it always restarts from
                // the first page with a progress indicator.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex = 0;
                    loadData(true);
                    // Returning true consumes the action whether or not the empty view still needs
                    // updating.
                    if (noResultShown) return true;
                    noResultShown = true;
                    ((ImageView) emptyView.getChildAt(0)).setImageResource(R.drawable.search_null_icon);
                    ((TextView) emptyView.getChildAt(1)).setText("未搜索到相关内容");
                    return true;
                }
                // Returning false leaves every other editor action to default handling.
                return false;
            }
        });
        resultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads page 0 without the progress indicator, so handleAction
                // replaces the list instead of appending.
                pageIndex = 0;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up asks for the next page: after pages 0 and 1 (40 rows) the request is
                // for page 2, and handleAction appends its rows because pageIndex is not 0.
                pageIndex += 1;
                loadData(false);
            }
        });
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list index comes from the adapter's item id instead of the raw position,
                // which header rows of the pull-to-refresh list can offset; this depends on each
                // adapter's getItemId returning the row's index in its backing list.
                int pos = (int) parent.getItemIdAtPosition(position);
                Bundle bundle = new Bundle();
                // Every case indexes the same list that handleAction filled for that searchType,
                // so the list and searchType must stay in step.
                switch (searchType) {
                    case 1:
                        bundle.putSerializable("project", projects.get(pos));
                        UiHelper.startActivityWithBundle(mActivity, ProjectDetailActivity.class, bundle);
                        break;
                    case 2:
                        bundle.putString("customerId", customers.get(pos).getId());
                        UiHelper.startActivityWithBundle(mActivity, DetailCustomerActivity.class, bundle);
                        break;
                    case 3:
                        // Opportunities and CRM contacts open their add screens with isEdit true,
                        // so the existing record is edited rather than a new one created.
                        bundle.putSerializable("opportinuty", chances.get(pos).toDetailOpp());
                        bundle.putBoolean("isEdit", true);
                        UiHelper.startActivityWithBundle(mActivity, AddOpportinutyActivity.class, bundle);
                        break;
                    case 4:
                        bundle.putSerializable("contact", contacts.get(pos).toDetailContact());
                        bundle.putBoolean("isEdit", true);
                        UiHelper.startActivityWithBundle(mActivity, AddContactActivity.class, bundle);
                        break;
                    case 5:
                        //所属项目
                        bundle.putString("projectId", projectItems.get(pos).getBindingBusinessProcessID());
                        UiHelper.startActivityWithBundle(mActivity, ProjectScheduleDetailActivity.class, bundle);
                        break;
                    case 6:
                        bundle.putSerializable("contact", contactList.get(pos));
                        UiHelper.startActivityWithBundle(mActivity, DetailContactActivity.class, bundle);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void loadData(boolean showProgress) {
        // Request id 0 is the only id used, and run ignores it because searchType alone selects
        // the query.
        startThread(this, 0, showProgress);
    }

    @Override
    public String run(int requestId) {
        // Remains null when searchType matches no case.
        String result = null;
        String searchKey = etSearch.getText().toString();
        switch (searchType) {
            case 1:
                isLocalSearch = false;
                result = StartupApi.getInstance()
                        .loadStartupList(pageIndex, 20, searchKey, null, null, null, null);
                break;
            case 2:
                isLocalSearch = true;
                loadedCustomers = EnergonDao.getInstance()
                        .findPageLike(CrmCustomerRecord.class, pageIndex, 20, "name", searchKey);//从一列的列名中搜索对应值的记录
                // A non-null marker string; the local branch of handleAction never reads msg.obj,
                // so its text does not matter there.
                result = "get_local_data_success";
                break;
            case 3:
                isLocalSearch = true;
                loadedChances = EnergonDao.getInstance()
                        .findPageLike(CrmChanceRecord.class, pageIndex, 20, "chanceName", searchKey);
                result = "get_local_data_success";
                break;
            case 4:
                isLocalSearch = true;
                loadedContacts = EnergonDao.getInstance()
                        .findPageLike(CrmContactRecord.class, pageIndex, 20, "name", searchKey);
                result = "get_local_data_success";
                break;
            case 5:
                isLocalSearch = false;
                // Remote schedule-project search, paged the same way with 20 per page.
                result = ProjectRequest.getInstance().loadProjects(searchKey, 0, 0, pageIndex, 20);
                break;
            case 6:
                isLocalSearch = true;
                // Address-book contacts are matched on the user_name column rather than name.
                loadedContactList = EnergonDao.getInstance().findPageLike(Contact.class, pageIndex, 20, "user_name", searchKey);
                result = "get_local_data_success";
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // Ends the pull-to-refresh spinner first, so it stops on success, on an error toast and on
        // a JSON failure alike.
        resultListView.onRefreshComplete();
        if (isLocalSearch) {
            switch (searchType) {
                case 2:
                    if (customers == null) {
                        customers = new ArrayList<>();
                    }
                    // Page 0 means a new search or a pull-down, so earlier rows are dropped; for
                    // example, a second search for a new key does not keep the old key's rows.
                    if (pageIndex == 0) customers.clear();
                    customers.addAll(loadedCustomers);
                    // The adapter is created and bound once and wraps this same list, so for every
                    // later page it only needs notifyDataSetChanged.
                    if (customerAdapter == null) {
                        customerAdapter = new CustomerRecordAdapter(SearchActivity.this, customers);
                        resultListView.setAdapter(customerAdapter);
                    } else {
                        customerAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    if (chances == null) {
                        chances = new ArrayList<>();
                    }
                    if (pageIndex == 0) chances.clear();
                    chances.addAll(loadedChances);
                    if (chanceAdapter == null) {
                        chanceAdapter = new OpportunityAdapter(SearchActivity.this, chances);
                        resultListView.setAdapter(chanceAdapter);
                    } else {
                        chanceAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4:
                    if (contacts == null) {
                        contacts = new ArrayList<>();
                    }
                    if (pageIndex == 0) contacts.clear();
                    contacts.addAll(loadedContacts);
                    if (crmContactAdapter == null) {
                        crmContactAdapter = new ContactListAdapter(SearchActivity.this, contacts);
                        resultListView.setAdapter(crmContactAdapter);
                    } else {
                        crmContactAdapter.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    // Same accumulate-or-reset pattern as the CRM cases, applied to address-book
                    // contacts.
                    if (contactList == null) contactList = new ArrayList<>();
                    if (pageIndex == 0) {
                        contactList.clear();
                    }
                    contactList.addAll(loadedContactList);
                    if (contactAdapter == null) {
                        contactAdapter = new ContactAdapter(SearchActivity.this, contactList);
                        resultListView.setAdapter(contactAdapter);
                    } else {
                        contactAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        } else {
            // For the remote types msg.obj carries the JSON text returned by run.
            String content = (String) msg.obj;
            try {
                JSONObject json = new JSONObject(content);
                boolean issuccess = json.optBoolean("IsSuccess");
                int resultCode = json.optInt("ResultCode");
                String errorMsg = json.optString("Message");

                // A response counts as successful only when IsSuccess is true and ResultCode is 0;
                // any other response shows its Message field as a toast and leaves the list as it
                // was.
                if (issuccess && resultCode == 0) {
                    JSONObject data = json.optJSONObject("Data");
                    // A success response without a Data object silently leaves the list unchanged.
                    if (data != null) {
                        switch (searchType) {
                            case 1:
                                // BP results sit under the StartupList key of Data and are parsed
                                // into Project objects.
                                List<Project> projectList = JsonUtil.parseList(data.optString("StartupList"), Project.class);
                                if (projects == null) projects = new ArrayList<>();
                                if (pageIndex == 0) projects.clear();
                                projects.addAll(projectList);
                                if (projectAdapter == null) {
                                    projectAdapter = new ProjectAdapter(SearchActivity.this, projects);
                                    resultListView.setAdapter(projectAdapter);
                                } else {
                                    projectAdapter.notifyDataSetChanged();
                                }
                                break;
                            case 5:
                                // Schedule-project results sit under the ProjectList key instead.
                                List<ProjectItem> tempItems = JsonUtil.parseList(data.optString("ProjectList"), ProjectItem.class);
                                if (projectItems == null) projectItems = new ArrayList<>();
                                if (pageIndex == 0) {
                                    projectItems.clear();
                                }
                                projectItems.addAll(tempItems);
                                if (projectItemAdapter == null) {
                                    projectItemAdapter = new ProjectScheduleAdapter(SearchActivity.this, projectItems);
                                    resultListView.setAdapter(projectItemAdapter);
                                } else {
                                    projectItemAdapter.notifyDataSetChanged();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                } else {
                    UiHelper.showToast(this, errorMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard before closing, whether the close comes from the cancel button or any
        // other caller of finish.
        UiHelper.hideKeyboard(etSearch);
        super.finish();
    }

}
