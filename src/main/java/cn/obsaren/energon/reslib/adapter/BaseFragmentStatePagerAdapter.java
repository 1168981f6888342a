/*
 * Backs a ViewPager with fragments collected through the nested PagerAdapterBuilder, which is the
 * only way to create an instance because the constructor is private. Call addFragment once per
 * page, in page order, then build with the titles; pages are looked up by position in the fragment
 * list and the title array. The adapter holds the builder's own list rather than a copy, so
 * fragments added after build also appear in it.
 */
package cn.obsaren.energon.reslib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<? extends  Fragment> fragments = new ArrayList();
    private String [] titles;

    private BaseFragmentStatePagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments, String [] titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page rather than
     * keep the current ones.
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
        // Titles must line up with the fragment order; a shorter array throws for the later pages.
        return this.titles[position];
    }

    public static class PagerAdapterBuilder
    {

        private final ArrayList<Fragment> fragments = new ArrayList();
        private FragmentManager fragmentManager;

        public PagerAdapterBuilder(FragmentManager fm){
            this.fragmentManager = fm;
        }

        public PagerAdapterBuilder addFragment(Fragment fragment) {
            this.fragments.add(fragment);
            return this;
        }

        /**
         * The same builder can build more than one adapter, and all of them share its fragment
         * list.
         */
        public BaseFragmentStatePagerAdapter build(String [] titles) {
            return new BaseFragmentStatePagerAdapter(fragmentManager, this.fragments, titles);
        }
    }
}
