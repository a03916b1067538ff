/*
 * Holds a fragment pager's pages as two parallel lists, fragments and titles, filled through
 * addFragment and read back by position.
 */
package com.evrevex.ui.homescreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

final class HomePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists grow together, so index i in each refers to the same page. A position outside
     * 0..getCount()-1 makes getItem or getPageTitle throw IndexOutOfBoundsException.
     */
    public final void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }
}
