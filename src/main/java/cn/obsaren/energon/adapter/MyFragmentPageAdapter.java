/*
 * Pages a fixed list of fragments in a ViewPager, where position n shows fragments.get(n). The
 * FragmentStatePagerAdapter base destroys off-screen fragments and saves their state, and a null
 * list yields no pages.
 */
package cn.obsaren.energon.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public MyFragmentPageAdapter(FragmentManager manager, List<Fragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

}
