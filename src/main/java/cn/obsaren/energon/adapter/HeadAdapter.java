/*
 * Pager adapter that shows one image page for each News item. instantiateItem inflates a page,
 * loads the item's image URL into it and adds it to the ViewPager. destroyItem removes that same
 * view, and isViewFromObject matches pages by identity because the key returned to the pager is
 * the view itself.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.News;

import com.talvevo.lib.util.GlideImageLoader2;

import java.util.List;

public class HeadAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    private Context context;
    private List<News> news;

    public HeadAdapter(Context context, List<News> news) {
        this.context = context;
        this.news = news;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null news list counts as zero pages.
        return news == null ? 0 : news.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        final News news2 = news.get(position);
        // The layout is inflated with no parent, so the layout_ attributes on its root are not
        // applied. The pager supplies layout parameters when the view is added.
        View view = inflater.inflate(R.layout.info_head_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.info_head_item_iv);
        GlideImageLoader2.load(context, imageView, news2.getImageUrl());
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
