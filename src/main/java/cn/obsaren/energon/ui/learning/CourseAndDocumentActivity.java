/*
 * Hosts a two-page ViewPager for a group's learning material: page 0 is a DocumentFragment and
 * page 1 a CourseFragment, each reached through its tab and marked by its own indicator view.
 * initData reads the group id, the group name and the online course ids from the launching intent,
 * and the course fragment reads the ids back through getCourseIds. The add button opens a
 * different screen depending on the current page. onActivityResult sends each result, by request
 * code, to the matching fragment, and first appends any returned course id.
 */
package cn.obsaren.energon.ui.learning;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.Courses;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.myfile.FilesActivity;

import com.talvevo.lib.util.ClickThrottle;
import com.talvevo.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习资料
 */
public class CourseAndDocumentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton, addButton;
    private RelativeLayout courseTab, documentTab;
    private View courseIndicator, documentIndicator;
    private ViewPager viewPager;

    private String groupId;
    private String groupName;
    /**
     * Online course ids of the group: filled from the "courses" extra and grown by course picks
     * returned with request code 101, and null while neither has happened.
     */
    private List<String> courseIds;
    private DocumentFragment documentFragment;
    private CourseFragment courseFragment;

    public String getGroupId() {
        return groupId;
    }

    public List<String> getCourseIds() {
        return courseIds;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_document;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
        }
        if (intent.hasExtra("groupName")) {
            groupName = intent.getStringExtra("groupName");
        }
        // The ids are copied out of the Courses object, and a null course list still gives an
        // empty, non-null list: a Courses with no courses leaves courseIds at size 0.
        if (intent.hasExtra("courses")) {
            Courses courses = (Courses) intent.getSerializableExtra("courses");
            List<LibraryCourse> lc = courses.getCourses();
            courseIds = new ArrayList<>();
            if (lc != null) {
                for (LibraryCourse temp : lc) {
                    courseIds.add(temp.getOnlineCourseId());
                }
            }
        }
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        addButton = (ImageView) findViewById(R.id.iv_add);
        courseTab = (RelativeLayout) findViewById(R.id.rl_course);
        documentTab = (RelativeLayout) findViewById(R.id.rl_document);
        courseIndicator = (View) findViewById(R.id.indicator_course);
        documentIndicator = (View) findViewById(R.id.indicator_document);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        courseTab.setOnClickListener(this);
        documentTab.setOnClickListener(this);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void afterViewInit() {
        // The order of this list fixes the page positions, document fragment at 0 and course
        // fragment at 1, which onClick, onActivityResult's targets and onPageSelected all rely on.
        List<Fragment> fragments = new ArrayList<Fragment>();
        documentFragment = new DocumentFragment();
        fragments.add(documentFragment);
        courseFragment = new CourseFragment();
        fragments.add(courseFragment);
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                // Taps that ClickThrottle reports as rapid are ignored, so one burst of taps opens
                // at most one picker.
                if (!ClickThrottle.isRapidClick()) {
                    Intent intent = new Intent();
                    // The target depends on the visible page: page 0 picks files for the group
                    // with request code 1, and page 1 opens the course library with request code
                    // 101. onActivityResult matches on these same codes.
                    int tabIndex = viewPager.getCurrentItem();
                    switch (tabIndex) {
                        case 0:
                            intent.setClass(CourseAndDocumentActivity.this, FilesActivity.class);
                            intent.putExtra("targetType", FilesActivity.TargetType.GROUP);
                            intent.putExtra("targetId", groupId);
                            intent.putExtra("targetName", groupName);
                            startActivityForResult(intent, 1);
                            break;
                        case 1:
                            intent.setClass(CourseAndDocumentActivity.this, CourseLibraryActivity.class);
                            intent.putExtra("jumpFrom", 2);
                            intent.putExtra("groupId", groupId);
                            startActivityForResult(intent, 101);
                            break;
                    }
                }
                break;
            // The tabs only move the pager, and pageChangeListener then updates the indicators.
            case R.id.rl_document:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rl_course:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave both fragments
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // A blank or missing course id is not added, but the course page still
                    // reloads. The list is created here when the intent carried no courses.
                    String courseId = data.getStringExtra("courseId");
                    if (!StringUtils.isBlank(courseId)) {
                        if (courseIds == null) {
                            courseIds = new ArrayList<>();
                        }
                        courseIds.add(courseId);
                    }
                    courseFragment.reload();
                    break;
                case 1:
                    documentFragment.finishRefresh();
                    break;
            }
        }
    }

    /**
     * Keeps the indicators in step with the page: the document indicator shows on page 0 and the
     * course indicator on page 1, and the other one is hidden.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    if (documentFragment == null) {
                        documentFragment = new DocumentFragment();
                    }
                    documentIndicator.setVisibility(View.VISIBLE);
                    courseIndicator.setVisibility(View.GONE);
                    break;
                case 1:
                    if (courseFragment == null) {
                        courseFragment = new CourseFragment();
                    }
                    documentIndicator.setVisibility(View.GONE);
                    courseIndicator.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Serves a fixed list of fragments by position, and a null list reports zero pages.
     */
    private static class FragmentListPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
