/*
 * Shows a five-page swipeable intro of full-screen images, then leads to login. onCreate builds
 * one ImageView per drawable named run1 to run5 and registers a PageChangeListener whose
 * onPageSelected calls showPage; only after that does it attach the adapter. showPage highlights
 * the matching dot and, on the last page, hides the dots and shows the login button. Tapping that
 * button starts LoginActivity and finishes this activity.
 */
package cn.obsaren.energon.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obsaren.energon.R;

import com.talvevo.lib.util.UiHelper;

import java.util.ArrayList;

public class RunActivity extends Activity {

    private ViewPager viewPager;
    LinearLayout loginButton;
    private LinearLayout indicatorLayout;
    /**
     * One dot per page; index i is the dot for page i, so the array length must equal the page
     * count.
     */
    private ImageView[] pageIndicators;
    /**
     * Used by the adapter below; onCreate builds the list before the adapter is
     * attached.
     */
    private ArrayList<View> pageViews;

    /**
     * Reads pageViews at call time and always sees the list built by this activity's
     * onCreate.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // instantiateItem returns the page view itself as the key, so a view belongs to a page
            // only when it is that same object.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {

            return pageViews.size();
        }

        // Removes the view stored at the same position that instantiateItem added, so adding and
        // removing stay paired by index.
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));

            return pageViews.get(arg1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run);
        loginButton = (LinearLayout) findViewById(R.id.login);
        pageViews = new ArrayList<View>();
        // The page count is fixed at 5. It must match the five indicator dots and the last-page
        // check in showPage, because showPage indexes pageIndicators by position.
        int length = 5;
        for (int i = 1; i <= length; i++) {
            String name = "run" + i;
            ImageView view_global = new ImageView(this);
            view_global.setScaleType(ImageView.ScaleType.FIT_XY);
            view_global.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Each image is looked up by resource name, so drawables run1 to run5 must exist; for
            // i = 3 the name is "run3".
            view_global.setImageResource(getResources().getIdentifier(name, "drawable", getPackageName()));
            pageViews.add(view_global);
        }
        indicatorLayout = (LinearLayout) findViewById(R.id.line_yuan);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UiHelper.startActivity(RunActivity.this, LoginActivity.class);
                // Finishing removes the intro from the back stack, so Back from login does not
                // return here.
                finish();
            }
        });
        pageIndicators = new ImageView[5];
        pageIndicators[0] = (ImageView) findViewById(R.id.page0);
        pageIndicators[1] = (ImageView) findViewById(R.id.page1);
        pageIndicators[2] = (ImageView) findViewById(R.id.page2);
        pageIndicators[3] = (ImageView) findViewById(R.id.page3);
        pageIndicators[4] = (ImageView) findViewById(R.id.page4);
        // Sets the first page's dot and hides the login button before any swipe, because the
        // listener only runs on page changes.
        showPage(0);
        viewPager.setAdapter(pagerAdapter);
    }

    void showPage(int page) {
        indicatorLayout.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        // Index 4 is the last of the five pages, and only there is the login button visible
        // instead of the dots.
        if (page == 4) {
            indicatorLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }
        if (pageIndicators != null) {
            for (int i = 0; i < pageIndicators.length; i++) {
                pageIndicators[i].setSelected(false);
            }
        }
        // Every dot is cleared first, so exactly one is selected after the call.
        pageIndicators[page].setSelected(true);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            showPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }
}
