/*
 * Supplies library course cells, each showing a cover image, topic, author, star rating and three
 * counters. The constructor derives the cell and icon sizes from the screen width once. getView
 * inflates or reuses a cell and fills it from the course at that position.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.LibraryCourse;

import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.GlideImageLoader2;

import java.util.List;

/**
 * 宝库 课程列表适配器
 */

public class LibraryCourseAdapter2 extends BaseAdapter {

    private List<LibraryCourse> courses;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Cell size: half the screen width, with the height scaled by 310/320.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    /**
     * Icon size: 222/640 of the screen width with a 138:222 aspect, horizontally centred and 20 dp
     * below the top.
     */
    private RelativeLayout.LayoutParams iconLayoutParams;

    public LibraryCourseAdapter2(Context mContext, List<LibraryCourse> courses) {
        this.context = mContext;
        this.inflater = LayoutInflater.from(this.context);

        // A 1080 px screen gives a 540 px wide cell that is 523 px tall (540 * 310 / 320 =
        // 523.125, truncated).
        int itemWidth = (int) (DensityUtil2.getScreenWidth(this.context) / 2.0F);
        int itemHeight = itemWidth * 310 / 320;

        // On a 1080 px screen the icon is 374 px wide (374.625 truncated) and 232 px tall (374 *
        // 138 / 222, truncated).
        int iconWidth = (int) (DensityUtil2.getScreenWidth(this.context) * 222.0F / 640.0F);
        int iconHeight = iconWidth * 138 / 222;

        this.itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        this.iconLayoutParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconLayoutParams.topMargin = DensityUtil2.dip2px(context, 20.0F);

        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the course.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        TextView name;
        TextView title;
        TextView browserNum;
        TextView learnTime;
        TextView learnNum;
        RatingBar ratingBar;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_library, parent, false);
        }

        image = ViewHolders.findView(convertView, R.id.iv_course_lib_img);
        name = ViewHolders.findView(convertView, R.id.tv_course_lib_name);
        title = ViewHolders.findView(convertView, R.id.tv_author);
        ratingBar = ViewHolders.findView(convertView, R.id.bar_course_star);
        browserNum = ViewHolders.findView(convertView, R.id.tv_browser_num);
        learnTime = ViewHolders.findView(convertView, R.id.tv_learn_time);
        learnNum = ViewHolders.findView(convertView, R.id.tv_learn_num);

        LibraryCourse course = courses.get(position);
        name.setText(course.getTopic());
        title.setText(course.getAuthor());
        ratingBar.setRating(course.getAverageStar());
        // Formatting with %s turns each count into text whatever its type; a null value shows as
        // "null".
        browserNum.setText(String.format("%s", course.getAccessCount()));
        learnTime.setText(String.format("%s", course.getCourseTimeLen()));
        learnNum.setText(String.format("%s", course.getFavoriteCount()));

        // The load_img drawable serves as both placeholder and error image, so a missing or
        // failing icon URL still fills the cell.
        GlideImageLoader2.loadWithPlaceholderAndError(context, image, course.getIcon(),
                5, R.drawable.load_img, R.drawable.load_img);

        return convertView;
    }

}
