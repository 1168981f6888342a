/*
 * Shows the NPL list screen, which hosts an NplFragment in nplContainer and drives it from the
 * activity. Three sort tabs each switch their own arrow and sort direction, and call the
 * fragment's sortBy with a field key. The city picker (request 1) and the filter screen (request
 * 2) both return through onActivityResult. Their results update the shared filter field, which
 * applyFilter then pushes to the fragment.
 */
package cn.obsaren.npl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obsaren.core.BaseActivity;
import cn.obsaren.energon.R;
import cn.obsaren.npl.bean.NplFilter;
import cn.obsaren.npl.ui.fragment.NplFragment;
import cn.obsaren.npl.widget.MyArrowView;

import com.talvevo.lib.util.UiHelper;

public class NplActivity extends BaseActivity implements View.OnClickListener {

    FrameLayout tab1Layout;
    FrameLayout tab2Layout;
    FrameLayout tab3Layout;
    TextView changeCityView;

    /**
     * Set in initView before any click listener is set, so onClick can use it without a null
     * check.
     */
    private NplFragment fragment;
    /**
     * Only read inside onActivityResult, right after the city picker returns it.
     */
    private String cityCode;
    /**
     * Assigned only when a new fragment has to be added; otherwise it stays null.
     */
    FragmentTransaction transaction;
    /**
     * The one filter the screen keeps: the city result edits its RegionId in place, the filter
     * screen's result replaces the whole object, and it is sent out again each time the search
     * item opens the filter screen.
     */
    NplFilter filter = new NplFilter();

    @Override
    public int getLayoutId() {
        return R.layout.md_activity_npl_list;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, com.talvevo.lib.R.color.res_golden));
        toolbar.setTitle("");


        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //默认不用加地域筛选，直接展示所有地区信息
        fragment = (NplFragment) getSupportFragmentManager().findFragmentById(R.id.nplContainer);
        // After the activity is recreated the fragment manager still holds the earlier fragment,
        // so a new one is added only when none is found; adding it unconditionally would stack two
        // lists in the container.
        if (fragment == null) {
            fragment = NplFragment.newInstance(null, null, null, null);
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.nplContainer, fragment);
            transaction.commit();
        }
        tab1Layout = (FrameLayout) findViewById(R.id.tab1);
        tab2Layout = (FrameLayout) findViewById(R.id.tab2);
        tab3Layout = (FrameLayout) findViewById(R.id.tab3);
        changeCityView = (TextView) findViewById(R.id.changeCity);
        changeCityView.setOnClickListener(this);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.md_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Request code 2 is matched in onActivityResult, where the returned filter is read
            // from the "filter" extra.
            case R.id.action_search:
                Bundle bundle = new Bundle();
                bundle.putSerializable("filter", filter);
                UiHelper.startActivityForResultWithBundle(NplActivity.this, NplFilterActivity.class, bundle, 2);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // A tab's tag is its sort state: null means the next click sorts descending, non-null
        // means the list is descending and the click switches to ascending. Each tab keeps its own
        // tag, so the first click on any tab gives "desc", the second "asc", and so on, whatever
        // the other tabs show.
        if (id == R.id.tab1) {
            if (v.getTag() != null) {
                //设置升序
                v.setTag(null);
                //获取箭头View
                MyArrowView arrowView = (MyArrowView) v.findViewById(R.id.iv1);
                //更改箭头方向
                arrowView.setDescending(false);
                fragment.sortBy("capital", "asc");
            } else {
                //设置降序
                MyArrowView arrowView = (MyArrowView) v.findViewById(R.id.iv1);
                //更改箭头方向
                arrowView.setDescending(true);
                v.setTag(true);
                fragment.sortBy("capital", "desc");
            }
        } else if (id == R.id.tab2) {
            if (v.getTag() != null) {
                //设置升序
                v.setTag(null);
                //获取箭头View
                MyArrowView arrowView = (MyArrowView) v.findViewById(R.id.iv2);
                //更改箭头方向
                arrowView.setDescending(false);
                fragment.sortBy("fee", "asc");
            } else {
                //设置降序
                MyArrowView arrowView = (MyArrowView) v.findViewById(R.id.iv2);
                //更改箭头方向
                arrowView.setDescending(true);
                v.setTag(true);
                fragment.sortBy("fee", "desc");
            }
        } else if (id == R.id.tab3) {
            if (v.getTag() != null) {
                //设置升序
                v.setTag(null);
                //获取箭头View
                MyArrowView arrowView = (MyArrowView) v.findViewById(R.id.iv3);
                //更改箭头方向
                arrowView.setDescending(false);
                fragment.sortBy("time", "asc");
            } else {
                //设置降序
                MyArrowView arrowView = (MyArrowView) v.findViewById(R.id.iv3);
                //更改箭头方向
                arrowView.setDescending(true);
                v.setTag(true);
                fragment.sortBy("time", "desc");
            }
        } else if (id == R.id.changeCity) {
            // Request code 1 is matched in onActivityResult, which reads "cityCode" and "cityName"
            // from the result.
            UiHelper.startActivityForResult(this, RegionActivity.class, 1);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results leave the filter and the list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                cityCode = intent.getStringExtra("cityCode");
                changeCityView.setText(intent.getStringExtra("cityName") + "[切换]");

                // The picker's "all" code becomes an empty RegionId, which getNplList treats as
                // blank and leaves out, so every region is listed; any other code is sent as is.
                filter.RegionId=cityCode.equals("all")?"":cityCode;

                applyFilter();

            } else if (requestCode == 2) {
                // The returned filter replaces the current one wholesale, so a region chosen
                // through the city picker survives only if the returned filter still carries it; a
                // null extra keeps the previous filter and skips the reload.
                NplFilter f = (NplFilter) intent.getSerializableExtra("filter");
                if (f != null) {
                    filter = f;
                    applyFilter();
                }
            }
        }
    }

    /**
     * Guards against a null fragment before handing the current filter to it.
     */
    private void applyFilter() {
        if (fragment != null) {
            fragment.applyFilter(filter);
        }
    }

}
