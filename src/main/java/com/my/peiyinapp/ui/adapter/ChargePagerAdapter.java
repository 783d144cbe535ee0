/*
 * Serves fragments from the given list to a ViewPager, so page i is the fragment at index i.
 */
package com.my.peiyinapp.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** The pages of a pager, in list order. */
public class ChargePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public ChargePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list reference is kept, so the page count follows its size; after changing it, the
        // pager needs notifyDataSetChanged.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
