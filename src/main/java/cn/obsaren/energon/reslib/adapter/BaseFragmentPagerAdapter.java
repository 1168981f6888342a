/*
 * Backs a ViewPager with a fixed list of fragments and a parallel array of titles, both given to
 * the constructor and read by position. The page count comes from the fragment list, so the title
 * array needs at least as many entries.
 */
package cn.obsaren.energon.reslib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<? extends  Fragment> fragments;
    private String [] titles;

    /**
     * Reports every page as gone on notifyDataSetChanged, so the pager destroys and
     * re-instantiates its pages instead of keeping the current ones.
     */
    @Override
    public int getItemPosition(Object paramObject)
    {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position)
    {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return this.titles[position];
    }

    protected BaseFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, String[] titles)
    {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }
}
