/*
 * Backs a ViewPager with pages added in order through addFragment. Two parallel lists hold each
 * page and its tab title, and they stay the same length because addFragment appends to both.
 */
package com.solrenex.techscouttouch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding the pages of a tabbed screen, each with the title its tab shows.
 */
public class TabAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public TabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Pages should be added before the adapter is set on the pager. A page added later needs
     * notifyDataSetChanged, or the pager rejects the changed count.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
