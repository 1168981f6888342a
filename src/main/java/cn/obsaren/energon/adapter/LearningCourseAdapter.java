/*
 * Shows library courses as rows with a cover image, topic, author, favorite count, course length
 * and access count, and opens the course detail screen when the cover is tapped. getView reuses
 * the recycled row and looks up its child views through ViewHolders.findView on each bind. It
 * fills them from the course at that position and sets a new click listener that captures that
 * course. A tap passes the course's online ID to DetailCourseActivity under the "OnlineCourseID"
 * bundle key.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.ui.learning.DetailCourseActivity;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

import java.util.List;

public class LearningCourseAdapter extends BaseAdapter {

    private Context context;
    private List<LibraryCourse> courses;

    public LearningCourseAdapter(Context context, List<LibraryCourse> courses) {
        this.context = context;
        this.courses = courses;
    }

    @Override
    public int getCount() {

        // There is no null check here, so the list given to the constructor must not be null.
        return courses.size();
    }

    @Override
    public Object getItem(int i) {
        return getCourse(i);
    }

    public LibraryCourse getCourse(int i) {
        return courses.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_learning, null);
        }
        ImageView imgView = ViewHolders.findView(convertView, R.id.iv_course_lib_img);
        TextView cName = ViewHolders.findView(convertView, R.id.tv_course_lib_name);
        TextView author = ViewHolders.findView(convertView, R.id.tv_author);
        TextView learn = ViewHolders.findView(convertView, R.id.tv_learn_num);
        TextView learnTime = ViewHolders.findView(convertView, R.id.tv_learn_time);
        TextView browser = ViewHolders.findView(convertView, R.id.tv_browser_num);
        final LibraryCourse course = getCourse(position);
        // Fields are filled only for a non-null entry, and the click handler below checks the same
        // condition.
        if (course != null) {
            // Loads the icon URL into the cover, with course_loading given for both drawable
            // options of the loader.
            GlideImageLoader2.loadWithOptions(
                    context,
                    imgView,
                    course.getIcon(),
                    0,
                    R.drawable.course_loading,
                    R.drawable.course_loading,
                    null);
            cName.setText(course.getTopic());
            author.setText(course.getAuthor());
            // Appending "" turns each number into a String, so setText shows the value itself
            // instead of treating it as a resource ID.
            learn.setText(course.getFavoriteCount() + "");
            learnTime.setText(course.getCourseTimeLen() + "");

            browser.setText(course.getAccessCount() + "");
        }

        // A new listener is set on every bind, so a recycled row opens the course now at its
        // position and not the one it showed before.
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (course == null) {
                    return;
                }
                String onlineCourseId =  course.getOnlineCourseId();
                // A blank online course ID makes the tap do nothing, because the detail screen is
                // started only for a non-blank ID.
                if (!StringUtils.isBlank(onlineCourseId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("OnlineCourseID", onlineCourseId);
                    UiHelper.startActivityWithBundle(context, DetailCourseActivity.class, bundle);
                }
            }
        });
        return convertView;
    }
}
