/*
 * Shows a screen of selectable option chips for three filter groups and preselects them from the
 * filter in the launching intent's "filter" extra. On confirm it writes the chosen codes back into
 * that filter and returns it as the result. initView builds each group through addOptions, which
 * makes one TextView per option via createOptionView and tags it with the option's code.
 * confirmClick reads the choice back through collectSelected, so each chip's tag and selected flag
 * are the only state shared between building and collecting. The legal-state group is
 * single-choice and is stored as one value rather than a list.
 */
package cn.obsaren.npl.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obsaren.core.BaseActivity;
import cn.obsaren.core.widget.FluidLayout;
import cn.obsaren.energon.R;
import cn.obsaren.npl.bean.NplFilter;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

public class NplFilterActivity extends BaseActivity {

	/**
	 * Filter received from the caller; when the intent carried none it is null, so nothing starts
	 * selected and confirmClick creates a new one.
	 */
	NplFilter filter;

	FluidLayout pawnTypeLayout;
	FluidLayout loanTypeLayout;
	FluidLayout legalStateLayout;

	@Override
	public int getLayoutId() {
		return R.layout.activity_npl_filter;
	}

	@Override
	protected void initView() {

		filter = (NplFilter) getIntent().getSerializableExtra("filter");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("筛选条件");
		toolbar.setTitleTextColor(ContextCompat.getColor(this,
				com.talvevo.lib.R.color.golden));
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				terminate(v);
			}
		});

		pawnTypeLayout = (FluidLayout) findViewById(R.id.fluid_pawnType);
		loanTypeLayout = (FluidLayout) findViewById(R.id.fluid_loanType);
		legalStateLayout = (FluidLayout) findViewById(R.id.fluid_legalState);

		// Each group is rebuilt from its fixed option table, and the list passed in decides, by
		// code, which chips start selected.
		addOptions(pawnTypeLayout, pawnTypeOptions,
				filter == null ? null : filter.PawnTypeList);
		addOptions(loanTypeLayout, loanTypeOptions,
				filter == null ? null : filter.LoanTypeList);
		// Legal state is a single value, so it is wrapped in a one-element list to reuse the same
		// matching, and the trailing true makes this group single-choice.
		addOptions(legalStateLayout, legalStateOptions,
				filter == null ? null : new ArrayList<Integer>() {
					{
						add(filter.LegalState);
					}
				}, true);
	}

	/**
	 * Rebuilds all three filter fields from the chips currently selected, then returns the filter
	 * with RESULT_OK under the same "filter" key it was read from.
	 */
	public void confirmClick(View view) {
		if (filter == null)
			filter = new NplFilter();

		filter.PawnTypeList = collectSelected(pawnTypeLayout);

		filter.LoanTypeList = collectSelected(loanTypeLayout);

		List<Integer> legalState = collectSelected(legalStateLayout);
		// With no chip chosen the state becomes -1; otherwise the first selected code is used,
		// which in the single-choice group is the only one, e.g. picking code 2 stores 2.
		filter.LegalState = CollectionUtil.isEmpty(legalState) ? Integer.valueOf(-1) : legalState.get(0);

		Intent intent = new Intent();
		intent.putExtra("filter", filter);
		setResult(RESULT_OK, intent);
		terminate(view);
	}

	void addOptions(FluidLayout layout, FilterOption[] options,
			List<Integer> selected) {
		addOptions(layout, options, selected, false);
	}

	/**
	 * Clears the layout first, so calling it again does not duplicate chips. A chip starts
	 * selected when its code equals any entry in selected, and a null list selects none; e.g.
	 * codes 0 to 4 with selected [1, 3] give five chips with the second and fourth selected.
	 */
	void addOptions(FluidLayout layout, FilterOption[] options,
			List<Integer> selected, boolean singleSelect) {
		layout.removeAllViews();
		FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// All chips share this one params object, with margins given in raw pixels rather than
		// converted from dp.
		params.setMargins(12, 12, 12, 12);
		for (int i = 0; i < options.length; i++) {
			boolean sel = false;
			if (selected != null) {
				for (int j = 0; j < selected.size(); j++) {
					if (options[i].code == selected.get(j)) {
						sel = true;
						break;
					}
				}
			}
			layout.addView(
					createOptionView(options[i].label, options[i].code, sel,
							singleSelect), params);
		}
	}

	/**
	 * Builds one chip. The tag holds the option code that collectSelected reads back, and the
	 * selected flag together with white or black text shows its state.
	 */
	TextView createOptionView(String label, int code, boolean checked,
			boolean singleSelect) {
		TextView textView = new TextView(this);
		// In single-choice mode a click always ends with this chip selected, so the group can't be
		// emptied by clicking; in multi-choice mode each click toggles the chip.
		textView.setOnClickListener(v -> {
			if (singleSelect) {
				// single choice: clear every sibling before selecting this one
				FluidLayout layout = (FluidLayout) v.getParent();
				// The cast relies on every child being a chip TextView, which holds because
				// addOptions adds nothing else.
				for (int i = 0; i < layout.getChildCount(); i++) {
					TextView tView = (TextView) layout.getChildAt(i);
					tView.setSelected(false);
					tView.setTextColor(Color.BLACK);
				}
				textView.setSelected(true);
				textView.setTextColor(Color.WHITE);
			} else {
				textView.setSelected(!textView.isSelected());
				textView.setTextColor(textView.isSelected() ? Color.WHITE
						: Color.BLACK);
			}
		});
		textView.setTag(code);
		// Height 30dp and minimum width 70dp, converted to pixels for the screen density.
		textView.setHeight(DensityUtil2.dpToPx(this, 30.0F));
		textView.setMinWidth(DensityUtil2.dpToPx(this, 70.0F));
		textView.setGravity(Gravity.CENTER);
		textView.setText(label);
		textView.setSelected(checked);
		textView.setTextColor(checked ? Color.WHITE : Color.BLACK);
		textView.setBackground(getResources().getDrawable(
				R.drawable.selector_fluid_tab));

		return textView;
	}

	/**
	 * Returns the tags of selected chips in layout order; a null or empty layout yields an empty
	 * list, never null.
	 */
	List<Integer> collectSelected(FluidLayout layout) {
		List<Integer> selected = new ArrayList<>();
		if (layout != null && layout.getChildCount() > 0) {
			for (int i = 0; i < layout.getChildCount(); i++) {
				TextView view = (TextView) layout.getChildAt(i);
				if (view.isSelected())
					selected.add((Integer) view.getTag());
			}
		}
		return selected;
	}

	class FilterOption {
		public FilterOption(int code, String label) {
			this.code = code;
			this.label = label;
		}

		public int code;
		public String label;
	}

	/**
	 * Fixed option tables; the loan-type and legal-state codes are the same ones
	 * NplFragment.bindItem turns back into labels.
	 */
	private FilterOption[] pawnTypeOptions = new FilterOption[] {
			new FilterOption(0, "其它"), new FilterOption(1, "房产"),
			new FilterOption(2, "设备"), new FilterOption(3, "土地"),
			new FilterOption(4, "股权") };
	private FilterOption[] loanTypeOptions = new FilterOption[] {
			new FilterOption(1, "抵押"), new FilterOption(2, "信用"),
			new FilterOption(3, "保证") };
	private FilterOption[] legalStateOptions = new FilterOption[] {
			new FilterOption(0, "未诉"), new FilterOption(1, "诉讼"),
			new FilterOption(2, "执行") };
}
