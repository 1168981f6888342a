/*
 * Shows a set of image paths in a swipeable pager, with a "current/total" counter in the header.
 * The paths come from the "selectAllPath" extra, and the start page comes from "showIndex", which
 * defaults to the first page. initData must run before initView, because initView builds the
 * adapter from paths and jumps to currentIndex. Page changes update currentIndex and refresh the
 * counter.
 */
package cn.obsaren.energon.ui.common;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ImageAdapter;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.rll_image_page_header)
    public RelativeLayout headerLayout;
    @ViewInject(R.id.head_left_btn)
    private ImageView leftButton;
    @ViewInject(R.id.tip)
    private TextView tipView;
    /**
     * Image paths for the pager, read from the intent in initData.
     */
    private String[] paths;
    /**
     * Zero-based page shown. It is set from the intent, then kept in step by onPageSelected.
     */
    private int currentIndex;
    private ViewPager pager;

    @Override
    protected int getLayoutId() {
        return R.layout.image_pager;
    }

    @Override
    protected void initData() {
        paths = getIntent().getStringArrayExtra("selectAllPath");
        // With no paths, the screen closes through terminate instead of reading an index.
        if (paths != null && paths.length > 0) {
            currentIndex = getIntent().getIntExtra("showIndex", 0);
        } else {
            terminate(leftButton);
        }
    }

    @Override
    protected void initView() {
        leftButton.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImageAdapter(ImagePagerActivity.this, paths));
        // Set before the page listener is attached, so the first counter is drawn by the explicit
        // updateIndicator call just below.
        pager.setCurrentItem(currentIndex);
        updateIndicator();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                currentIndex = i;
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    protected boolean isNotCheckNetwork() {
        return false;
    }

    /**
     * Shows the page as one-based. For example, currentIndex 2 with 5 paths shows "3/5".
     */
    private void updateIndicator() {
        if (paths.length == 0) {
            tipView.setText("0/0");
        } else {
            tipView.setText((currentIndex + 1) + "/" + paths.length);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;
        }
    }

}
