/*
 * Lists solutions with their name, type name, manager and customer count. They sit under sticky
 * headers taken from a letters list that the caller supplies. letters is expected to run parallel
 * to solutions: getHeaderId turns the letter at a position into a header id, and getHeaderView
 * shows that letter.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.Solution;

import com.talvevo.lib.util.DensityUtil;
import com.talvevo.lib.widget.addressbook.StickyHeaderAdapter;

import java.util.List;

/**
 * @description 方案adapter
 */
public class SolutionAdapter extends BaseAdapter implements StickyHeaderAdapter {
	private List<Solution> solutions;
	private LayoutInflater inflater;
	private Context context;
	private List<String> letters;
	private int selectedIndex = -1;

	public SolutionAdapter(Context context, List<Solution> solutions, List<String> letters) {
		this.inflater = LayoutInflater.from(context);
		this.solutions = solutions;
		this.context = context;
		this.letters = letters;
	}

	@Override
	public int getCount() {
		return solutions.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		// Rows are inflated only when no view is reused; all four texts are reset below.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.item_solution, null);
		}
		TextView name = ViewHolders.findView(contentView, R.id.item_name);
		TextView industry = ViewHolders.findView(contentView, R.id.item_type);
		TextView menger = ViewHolders.findView(contentView, R.id.item_manager);
		TextView count = ViewHolders.findView(contentView, R.id.item_count);
		Solution solution = solutions.get(position);
		name.setText(solution.getName());
		industry.setText(solution.getTypeName());
		menger.setText(solution.getManager());
		// The count is followed by 客户, so 12 gives "12客户".
		count.setText(solution.getCustomerCount()+"客户");
		return contentView;
	}

	@Override
	public View getHeaderView(int position, View contentView, ViewGroup parent) {
		View contentView_ = contentView;
		// The header TextView is built only when none is recycled, taking its background, padding
		// and text colour from resources.
		if (contentView_ == null) {
			contentView_ = new TextView(context);
			TextView txtView = (TextView) contentView_;
			txtView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			txtView.setBackgroundResource(R.color.bg_gray);
			int pad = DensityUtil.dip2px(context, 5);
			txtView.setPadding(pad * 2, pad, pad * 2, pad);
			txtView.setTextColor(context.getResources().getColor(R.color.section_txt_color));
		}
		TextView txtView = (TextView) contentView_;
		// Positions past the end of the letters list keep their previous header text.
		if( position < letters.size() )
			txtView.setText(letters.get(position));
		return contentView_;
	}

	@Override
	public long getHeaderId(int position) {
		if( position >= letters.size() )
			return -1;
		// The header id is the char code of the letter's first character, so "B" gives 66 and
		// neighbouring solutions with the same initial share one header. Positions with no letter
		// get -1.
		return letters.get(position).charAt(0);
	}

	/**
	 * Returns the same list that was passed to the constructor.
	 */
	public List<String> getLetters(){
		return letters;
	}
}
