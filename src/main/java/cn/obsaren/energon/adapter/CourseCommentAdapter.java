/*
 * Shows course comments one per row, filling a numbered title, star rating, reviewer, date and
 * content from the CourseComment at each position.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.CourseComment;

import java.util.List;

/**
 * 课程评论list适配器
 */
public class CourseCommentAdapter extends BaseAdapter {

	private List<CourseComment> comments;

	private LayoutInflater inflater;

	public CourseCommentAdapter(Context context, List<CourseComment> comments) {
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the comment.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title;
		RatingBar rating;
		TextView from;
		TextView time;
		TextView content;

		if (convertView == null) {
			// Inflated against the parent without attaching, so the XML's layout params apply;
			// every field is refilled below, so recycled rows keep no stale text.
			convertView = inflater.inflate(R.layout.item_course_comment, parent, false);
		}

		title = ViewHolders.findView(convertView, R.id.comment_title);
		rating = ViewHolders.findView(convertView, R.id.comment_rating);
		from = ViewHolders.findView(convertView, R.id.comment_from);
		time = ViewHolders.findView(convertView, R.id.comment_time);
		content = ViewHolders.findView(convertView, R.id.comment_content);

		CourseComment comment = comments.get(position);

		// There is no space after the number: position 0 with the title "Intro" shows "1.Intro".
		title.setText(position + 1 + "." + comment.getTitle());
		rating.setRating(comment.getStar());
		// The reviewer name is wrapped in Chinese quotation marks after a fixed prefix.
		from.setText("来自“" + comment.getReviewer() + "”");
		// The date is prefixed with a horizontal bar character and a space.
		time.setText("\u2015 " + comment.getDate());
		content.setText(comment.getContent());

		return convertView;
	}
}
