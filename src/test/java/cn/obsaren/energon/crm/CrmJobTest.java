/*
 * Robolectric tests of the CRM screens. Each test starts logged in on the CRM tab, acts through
 * the activities as a user would, and checks both the screens and the backend tables crmCustomers,
 * crmVips, crmChances and crmImages. Robolectric neither runs started services nor returns
 * activity results on its own, so the helpers take the system's part. runCrmSync runs queued
 * SyncCrmDataService intents, and settle waits for the app's ThreadPool and idles the main looper.
 * pick, edit and returnTo hand results back, and galleryPicked answers the gallery request. Rows
 * are found and tapped by their text through rowWith and tapRow, which use the first AdapterView
 * in a view tree.
 */
package cn.obsaren.energon.crm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.ContactDao;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.serv.SyncCrmDataService;
import cn.obsaren.energon.ui.CommonWebViewActivity;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;
import cn.obsaren.energon.ui.common.PositionActivity;
import cn.obsaren.energon.ui.crm.AddContactActivity;
import cn.obsaren.energon.ui.crm.AddCustomerActivity;
import cn.obsaren.energon.ui.crm.AddOpportinutyActivity;
import cn.obsaren.energon.ui.crm.ContactActivity;
import cn.obsaren.energon.ui.crm.CustomerActivity;
import cn.obsaren.energon.ui.crm.CustomerPhaseActivity;
import cn.obsaren.energon.ui.crm.DetailContactActivity;
import cn.obsaren.energon.ui.crm.DetailCustomerActivity;
import cn.obsaren.energon.ui.crm.DetailOpportinutyActivity;
import cn.obsaren.energon.ui.crm.DetailSolutionActivity;
import cn.obsaren.energon.ui.crm.EditContentActivity;
import cn.obsaren.energon.ui.crm.OpportinutyActivity;
import cn.obsaren.energon.ui.crm.OpportinutyCustomerActivity;
import cn.obsaren.energon.ui.crm.OpportinutySolutionActivity;
import cn.obsaren.energon.ui.crm.OptionActivity;
import cn.obsaren.energon.ui.crm.SelMultiSolutionActivity;
import cn.obsaren.energon.ui.crm.SelectOwnerActivity;
import cn.obsaren.energon.ui.crm.SolutionActivity;
import cn.obsaren.energon.ui.login.LoginActivity;
import cn.obsaren.energon.ui.tab.TabCRMFragment;
import cn.obsaren.energon.ui.tab.TabChatFragment;
import cn.obsaren.energon.ui.tab.TabMainActivity;
import cn.obsaren.energon.ui.tab.TabMeFragment;
import cn.obsaren.energon.ui.user.MySelfActivity;
import cn.obsaren.energon.ui.web.MarketWebActivity;

import com.amap.api.location.LocationManagerProxy;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.talvevo.lib.base.ThreadPool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 10-14: CRM customers, contacts, opportunities, solutions and the market pages, from the CRM tab. */
public class CrmJobTest extends AppTestBase {

    /**
     * The tab screen reached by logging in, set before each test and used as the starting point of
     * every flow.
     */
    private TabMainActivity main;

    @Before
    public void logInAndOpenCrmTab() throws Exception {
        // The tabs' fragments are kept in static fields that outlive the previous test's activity.
        for (Class<?> tab : new Class<?>[] {TabChatFragment.class, TabCRMFragment.class, TabMeFragment.class}) {
            // Each of the three tab fragment classes has a private static "instance" field. It is
            // set to null by reflection so that every test builds new fragments, instead of
            // getting ones still tied to the previous test's activity.
            Field instance = tab.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The login screen is launched with a null intent and filled in with the demo company's
        // account.
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.company_name)).setText("demo");
        ((EditText) login.findViewById(R.id.login_email)).setText("zhang@demo.example");
        ((EditText) login.findViewById(R.id.login_psw)).setText("zhang123");
        login.findViewById(R.id.btn_login).performClick();
        TabMainActivity[] tabs = new TabMainActivity[1];
        // The lambda can't assign a local, so the activity comes out through a one-slot array. The
        // wait ends once the login has started the tab screen.
        waitFor(() -> (tabs[0] = next(login, TabMainActivity.class)) != null);
        main = tabs[0];
        // The campaign button opens the CRM tab. The customer entry is waited for because the
        // fragment builds its views later.
        main.findViewById(R.id.tab_main_btn_campaign).performClick();
        waitFor(() -> main.findViewById(R.id.crm_customer) != null);
    }

    @Test
    public void addCustomerShowsInListAndDetail() throws IOException {
        // The nanoTime suffix makes the name unique, so backend.find by name matches only this
        // record.
        String name = "华东贸易" + System.nanoTime();
        // The owner picker lists colleagues from the local address book, so that one colleague
        // must be stored before the form opens.
        addressBookHas("U1000", "客服小王");
        main.findViewById(R.id.crm_customer).performClick();
        CustomerActivity list = next(main, CustomerActivity.class);
        // Opening the list starts a CRM sync service, which only runs when this helper runs it.
        runCrmSync();

        list.findViewById(R.id.head_right_btn).performClick();
        AddCustomerActivity add = next(list, AddCustomerActivity.class);
        ((EditText) add.findViewById(R.id.customer_name)).setText(name);
        ((EditText) add.findViewById(R.id.customer_city)).setText("上海");
        add.findViewById(R.id.customer_class_layout).performClick();
        pick(add, OptionActivity.class, R.id.option_listview, "潜在客户");
        add.findViewById(R.id.customer_status_layout).performClick();
        pick(add, CustomerPhaseActivity.class, R.id.option_listview, "方案报价");
        add.findViewById(R.id.customer_owner_layout).performClick();
        pick(add, SelectOwnerActivity.class, R.id.create_group_listview, "客服小王");
        // The location is set before the position picker opens, because the picker searches around
        // it.
        LocationManagerProxy.setLocation(31.2304, 121.4737, "上海市黄浦区人民大道200号");
        add.findViewById(R.id.iv_local).performClick();
        pick(add, PositionActivity.class, R.id.lv_poi_list, "人民广场");
        galleryPicked(add, R.id.gv_img, photoFile());
        add.findViewById(R.id.head_right_btn).performClick();
        waitFor(add::isFinishing);
        // A second sync pulls the saved customer down, so it can appear in the list.
        runCrmSync();
        waitFor(() -> rowWith(list.findViewById(R.id.customer_listview), name) >= 0);

        JsonObject stored = backend.find("crmCustomers", "CustomerName", name);
        // The picked options are stored as indexes: the class and phase choices both become 2, and
        // the type index is 0. The stored latitude is 31.2317, the picked place's, not the
        // device's 31.2304 set above.
        assertEquals(2, stored.get("CustomerClassIndex").getAsInt());
        assertEquals(2, stored.get("CustomerPhaseIndex").getAsInt());
        assertEquals("U1000", stored.get("CustomerOwnerId").getAsString());
        assertEquals("上海市黄浦区人民大道", stored.get("Address").getAsString());
        assertEquals("31.2317", stored.get("Latitude").getAsString());
        assertEquals(0, stored.get("CustomerTypeIndex").getAsInt());
        // The photo is uploaded after the customer is saved, keyed by the customer's id. That is
        // why this row is waited for and not read at once.
        waitFor(() -> backend.find("crmImages", "ObjectId", stored.get("CrmCustomerId").getAsString()) != null);

        tapRow(list.findViewById(R.id.customer_listview), name);
        DetailCustomerActivity detail = next(list, DetailCustomerActivity.class);
        waitFor(() -> screenText(detail).contains(name));
        assertTrue(screenText(detail).contains("方案报价"));
        assertTrue(screenText(detail).contains("客服小王"));
    }

    @Test
    public void customerListFiltersAndDetailChangesPhaseAndOwner() {
        String name = "江南纺织" + System.nanoTime();
        // A class-1 customer that exists only in the backend reaches the app through the sync
        // below.
        String id = backendHasCustomer(name, 1, "U1001");
        addressBookHas("U1000", "客服小王");
        main.findViewById(R.id.crm_customer).performClick();
        CustomerActivity list = next(main, CustomerActivity.class);
        runCrmSync();
        View rows = list.findViewById(R.id.customer_listview);
        // Waits for both the new customer and a customer already in the backend's data, because
        // the sort and filter checks compare the two.
        waitFor(() -> rowWith(rows, name) >= 0 && rowWith(rows, "北方机械厂") >= 0);

        // The filter button opens a popup window, reached through the application shadow. Its
        // create-time row fills a second, sorted list.
        list.findViewById(R.id.customer_filter_num).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rel_create_time).performClick();
        View byTime = list.findViewById(R.id.customer_listview_by_sort);
        waitFor(() -> rowWith(byTime, name) >= 0);
        // A smaller row index means higher in the list, so the newer customer is sorted above the
        // older one.
        assertTrue(rowWith(byTime, name) < rowWith(byTime, "北方机械厂"));

        list.findViewById(R.id.customer_filter_type).performClick();
        View filter = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup has two lists: a filter kind in the first and its values in the second. The
        // second list fills only after a kind is tapped.
        tapRow(filter.findViewById(R.id.popup_customer_first), "客户分类");
        waitFor(() -> rowWith(filter.findViewById(R.id.popup_customer_second), "普通客户") >= 0);
        tapRow(filter.findViewById(R.id.popup_customer_second), "普通客户");
        filter.findViewById(R.id.customer_confirm).performClick();
        // Only customers of the chosen class stay, so the other customer leaves the list and the
        // class-1 one remains.
        waitFor(() -> rowWith(rows, "北方机械厂") < 0);
        assertTrue(rowWith(rows, name) >= 0);

        tapRow(rows, name);
        DetailCustomerActivity detail = next(list, DetailCustomerActivity.class);
        waitFor(() -> screenText(detail).contains(name));
        detail.findViewById(R.id.customer_level).performClick();
        // Picking a new phase saves it at once: a tip toast shows, and the backend's phase index
        // becomes 3.
        pick(detail, CustomerPhaseActivity.class, R.id.option_listview, "签约成交");
        waitFor(() -> detail.getString(R.string.level_change_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("签约成交", ((TextView) detail.findViewById(R.id.customer_level)).getText().toString());
        assertEquals(3, backend.find("crmCustomers", "CrmCustomerId", id).get("CustomerPhaseIndex").getAsInt());

        detail.findViewById(R.id.customer_info_layout).performClick();
        // The same add form opens for editing and is prefilled, which the name check confirms.
        AddCustomerActivity edit = next(detail, AddCustomerActivity.class);
        assertEquals(name, ((EditText) edit.findViewById(R.id.customer_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.customer_city)).setText("宁波");
        edit.findViewById(R.id.customer_owner_layout).performClick();
        pick(edit, SelectOwnerActivity.class, R.id.create_group_listview, "客服小王");
        edit.findViewById(R.id.head_right_btn).performClick();
        waitFor(edit::isFinishing);
        // The edit form's result must be handed back for the detail screen to show the new owner.
        returnTo(detail, edit);
        waitFor(() -> screenText(detail).contains("客服小王"));
        assertEquals("U1000", backend.find("crmCustomers", "CrmCustomerId", id).get("CustomerOwnerId").getAsString());
        assertEquals("宁波", backend.find("crmCustomers", "CrmCustomerId", id).get("City").getAsString());
    }

    @Test
    public void addContactForCustomerShowsInListAndDetail() {
        String name = "陈静" + System.nanoTime();
        String customer = "滨江物流" + System.nanoTime();
        backendHasCustomer(customer, 1, "U1001");
        main.findViewById(R.id.crm_contact).performClick();
        ContactActivity list = next(main, ContactActivity.class);
        // Only checks that the filter popup opens; nothing in it is chosen.
        list.findViewById(R.id.contact_filter_type).performClick();
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        list.findViewById(R.id.head_right_btn).performClick();
        AddContactActivity add = next(list, AddContactActivity.class);
        add.findViewById(R.id.contact_name_layout).performClick();
        edit(add, name);
        add.findViewById(R.id.contact_phone_layout).performClick();
        EditContentActivity phone = next(add, EditContentActivity.class);
        ((EditText) phone.findViewById(R.id.edit_content)).setText("12345");
        phone.findViewById(R.id.edit_content_save).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.edit_content)).setText("13912345678");
        phone.findViewById(R.id.edit_content_save).performClick();
        returnTo(add, phone);
        add.findViewById(R.id.contact_company_layout).performClick();
        pick(add, OpportinutyCustomerActivity.class, R.id.create_group_listview2, customer);
        add.findViewById(R.id.contact_charge_layout).performClick();
        pick(add, OptionActivity.class, R.id.option_listview, "影响者");
        add.findViewById(R.id.head_right_btn).performClick();
        waitFor(add::isFinishing);
        runCrmSync();
        View rows = list.findViewById(R.id.contact_listview);
        waitFor(() -> rowWith(rows, name) >= 0);
        // Once the row has appeared, settle lets any remaining background work finish before the
        // backend is read.
        settle();
        JsonObject stored = backend.find("crmVips", "VipName", name);
        assertEquals("13912345678", stored.get("Phone").getAsString());
        // The role picked in the option list is stored as index 1.
        assertEquals(1, stored.get("DecisionRoleIndex").getAsInt());

        tapRow(rows, name);
        // Tapping a contact row opens the add form again, this time filled with the contact.
        AddContactActivity detail = next(list, AddContactActivity.class);
        waitFor(() -> screenText(detail).contains("影响者"));
        assertTrue(screenText(detail).contains(customer));
        assertTrue(screenText(detail).contains("13912345678"));
    }

    @Test
    public void newContactKeepsThePhotoAddedBeforeItsSave() throws IOException {
        String name = "周婷" + System.nanoTime();
        String customer = "西湖茶社" + System.nanoTime();
        backendHasCustomer(customer, 1, "U1001");
        main.findViewById(R.id.crm_contact).performClick();
        ContactActivity list = next(main, ContactActivity.class);
        list.findViewById(R.id.head_right_btn).performClick();
        AddContactActivity add = next(list, AddContactActivity.class);
        add.findViewById(R.id.contact_name_layout).performClick();
        edit(add, name);
        add.findViewById(R.id.contact_phone_layout).performClick();
        edit(add, "13912340001");
        add.findViewById(R.id.contact_company_layout).performClick();
        pick(add, OpportinutyCustomerActivity.class, R.id.create_group_listview2, customer);
        // The photo is added before the contact exists. The image row must still end up keyed by
        // the contact's new VipId.
        galleryPicked(add, R.id.gv_img, photoFile());
        add.findViewById(R.id.head_right_btn).performClick();
        waitFor(add::isFinishing);
        settle();
        JsonObject stored = backend.find("crmVips", "VipName", name);
        // Read without a wait: the settle above is what makes the upload finished by now.
        assertNotNull(backend.find("crmImages", "ObjectId", stored.get("VipId").getAsString()));
    }

    @Test
    public void aSyncThatTheServerFailsLeavesItsRecordsToTheNextSync() throws IOException {
        // Port 0 lets the system choose a free port. Every path answers 500 with no body, since a
        // length of -1 means no body is sent.
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // The app is pointed at the failing server only for one sync. The finally block points
            // it back at the backend even if the sync throws.
            pointAt("http://localhost:" + failing.getAddress().getPort());
            runCrmSync();
        } finally {
            failing.stop(0);
            pointAt(backend.url());
        }
        // the app is opened again and its CRM tab syncs
        resetTabs();
        // A new tab screen built from the first one's intent stands for opening the app again.
        TabMainActivity again = launch(TabMainActivity.class, main.getIntent());
        again.findViewById(R.id.tab_main_btn_campaign).performClick();
        waitFor(() -> again.findViewById(R.id.crm_opportunity) != null);
        // This sync runs against the working backend again. The test passes only if the records
        // the failed sync left over arrive now.
        runCrmSync();
        again.findViewById(R.id.crm_opportunity).performClick();
        OpportinutyActivity list = next(again, OpportinutyActivity.class);
        waitFor(() -> rowWith(list.findViewById(R.id.opportinuty_listview), "北方机械厂协同办公") >= 0);
    }

    @Test
    public void addOpportunityWithPickedCustomerAndSolutionThenChangeIt() {
        String name = "仓储系统升级" + System.nanoTime();
        String customer = "滨海港务" + System.nanoTime();
        backendHasCustomer(customer, 0, "U1001");
        main.findViewById(R.id.crm_opportunity).performClick();
        OpportinutyActivity list = next(main, OpportinutyActivity.class);
        list.findViewById(R.id.head_right_btn).performClick();
        AddOpportinutyActivity add = next(list, AddOpportinutyActivity.class);
        add.findViewById(R.id.opp_name_layout).performClick();
        edit(add, name);
        add.findViewById(R.id.opp_customer_layout).performClick();
        // The customer is a class-0 backend record created just above, so the picker lists it.
        pick(add, OpportinutyCustomerActivity.class, R.id.create_group_listview2, customer);
        add.findViewById(R.id.opp_solution_layout).performClick();
        pick(add, OpportinutySolutionActivity.class, R.id.option_listview, "客户管理云");
        add.findViewById(R.id.opp_money_layout).performClick();
        edit(add, "250000");
        add.findViewById(R.id.opp_ratio_layout).performClick();
        pick(add, OptionActivity.class, R.id.option_listview, "30");
        add.findViewById(R.id.head_right_btn).performClick();
        waitFor(add::isFinishing);
        runCrmSync();
        View rows = list.findViewById(R.id.opportinuty_listview);
        waitFor(() -> rowWith(rows, name) >= 0);
        JsonObject stored = backend.find("crmChances", "ChanceName", name);
        // The solution picked by its name is stored as its id S2. The owner was never picked in
        // the form, yet it is stored as U1001.
        assertEquals("S2", stored.get("CrmSolutionId").getAsString());
        assertEquals("250000", stored.get("SalesValue").getAsString());
        assertEquals("U1001", stored.get("ChanceOwner").getAsString());

        tapRow(rows, name);
        AddOpportinutyActivity change = next(list, AddOpportinutyActivity.class);
        waitFor(() -> screenText(change).contains("客户管理云"));
        assertTrue(screenText(change).contains(customer));
        change.findViewById(R.id.opp_ratio_layout).performClick();
        // Reopening the opportunity and picking 80 saves the new rate, which the backend stores as
        // the integer 80.
        pick(change, OptionActivity.class, R.id.option_listview, "80");
        change.findViewById(R.id.head_right_btn).performClick();
        waitFor(change::isFinishing);
        assertEquals(80, backend.find("crmChances", "ChanceName", name).get("ChanceRate").getAsInt());
    }

    @Test
    public void opportunityDetailShowsItsCustomersContacts() {
        // The detail screen is launched directly with the chanceId extra, skipping the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailOpportinutyActivity.class);
        intent.putExtra("chanceId", "CH1");
        DetailOpportinutyActivity detail = launch(DetailOpportinutyActivity.class, intent);
        waitFor(() -> screenText(detail).contains("北方机械厂协同办公"));
        // The amount is shown with a thousands separator.
        assertTrue(screenText(detail).contains("120,000"));
        tapRow(detail.findViewById(R.id.opp_listview), "刘洋");
        DetailContactActivity contact = next(detail, DetailContactActivity.class);
        waitFor(() -> screenText(contact).contains("13900000001"));
        assertTrue(rowWith(contact.findViewById(R.id.detail_contact_listview), "北方机械厂协同办公") >= 0);
    }

    @Test
    public void solutionListOpensDetailWithItsCustomerCount() {
        // Waits until the performance figure shows digits, which means the tab's data has loaded
        // before the solution list opens.
        waitFor(() -> ((TextView) main.findViewById(R.id.performance)).getText().toString().matches("\\d+"));
        main.findViewById(R.id.crm_product).performClick();
        SolutionActivity list = next(main, SolutionActivity.class);
        View rows = list.findViewById(R.id.solution_listview);
        waitFor(() -> rowWith(rows, "数据分析平台") >= 0);
        tapRow(rows, "办公协同套件");
        DetailSolutionActivity detail = next(list, DetailSolutionActivity.class);
        waitFor(() -> screenText(detail).contains("办公协同套件"));
        // The detail screen shows how many customers use the solution, here one.
        assertTrue(screenText(detail).contains("1客户"));
        assertTrue(screenText(detail).contains("张伟"));
    }

    @Test
    public void groupInfoPicksSeveralSolutions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelMultiSolutionActivity.class);
        // S1 is passed in as already chosen. Tapping another row adds S3, and the result keeps the
        // ids and their names in the same order.
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add("S1");
        intent.putStringArrayListExtra("ids", chosen);
        SelMultiSolutionActivity picker = launch(SelMultiSolutionActivity.class, intent);
        View rows = picker.findViewById(R.id.option_listview);
        waitFor(() -> rowWith(rows, "数据分析平台") >= 0);
        tapRow(rows, "数据分析平台");
        picker.findViewById(R.id.head_right_btn).performClick();
        Intent result = Shadows.shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("S1", "S3"), result.getStringArrayListExtra("ids"));
        assertEquals(Arrays.asList("办公协同套件", "数据分析平台"), result.getStringArrayListExtra("names"));
    }

    /** The page at the address, as a WebView holding the cookie gets it. */
    private static String page(String url, String cookie) throws IOException {
        // A null cookie is sent as an empty Cookie header.
        URLConnection connection = new URL(url).openConnection();
        connection.setRequestProperty("Cookie", cookie == null ? "" : cookie);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void marketAndReportPagesLoadTheServersAddresses() throws IOException {
        main.findViewById(R.id.crm_chart).performClick();
        MarketWebActivity market = next(main, MarketWebActivity.class);
        // The shadow records the last URL loaded into the WebView; the page itself is then fetched
        // directly through page().
        String list = Shadows.shadowOf((WebView) market.findViewById(R.id.common_webview_webview)).getLastLoadedUrl();
        // The double slash after the server address is part of the expected URL.
        assertEquals(backend.url() + "//ApplicationInterface/Product/MarketActivity/list.html", list);
        assertTrue(page(list, null).contains("<a href=\"mobile.html?type=1&amp;ActivityId=MA1\">新品发布会</a>"));

        main.findViewById(R.id.tab_main_btn_more).performClick();
        waitFor(() -> main.findViewById(R.id.me_header) != null);
        main.findViewById(R.id.me_header).performClick();
        MySelfActivity self = next(main, MySelfActivity.class);
        self.findViewById(R.id.self_report_layout).performClick();
        CommonWebViewActivity report = next(self, CommonWebViewActivity.class);
        String active = Shadows.shadowOf((WebView) report.findViewById(R.id.common_webview_webview)).getLastLoadedUrl();
        // The report URL carries the user and company ids as query parameters.
        assertEquals(backend.url() + "//ApplicationInterface/Product/html/active.html?UserId=U1001&CustomerId=C1001", active);
        // the login's session cookie, handed to the page, lets it show the user
        assertTrue(page(active, CookieManager.getInstance().getCookie(active)).contains("<h1>张伟</h1>"));
    }

    @Test
    public void deletedCustomerLeavesTheList() {
        String name = "临时客户" + System.nanoTime();
        // A class-2 customer that only exists in the backend, created so it can be deleted.
        String id = backendHasCustomer(name, 2, "U1001");
        main.findViewById(R.id.crm_customer).performClick();
        CustomerActivity list = next(main, CustomerActivity.class);
        runCrmSync();
        View rows = list.findViewById(R.id.customer_listview);
        waitFor(() -> rowWith(rows, name) >= 0);
        tapRow(rows, name);
        DetailCustomerActivity detail = next(list, DetailCustomerActivity.class);
        waitFor(() -> screenText(detail).contains(name));
        // A long press on the info block opens a confirm dialog; its positive button deletes the
        // customer and closes the detail screen.
        detail.findViewById(R.id.customer_info_layout).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        runCrmSync();
        waitFor(() -> rowWith(rows, name) < 0);
        // The backend keeps the row and sets IsDelete to 1.
        assertEquals(1, backend.find("crmCustomers", "CrmCustomerId", id).get("IsDelete").getAsInt());
    }

    @Test
    public void contactForCustomerDeletedMeanwhileShowsTheServersMessage() {
        String customer = "停业商行" + System.nanoTime();
        String id = backendHasCustomer(customer, 1, "U1000");
        main.findViewById(R.id.crm_contact).performClick();
        ContactActivity list = next(main, ContactActivity.class);
        list.findViewById(R.id.head_right_btn).performClick();
        AddContactActivity add = next(list, AddContactActivity.class);
        add.findViewById(R.id.contact_name_layout).performClick();
        edit(add, "赵敏");
        add.findViewById(R.id.contact_phone_layout).performClick();
        edit(add, "13812340000");
        add.findViewById(R.id.contact_company_layout).performClick();
        pick(add, OpportinutyCustomerActivity.class, R.id.create_group_listview2, customer);
        // The customer is marked deleted in the backend after it was picked but before the save.
        // The server therefore refuses the contact.
        backend.find("crmCustomers", "CrmCustomerId", id).addProperty("IsDelete", 1);
        add.findViewById(R.id.head_right_btn).performClick();
        waitFor(() -> "所属客户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the form stays open and no contact with that phone is stored.
        assertTrue(!add.isFinishing());
        assertNull(backend.find("crmVips", "Phone", "13812340000"));
    }

    @Test
    public void customerWithoutNameIsRefused() {
        main.findViewById(R.id.crm_customer).performClick();
        CustomerActivity list = next(main, CustomerActivity.class);
        list.findViewById(R.id.head_right_btn).performClick();
        AddCustomerActivity add = next(list, AddCustomerActivity.class);
        ((EditText) add.findViewById(R.id.customer_city)).setText("上海");
        ((EditText) add.findViewById(R.id.customer_address)).setText("人民大道200号");
        add.findViewById(R.id.head_right_btn).performClick();
        // Read without waiting: a missing name is refused on the screen before any request is
        // made.
        assertEquals("请补全必填项", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }

    // ----- helpers: what the system and the user do around the app

    /** A customer of the demo company kept by the backend, as another user's client would have added it. */
    static String backendHasCustomer(String name, int classIndex, String ownerId) {
        // Builds a customer row straight into the backend table with a fresh id, company C1001,
        // IsDelete 0 and fixed index, city and address values. classIndex and ownerId are the only
        // fields the tests vary. It returns the id so the tests can look the row up again.
        JsonObject customer = new JsonObject();
        String id = backend.newId();
        customer.addProperty("CrmCustomerId", id);
        customer.addProperty("CompanyID", "C1001");
        customer.addProperty("CustomerName", name);
        customer.addProperty("IndustryIndex", 0);
        customer.addProperty("CustomerClassIndex", classIndex);
        customer.addProperty("CustomerPhaseIndex", 0);
        customer.addProperty("ScaleIndex", 0);
        customer.addProperty("CustomerTypeIndex", 1);
        customer.addProperty("CustomerOwnerId", ownerId);
        customer.addProperty("City", "杭州");
        customer.addProperty("Address", "杭州市西湖区文三路1号");
        customer.addProperty("IsDelete", 0);
        customer.addProperty("CreateTime", "2026-12-01 09:00:00");
        customer.addProperty("LastUpdateTime", "2026-12-01 09:00:00");
        backend.table("crmCustomers").add(customer);
        return id;
    }

    /** Types text into the field editor the form just opened and saves it back. */
    static void edit(Activity form, String text) {
        // The form has just started the editor for one field. The editor's result is handed back
        // so the form shows the text.
        EditContentActivity editor = next(form, EditContentActivity.class);
        ((EditText) editor.findViewById(R.id.edit_content)).setText(text);
        editor.findViewById(R.id.edit_content_save).performClick();
        returnTo(form, editor);
    }

    /** Runs the CRM sync the app asked the system to start, as the system would. */
    static void runCrmSync() {
        Intent intent;
        // Drains every queued service intent. Only SyncCrmDataService intents run, synchronously
        // on the test thread through handleIntent; all others are dropped from the queue.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && SyncCrmDataService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(SyncCrmDataService.class, intent).create().handleIntent();
            }
        }
        settle();
    }

    /** Waits until the screens' background tasks are done and their results handed back. */
    static void settle() {
        try {
            // The executor is a private field of the ThreadPool singleton and is read by
            // reflection. Each round waits until it has no active or queued tasks, then runs what
            // those tasks posted to the main looper. The second round covers a main-thread
            // callback that queued one more background task.
            Field field = ThreadPool.class.getDeclaredField("executor");
            field.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(ThreadPool.getInstance());
            for (int i = 0; i < 2; i++) {
                waitFor(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Opens the picker the screen just started, taps the row showing text, confirms, and hands the result back. */
    public static void pick(Activity from, Class<? extends Activity> picker, int listId, String text) {
        // Gets the picker the screen just started. assertNotNull gives a readable message when
        // none was started.
        Activity opened = next(from, picker);
        assertNotNull(picker.getSimpleName() + " not opened", opened);
        // Takes the pending request out of the queue. The picker's answer reaches the screen
        // through returnTo below.
        Shadows.shadowOf(from).getNextStartedActivityForResult(); // answered below
        waitFor(() -> rowWith(opened.findViewById(listId), text) >= 0);
        tapRow(opened.findViewById(listId), text);
        View confirm = opened.findViewById(R.id.head_right_btn);
        // Some pickers use head_right_btns for their confirm button instead. Pickers that finish
        // on a tap need no confirm, and none is clicked when they are already finishing.
        if (confirm == null) {
            confirm = opened.findViewById(R.id.head_right_btns);
        }
        if (!opened.isFinishing() && confirm != null) {
            confirm.performClick();
        }
        waitFor(opened::isFinishing);
        returnTo(from, opened);
    }

    /**
     * The finished screen's own intent is used as the request being answered, together with its
     * result code and result intent.
     */
    static void returnTo(Activity from, Activity finished) {
        ShadowActivity shadow = Shadows.shadowOf(finished);
        Shadows.shadowOf(from).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The position of the list row whose text contains text, or -1. */
    static int rowWith(View view, String text) {
        // Returns -1 when the tree holds no AdapterView or it has no adapter. Positions count
        // header rows too, since they come straight from the adapter.
        AdapterView<?> list = listOf(view);
        ListAdapter adapter = list == null ? null : (ListAdapter) list.getAdapter();
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            StringBuilder out = new StringBuilder();
            // Each row is built fresh with a null convertView and its TextViews are joined with
            // newlines. The first row that contains text wins.
            collectText(adapter.getView(i, null, list), out);
            if (out.toString().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row showing text: its own click listener if it has one, else the list's item click. */
    static void tapRow(View view, String text) {
        // Fails at once when no row shows the text. A freshly built row is used for either kind of
        // click.
        AdapterView<?> list = listOf(view);
        int position = rowWith(view, text);
        assertTrue("no row " + text, position >= 0);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View row = adapter.getView(position, null, list);
        if (list.getOnItemClickListener() != null) {
            list.performItemClick(row, position, adapter.getItemId(position));
        } else {
            // If the row has no clickable view, clickable returns null and this line throws
            // NullPointerException.
            clickable(row).performClick();
        }
        waitFor(() -> true);
    }

    /**
     * Depth first: the view itself if it has a click listener, otherwise the first descendant that
     * does, or null.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth first, including the view itself. The first AdapterView found is the one used, so a
     * tree with several lists must be narrowed to the right one first.
     */
    private static AdapterView<?> listOf(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdapterView<?> found = listOf(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The address book as its sync leaves it in the local store: one colleague. */
    static void addressBookHas(String userId, String userName) {
        // A single colleague saved through ContactDao with fixed status, level, first letter and
        // company C1001. This is enough for owner pickers and creator names to find them.
        Contact contact = new Contact();
        contact.setUser_id(userId);
        contact.setUser_name(userName);
        contact.setUser_status("1");
        contact.setUserLevel("1");
        contact.setFirstLetter("K");
        contact.setCustomer_id("C1001");
        List<Contact> contacts = new ArrayList<>();
        contacts.add(contact);
        new ContactDao().saveContacts(RuntimeEnvironment.getApplication(), contacts);
    }

    /**
     * A unique name in the cache dir, holding a small fixed byte sequence. It returns the absolute
     * path that the gallery result carries.
     */
    static String photoFile() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        return file.getAbsolutePath();
    }

    /** Taps the form's add-picture tile, chooses the gallery, and the gallery hands back one picture. */
    static void galleryPicked(Activity form, int gridId, String path) {
        AdapterView<?> grid = form.findViewById(gridId);
        ListAdapter adapter = (ListAdapter) grid.getAdapter();
        // The add tile is taken as the grid's last cell, so the picture grid must already be
        // built.
        adapter.getView(adapter.getCount() - 1, null, grid).findViewById(R.id.iv_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.head_by_gallery).performClick();
        // The gallery option must start ChoiseGalleryActivity. Its answer, RESULT_OK with an
        // "all_path" array of one path, is delivered straight to the form.
        Intent request = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(ChoiseGalleryActivity.class.getName(), request.getComponent().getClassName());
        Intent data = new Intent();
        data.putExtra("all_path", new String[] {path});
        Shadows.shadowOf(form).receiveResult(request, Activity.RESULT_OK, data);
    }
}
