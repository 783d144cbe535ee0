/*
 * Builds a tabbed pager screen. onCreate inflates the layout, lets the subclass register pages
 * through addPage, then hands the collected list to the adapter. Each addPage call appends a
 * fragment and an equally wide tab that jumps to it.
 */
package com.my.peiyinapp.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.my.peiyinapp.R;
import com.my.peiyinapp.ui.adapter.ChargePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of pages in the ViewPager "viewpager", with a tab for each. Subclasses add their pages
 * in addPages.
 */
public abstract class PagerActivity extends FragmentActivity {
    protected ViewPager viewPager;
    LinearLayout tabLayout;
    final List<Fragment> pages = new ArrayList<>();

    protected abstract void addPages();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // Must come after both lookups, because addPage writes into tabLayout and its click
        // handlers use viewPager.
        addPages();
        // Uses the page count as the limit, so all pages stay created while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new ChargePagerAdapter(getSupportFragmentManager(), pages));
    }

    protected void addPage(String title, Fragment page) {
        // Captured before the add, so it is the page's position: the third page gets index 2, and
        // its tab selects item 2.
        final int index = pages.size();
        pages.add(page);
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
        // A width of 0 with weight 1 splits the row evenly among the tabs.
        tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
}
