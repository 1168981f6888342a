/*
 * Hosts a RegionListFragment that lists provinces, or the cities under a given "code" extra, and
 * relays a chosen city back to its own caller. The toolbar title comes from the "title" extra,
 * with a default when that is blank. When the nested city screen, started with request code 1,
 * returns RESULT_OK, its intent is passed through unchanged and this screen closes too, so a
 * province-then-city choice unwinds both levels.
 */
package cn.obsaren.npl.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.obsaren.core.BaseActivity;
import cn.obsaren.energon.R;
import cn.obsaren.npl.ui.fragment.RegionListFragment;

import com.talvevo.lib.util.StringUtils;

public class RegionActivity extends BaseActivity {
	private FragmentTransaction fragmentTransaction;
	private String title;
	private String code;

	@Override
	public int getLayoutId() {
		return R.layout.activity_region;
	}

	@Override
	protected void initView() {

		title = getIntent().getStringExtra("title");
		code = getIntent().getStringExtra("code");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(this,
				com.talvevo.lib.R.color.res_golden));
		toolbar.setTitle(StringUtils.isBlank(title) ? "选择省份" : title);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(RegionNavigationListener.create(this));

		// The code extra, possibly null, decides which mode the fragment runs in.
		RegionListFragment fragment = RegionListFragment.newInstance(code);
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.container, fragment);
		fragmentTransaction.commit();

	}

	/**
	 * Reached from RegionNavigationListener when the toolbar navigation icon is clicked.
	 */
	final void onNavigationClick(View view) {
		onBackClick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(RESULT_OK, data);
			terminate(null);
		}
	}

}
