/*
 * Lays out library courses as fixed-size grid cells with a cover image, topic, access count,
 * average star rating and a favorite toggle. The constructor works out one cell size and one image
 * size from the screen width and builds a single LayoutParams object for each. getView applies
 * those two objects to every row it binds. A tap on the favorite icon goes to the hosting
 * LibraryActivity, which adds or removes the course's online ID.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.ui.learning.LibraryActivity;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.TextUtil;

import java.util.List;

public class LibraryCourseAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private AbsListView.LayoutParams itemLayoutParams;
    private RelativeLayout.LayoutParams imageLayoutParams;
    private List<LibraryCourse> courses;

    public LibraryCourseAdapter(Context context, List<LibraryCourse> courses) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        // Each cell is half the screen wide, with height in a 310:320 ratio to width. The image is
        // 222/640 of the screen wide, with height in a 138:222 ratio to width. Integer math
        // truncates, so a 720px screen gives a 360x348 cell and a 249x154 image.
        int width = (int) (DensityUtil2.getScreenWidth(this.context) / 2f);
        int heigth = width * 310 / 320;

        int img_width = (int) (DensityUtil2.getScreenWidth(this.context) * 222f / 640f);
        int img_heigth = img_width * 138 / 222;

        itemLayoutParams = new AbsListView.LayoutParams(width, heigth);
        imageLayoutParams = new RelativeLayout.LayoutParams(img_width, img_heigth);
        // Centers the image in its RelativeLayout parent and pushes it down by 20dp converted to
        // pixels.
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageLayoutParams.topMargin = DensityUtil2.dip2px(this.context, 20);

        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the course; getView reads courses directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_libary, viewGroup, false);
        }
        ImageView imgView = ViewHolders.findView(view, R.id.item_libary_img);
        final ImageView collectImg = ViewHolders.findView(view, R.id.item_libary_collect);
        TextView cName = ViewHolders.findView(view, R.id.item_libary_name);
        TextView browser = ViewHolders.findView(view, R.id.item_library_browser);
        TextView scoe = ViewHolders.findView(view, R.id.item_library_score);

        final LibraryCourse course = courses.get(i);
        cName.setText(course.getTopic());
        browser.setText(course.getAccessCount() + "");
        scoe.setText(course.getAverageStar() + "");
        // The cover is loaded only when the icon URL is not empty.
        if (TextUtil.isNotEmpty(course.getIcon())) {
            GlideImageLoader2.load(context, imgView, course.getIcon());
        }

        // A keepType of "1" marks the course as collected, which shows the library_uncollect
        // drawable; any other value shows library_collect. The flag is final, so the click handler
        // below acts on the state drawn at bind time.
        final boolean isCollected = course.getKeepType().equals("1");
        if(isCollected) {
            collectImg.setImageResource(R.drawable.library_uncollect);
        } else {
            collectImg.setImageResource(R.drawable.library_collect);
        }

        // Applying the precomputed params on every bind overrides the inflated layout's sizes, and
        // the same two objects are shared by all rows.
        view.setLayoutParams(itemLayoutParams);
        imgView.setLayoutParams(imageLayoutParams);
        // The context must be a LibraryActivity, or the cast throws. Whether it adds or removes the favorite depends on
        // the collected flag.
        collectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCollected) {
                    ((LibraryActivity)context).removeFavorite(course.getOnlineCourseId());
                } else {
                    ((LibraryActivity)context).addFavorite(course.getOnlineCourseId());
                }
            }
        });
        return view;
    }
}
