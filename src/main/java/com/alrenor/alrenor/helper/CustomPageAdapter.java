package com.alrenor.alrenor.helper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over the given fragments, one page each, in the order of the list. The callers set
 * the tab titles themselves.
 */
public class CustomPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public CustomPageAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
